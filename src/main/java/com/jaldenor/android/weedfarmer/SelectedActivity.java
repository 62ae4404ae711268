/*
 * Lists three fruit names through a SelectedAdapter. Tapping a row sets it as the selected
 * position. The Move Up and Move Down buttons swap the selected item with its neighbour in the
 * list. They then move the selection to the item's new index.
 */
package com.jaldenor.android.weedfarmer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

public class SelectedActivity extends Activity {

	/**
	 * A raw ArrayList that the move methods reorder in place, by removing an item and inserting it
	 * again.
	 */
	private ArrayList list;
	private SelectedAdapter selectedAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
	        setContentView(R.layout.selected_example);
	
	        list = new ArrayList();
	        list.add("Apple");
	        list.add("Orange");
	        list.add("Grape");
	        
	        selectedAdapter = new SelectedAdapter(this,0,list);
			selectedAdapter.setNotifyOnChange(true);
			
	        ListView listview = (ListView) findViewById(R.id.listExample);
	        listview.setAdapter(selectedAdapter);
	
	        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        	public void onItemClick(AdapterView arg0, View view, int position, long id) {
	                selectedAdapter.setSelectedPosition(position);
                }
	        });
	        
	        Button btnMoveUp = (Button)findViewById(R.id.btnMoveUp);
	        btnMoveUp.setOnClickListener(new Button.OnClickListener() {
	            public void onClick(View arg0) {
	                moveUp();
	            }
	        });
	        Button btnMoveDown = (Button)findViewById(R.id.btnMoveDown);
	        btnMoveDown.setOnClickListener(new Button.OnClickListener() {
	            public void onClick(View arg0) {
	                moveDown();
	            }
	        });
	    }

	    /**
	     * The guard excludes both the first row and no selection (-1). With "Grape" selected at 2,
	     * it is removed and inserted at 1, giving Apple, Grape, Orange with selection 1.
	     */
	    private void moveUp(){
	        int selectedPos = selectedAdapter.getSelectedPosition();
	        if(selectedPos > 0){
	                Object str = list.remove(selectedPos);
	                list.add( ( (selectedPos-1) ) , str); 
	                selectedAdapter.setSelectedPosition ( selectedPos -1 );
	        }           
	    }
	    /**
	     * With "Apple" selected at 0, it is removed and inserted at 1, giving Orange, Apple, Grape
	     * with selection 1.
	     */
	    private void moveDown(){
	        int selectedPos = selectedAdapter.getSelectedPosition();
	        // The last item cannot move down, and nothing moves without a selection (-1).
	        if(selectedPos >= 0 && selectedPos < list.size() -1 ){
	                Object str = list.remove(selectedPos);
	                list.add( ( (selectedPos+1) ) , str); 
	                selectedAdapter.setSelectedPosition ( selectedPos +1 );
	        }           
	    }


}

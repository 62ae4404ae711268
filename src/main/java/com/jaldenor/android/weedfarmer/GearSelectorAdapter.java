/*
 * Draws the supply rows of the gear selector list and turns a second tap on the same row into the
 * screen's result. Taps arrive through setSelectedPosition, which marks a pending tap and forces a
 * redraw; getView then compares the tapped row with the last selected position kept in
 * StateManager. A first tap only highlights the row, while a repeat tap on it stores the row's
 * SupplyID and finishes the activity with that ID.
 */
package com.jaldenor.android.weedfarmer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GearSelectorAdapter extends SimpleAdapter {

	private Context mContext;
	private String[] mFieldData;
	private int[] mLayoutResIDs;	
	private int selectedPos = -1;		//a negative value means no item is selected
	private boolean tapPending = false;	//a tap that getView has not yet handled
	private Activity mActivity;
	private StateManager mStateManager;
	static final int MERCHANT_DIALOG_REQUEST = 99001;
	

    public GearSelectorAdapter(Activity activity, Context context, List<? extends Map<String, ?>> data, int resource, 
    		String[] fieldData, int[] layoutResIDs)
     {
       super(context, data, resource, fieldData, layoutResIDs);
       mContext = context;
       mFieldData = fieldData;
       mLayoutResIDs = layoutResIDs;
       mActivity = activity;
       mStateManager = new StateManager(activity);
     }
    
    public void setSelectedPosition(int pos){
        selectedPos = pos;
        tapPending = true;
        notifyDataSetChanged();
    }	
    
    public int getSelectedPosition(){
        return selectedPos;
    }	
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
      
		if (v == null) {
			LayoutInflater l = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = l.inflate(R.layout.supplyinventory_row, null);
		}
		
		int selectedbackgroundColor;
		int unselectedbackgroundColor;
		
		// The five layout IDs are read by index in a fixed order: image, name, type category, buy
		// price, amount; the caller's array must follow that order.
		ImageView ivSupplyImage = (ImageView)v.findViewById(mLayoutResIDs[0]);
		TextView tvSupplyName = (TextView)v.findViewById(mLayoutResIDs[1]);
		TextView tvSupplyTypeCategory = (TextView)v.findViewById(mLayoutResIDs[2]);
		TextView tvBuyPrice = (TextView)v.findViewById(mLayoutResIDs[3]);
		TextView tvAmount = (TextView)v.findViewById(mLayoutResIDs[4]);	
		LinearLayout row = (LinearLayout)v.findViewById(R.id.SupplyRow);

		
		
		HashMap<String, String> rowdata = (HashMap<String, String>) getItem(position);
		
		// ItemImage must hold a decimal drawable resource ID; a non-numeric value throws here.
		ivSupplyImage.setBackgroundResource(Integer.parseInt(rowdata.get("ItemImage")));
		tvSupplyName.setText(rowdata.get("SupplyName"));
		tvSupplyTypeCategory.setText(rowdata.get("SupplyTypeCategory"));
		tvBuyPrice.setText(rowdata.get("BuyPrice"));
		tvAmount.setText(rowdata.get("Amount"));
		

		if (selectedPos == position) 
		{
			
			// Example: the dialog starts this at -1, so a first tap on row 2 finds -1 != 2 and
			// only highlights; a second tap on row 2 finds 2 == 2 and returns the supply. Tapping
			// row 5 next finds 2 != 5 and moves the highlight.
			int intLastPosNum = mStateManager.getCurrentGearSelectorSelectPosNum();

			// a second click on the same row returns the selected supply
			if (tapPending && intLastPosNum ==  selectedPos)
			{
				int intCurrentGearSelectorSupplyID = Integer.parseInt(rowdata.get("SupplyID"));	
				mStateManager.setCurrentGearSelectorSupplyID(intCurrentGearSelectorSupplyID);
				
 			
				Intent returnIntent = new Intent();

				// A SupplyID of zero or less leaves the activity open with no result set.
				if (intCurrentGearSelectorSupplyID > 0)
				{
					returnIntent.putExtra("SupplyID", String.valueOf(intCurrentGearSelectorSupplyID));
					mActivity.setResult(Activity.RESULT_OK, returnIntent);                
					mActivity.finish();
				}	
			
			}
			else
			{
				selectedbackgroundColor = Color.parseColor("#929292");	
				row.setBackgroundColor(selectedbackgroundColor);				
			}
			
			
			mStateManager.setCurrentGearSelectorSelectPosNum(selectedPos);	
			// Clearing the flag keeps later redraws of the selected row, such as while scrolling,
			// from counting as another tap.
			tapPending = false;
			
		} 
		else 
		{
			unselectedbackgroundColor = Color.parseColor("#00000000");	
			row.setBackgroundColor(unselectedbackgroundColor);
		}
		 
		
		
		return v;

	}	
}

/*
 * Draws a strip of gear images and colours the selected one by its BorderColor entry, recording in
 * StateManager what that selection means. setSelectedPosition stores the position and triggers a
 * redraw, and getView then reads the selected row's map and sets the background and the stored
 * supply ID together. Unlike the selector adapter, a tap here never finishes the activity.
 */
package com.jaldenor.android.weedfarmer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GearStripAdapter extends SimpleAdapter {

	private Context mContext;
	private String[] mFieldData;
	private int[] mLayoutResIDs;	
	private int selectedPos = -1;		//a negative value means no item is selected
	private StateManager mStateManager;
	

    public GearStripAdapter(Activity activity, Context context, List<? extends Map<String, ?>> data, int resource, 
    		String[] fieldData, int[] layoutResIDs)
     {
       super(context, data, resource, fieldData, layoutResIDs);
       mContext = context;
       mFieldData = fieldData;
       mLayoutResIDs = layoutResIDs;
       mStateManager = new StateManager(activity);
     }
    
    public void setSelectedPosition(int pos){
        selectedPos = pos;
        notifyDataSetChanged();
    }	
    
    public int getSelectedPosition(){
        return selectedPos;
    }	
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
      
		if (v == null) {
			LayoutInflater l = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = l.inflate(R.layout.gearstrip_row, null);
		}
		
		int selectedbackgroundColor;
		int unselectedbackgroundColor;
		
		ImageView ivSupplyImage = (ImageView)v.findViewById(mLayoutResIDs[0]);
		LinearLayout row = (LinearLayout)v.findViewById(R.id.GearRow);
		
		
		HashMap<String, String> rowdata = (HashMap<String, String>) getItem(position);
		
		// SupplyImage must be a decimal drawable resource ID string.
		ivSupplyImage.setBackgroundResource(Integer.parseInt(rowdata.get("SupplyImage")));
		

		if (selectedPos == position) 
		{
			
			// String.valueOf turns a missing entry into "null", which takes the final branch
			// instead of throwing.
			String strBorderColor = String.valueOf(rowdata.get("BorderColor"));
		
			// GREEN stores the row's SupplyID, RED stores -1 and any other value stores 0, so the
			// stored value alone tells which colour was selected.
			if (strBorderColor.compareTo("GREEN")==0)
			{
				selectedbackgroundColor = Color.parseColor("#33FF33");	
				row.setBackgroundColor(selectedbackgroundColor);		

				int intCurrentGearStripSupplyID = Integer.parseInt(rowdata.get("SupplyID"));	
				mStateManager.setCurrentGearStripSupplyID(intCurrentGearStripSupplyID);						
			}

			else if (strBorderColor.compareTo("RED")==0)
			{
				selectedbackgroundColor = Color.parseColor("#FF3333");	
				row.setBackgroundColor(selectedbackgroundColor);		

				mStateManager.setCurrentGearStripSupplyID(-1);
			}	
			
			else 
			{
				selectedbackgroundColor = Color.parseColor("#FFFF33");	
				row.setBackgroundColor(selectedbackgroundColor);		

				mStateManager.setCurrentGearStripSupplyID(0);	
			}			
			
		

			
		} 
		else 
		{
			// Fully transparent, so unselected rows show the parent's background; recycled views
			// that were highlighted are reset here.
			unselectedbackgroundColor = Color.parseColor("#00000000");	
			row.setBackgroundColor(unselectedbackgroundColor);
		}
		 
		
		
		return v;

	}	
}

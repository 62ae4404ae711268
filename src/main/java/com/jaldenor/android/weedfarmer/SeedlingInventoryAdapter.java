/*
 * Binds seedling inventory rows for a list. Each data entry is a map of strings, and its values go
 * into eight views whose IDs are passed in ids. setSelectedPosition records one selected row and
 * triggers a redraw. When getView draws that row, it highlights the row and writes its tray, cell,
 * variety ID and name into StateManager. The shared selection is therefore updated only as a side
 * effect of drawing the selected row.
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
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SeedlingInventoryAdapter extends SimpleAdapter {
	/**
	 * -1 means no selection, since it matches no position.
	 */
	private int selectedPos = -1;
	private StateManager mStateManager;
	
	private String[] mFieldData;
	private int[] mLayoutResIDs;
	private Context mContext;
	
    /**
     * ids must hold at least eight view IDs, in this order: image, name, difficulty, hydration,
     * light, tray, slot, star.
     */
    public SeedlingInventoryAdapter(Activity activity, Context context,List<? extends Map<String, ?>> data, int resource, 
							                  String[] fields, int[] ids) {
            super(context, data, resource, fields, ids);
            mContext = context;
            mFieldData = fields;
            mLayoutResIDs = ids;
            mStateManager = new StateManager(activity);
    }        
    
    public void setSelectedPosition(int pos){
            selectedPos = pos;
            // inform the view of this change
            notifyDataSetChanged();
    }

    public int getSelectedPosition(){
    	return selectedPos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	
            View v = convertView;
            
            // A recycled row view is reused, and a new row is inflated only when none is given.
            if (v == null) {
            	LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.seedlinginventory_row, null);
            }
            
            ImageView ivSeedlingImage = (ImageView) v.findViewById(mLayoutResIDs[0]);
            TextView tvVarietyName = (TextView) v.findViewById(mLayoutResIDs[1]);
            TextView tvDifficultyLevel = (TextView) v.findViewById(mLayoutResIDs[2]);
            TextView tvHydrationFactor = (TextView) v.findViewById(mLayoutResIDs[3]);
            TextView tvLightFactor = (TextView) v.findViewById(mLayoutResIDs[4]);
            TextView tvTray = (TextView) v.findViewById(mLayoutResIDs[5]);
            TextView tvSlot = (TextView) v.findViewById(mLayoutResIDs[6]);
            ImageView ivQualityStarImage = (ImageView) v.findViewById(mLayoutResIDs[7]);
            LinearLayout row = (LinearLayout)v.findViewById(R.id.SeedRow);
                    
            // The cast assumes every entry is a HashMap of strings. Image values are resource IDs
            // written as decimal strings, so a missing or non-numeric value makes parseInt throw.
            HashMap<String, String> rowdata = (HashMap<String, String>)this.getItem(position);
            
            ivSeedlingImage.setBackgroundResource( Integer.parseInt(rowdata.get("SeedlingImage")) );
            tvVarietyName.setText(rowdata.get("VarietyName"));
            tvDifficultyLevel.setText(rowdata.get("DifficultyLevel"));
            tvHydrationFactor.setText(rowdata.get("HydrationFactor"));
            tvLightFactor.setText(rowdata.get("LightFactor"));
            tvTray.setText(rowdata.get("TrayNum"));
            tvSlot.setText(rowdata.get("SlotNum"));
            ivQualityStarImage.setBackgroundResource( Integer.parseInt(rowdata.get("QualityStarImage")) );

            
            
            // The TrayNum, SlotNum and VarietyID of the selected row must parse as integers, or
            // drawing it throws.
            if (selectedPos == position){
                    // highlight our selection
            	row.setBackgroundColor(Color.parseColor("#929292"));
            	
            	// Set the Users variety selection
            	mStateManager.setCurrentSeedlingTrayNum(Integer.parseInt(rowdata.get("TrayNum")));
            	mStateManager.setCurrentSeedlingCellNum(Integer.parseInt(rowdata.get("SlotNum")));
            	mStateManager.setCurrentSeedlingVarietyID(Integer.parseInt(rowdata.get("VarietyID")));
            	mStateManager.setCurrentSeedlingVarietyName(rowdata.get("VarietyName"));
            } else {
            	// Unselected rows get a transparent background, so a recycled view loses any
            	// earlier highlight.
            	row.setBackgroundColor(Color.parseColor("#00000000"));
            }
            
            
            
            return v;
    }
}

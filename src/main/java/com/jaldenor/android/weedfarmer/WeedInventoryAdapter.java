/*
 * Binds inventory rows from maps of strings and turns a second tap on the same row into opening a
 * dialog. setSelectedPosition records a tap as pending and forces a redraw. getView then compares
 * the selected row with the last position that StateManager stores for the current dialog type. On
 * a match it opens the info dialog or the merchant dialog; otherwise it highlights the row, and it
 * stores the position, variety ID and name for the next tap and for the dialogs.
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

/**
 * List adapter that highlights the selected row. Selecting the same row again opens a dialog. All
 * of this happens inside getView; a redraw of the selected row opens nothing.
 */
public class WeedInventoryAdapter extends SimpleAdapter {
    /**
     * Holds the row chosen by the last tap; -1 matches no row, because positions start at 0.
     */
    private int     selectedPos = -1;
    private boolean tapPending = false; // a tap that getView has not yet handled
    private String[] mFieldData;
	private Context mContext;
	private int[] mLayoutResIDs;
	private Activity mActivity;
	private StateManager mStateManager;
    
    static final int WEEDINFO_DIALOG_REQUEST = 0;  // The request code
    static final int MERCHANT_DIALOG_REQUEST = 99090; // The request code
    
    public WeedInventoryAdapter(Activity activity, Context context, List<? extends Map<String, ?>> data, int resource, String[] fieldData, int[] layoutResIDs) {
        super(context, data, resource, fieldData, layoutResIDs);
        mContext = context;
        mFieldData = fieldData;
        mLayoutResIDs = layoutResIDs;
        
        mActivity = activity;
        mStateManager = new StateManager(activity);
    }
    
    
    /**
     * notifyDataSetChanged makes the list call getView again, and the redraw of the selected row
     * uses up the pending tap.
     */
    public void setSelectedPosition(int pos){
        selectedPos = pos;
        tapPending = true;
        // inform the view of this change
        notifyDataSetChanged();
    }
    public int getSelectedPosition(){
        return selectedPos;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.weedinventory_row, null);
        }

        // mLayoutResIDs needs at least six view IDs, in this order: seed image, name, difficulty,
        // price, available, quality star.
        ImageView ivSeedImage = (ImageView) v.findViewById(mLayoutResIDs[0]);
        TextView tvVarietyName = (TextView) v.findViewById(mLayoutResIDs[1]);
        TextView tvDifficultyLevel = (TextView) v.findViewById(mLayoutResIDs[2]);
        TextView tvSeedBuyPrice = (TextView) v.findViewById(mLayoutResIDs[3]);
        TextView tvAvailable = (TextView) v.findViewById(mLayoutResIDs[4]);
        ImageView ivQualityStarImage = (ImageView) v.findViewById(mLayoutResIDs[5]);
        LinearLayout row = (LinearLayout) v.findViewById(R.id.WeedRow);
        // Each row's data must be a HashMap whose two image entries hold numeric resource IDs,
        // because they are parsed with Integer.parseInt.
        HashMap<String, String> rowdata = (HashMap<String, String>) getItem(position);
        
        
        ivSeedImage.setBackgroundResource(Integer.parseInt(rowdata.get("WeedImage")));
        tvVarietyName.setText(rowdata.get("VarietyName"));
        tvDifficultyLevel.setText(rowdata.get("DifficultyLevel"));
        tvSeedBuyPrice.setText(rowdata.get("WeedSellPrice"));
        tvAvailable.setText(rowdata.get("Available"));
        ivQualityStarImage.setBackgroundResource(Integer.parseInt(rowdata.get("QualityStarImage")));
        
        String strMerchantDialogType = mStateManager.getCurrentWeedDialogMerchantType();
        String strDialogType = mStateManager.getCurrentWeedDialogType();
        // It stays -1 for an unknown dialog type or merchant type, so no dialog can open and the
        // row is only highlighted.
        int intLastPosNum = -1;
        if (selectedPos == position) {
            if (strDialogType.compareTo("MERCHANT")==0) {
            	if (strMerchantDialogType.compareTo("BUY")==0) { 
            		intLastPosNum = mStateManager.getCurrentBuyWeedlistSelectedPosNum(); 
            	}
            	else if (strMerchantDialogType.compareTo("SELL")==0) { 
            		intLastPosNum = mStateManager.getCurrentSellWeedlistSelectedPosNum();
            	}
            }
            else if (strDialogType.compareTo("INFO")==0) {
            	intLastPosNum = mStateManager.getCurrentSellWeedlistSelectedPosNum(); 
            }

            // Example: tapping row 3 while the slot holds -1 highlights the row and stores 3.
            // Tapping row 3 again finds 3 and opens the dialog. A redraw without a tap has
            // tapPending false and only highlights the row.
            if (tapPending && intLastPosNum == selectedPos) {
	            if (strDialogType.compareTo("INFO")==0) {
	            	mStateManager.setCurrentSellWeedlistSelectedPosNum(-1);
	            	Intent myIntent = new Intent(mActivity, WeedInfoDialog.class);
		    		mActivity.startActivity(myIntent);
	            }
	            else if (strDialogType.compareTo("MERCHANT")==0) {
		        	if (strMerchantDialogType.compareTo("BUY")==0) { 
		        		mStateManager.setCurrentBuyWeedlistSelectedPosNum(-1); 
		        	}
		        	else if (strMerchantDialogType.compareTo("SELL")==0) { 
		        		mStateManager.setCurrentSellWeedlistSelectedPosNum(-1);
		        	}
	            	
	           		Intent myIntent = new Intent(mActivity, WeedMerchantDialog.class);
	           		mActivity.startActivityForResult(myIntent, MERCHANT_DIALOG_REQUEST);
	            }
           }
	    	else
	        	{
	        	//Set selected id color
	            int selectedbackgroundColor = Color.parseColor("#929292");
	        	row.setBackgroundColor(selectedbackgroundColor);
	        	}
            // Clearing the flag here means that later redraws of the selected row, such as when
            // scrolling, cannot open the dialog again.
            tapPending = false;
            mStateManager.setCurrentWeedVarietyID(Integer.parseInt(rowdata.get("VarietyID")));
            mStateManager.setCurrentWeedVarietyName(rowdata.get("VarietyName"));
            
            
            // This still runs after a dialog has opened, so the slot holds this row again; in INFO
            // mode it is the OK button of WeedInfoDialog that sets the sell slot back to -1.
            if (strDialogType.compareTo("INFO")==0) {
            	mStateManager.setCurrentSellWeedlistSelectedPosNum(position);
            }
            else if (strDialogType.compareTo("MERCHANT")==0) {
	        	if (strMerchantDialogType.compareTo("BUY")==0) { 
	        		mStateManager.setCurrentBuyWeedlistSelectedPosNum(position); 
	        	}
	        	else if (strMerchantDialogType.compareTo("SELL")==0) { 
	        		mStateManager.setCurrentSellWeedlistSelectedPosNum(position);
	        	}
            }
        }
        else
        	{
        	
        	// Views are recycled, so a row that was highlighted earlier must have its background
        	// reset to transparent here.
        	row.setBackgroundColor(0x00000000);
        	
        	
        	}        
        
        return(v);

    }
}

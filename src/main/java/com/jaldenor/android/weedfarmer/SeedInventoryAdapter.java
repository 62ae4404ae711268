/*
 * Renders seed-list rows from maps of string values and turns row taps into a select-then-open
 * gesture. setSelectedPosition records the tapped row, flags a pending tap and forces a redraw.
 * getView for that row compares it with the last position stored in StateManager for the current
 * dialog mode: INFO, or MERCHANT with BUY or SELL. A first tap highlights the row and stores its
 * position; a second tap on the same row launches SeedInfoDialog or SeedMerchantDialog. The
 * selected row also stores its variety ID and name in StateManager.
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

public class SeedInventoryAdapter extends SimpleAdapter {

	static final int SEEDINFO_DIALOG_REQUEST = 0;
	/**
	 * Request code passed to startActivityForResult when the merchant dialog opens.
	 */
	static final int MERCHANT_DIALOG_REQUEST = 99000;  
	
	private String[] mFieldData;
	private int[] mLayoutResIDs;
	private Context mContext;
	private Activity mActivity;
	/**
	 * -1 means no row is selected; no position equals it, so every row draws with a transparent
	 * background.
	 */
	private int selectedPos = -1;
	private boolean tapPending = false; // a tap that getView has not yet handled
	private StateManager mStateManager;

	public SeedInventoryAdapter(Activity activity, Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		mContext = context;
		mFieldData = from;
		mLayoutResIDs = to;
		mActivity = activity;
		mStateManager = new StateManager(activity);
	}
	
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
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.seedinventory_row, null);
		}

		// Views are looked up through the to[] array in order, so callers must pass six IDs:
		// image, name, difficulty, buy price, availability and star image.
		ImageView ivSeedImage		= (ImageView) v.findViewById(mLayoutResIDs[0]);
		TextView tvVarietyName 		= (TextView) v.findViewById(mLayoutResIDs[1]);
		TextView tvDifficultyLevel 	= (TextView) v.findViewById(mLayoutResIDs[2]);
		TextView tvSeedBuyPrice 	= (TextView) v.findViewById(mLayoutResIDs[3]);
		TextView tvAvailable 		= (TextView) v.findViewById(mLayoutResIDs[4]);
		ImageView ivQualityStarImage= (ImageView) v.findViewById(mLayoutResIDs[5]);
		LinearLayout row 			= (LinearLayout)v.findViewById(R.id.SeedRow);
		
		
		// Each item must be a HashMap of strings; SeedImage, QualityStarImage and VarietyID hold
		// integers as text and are parsed with Integer.parseInt.
		HashMap<String, String> rowdata = (HashMap<String, String>) getItem(position);

		ivSeedImage.setBackgroundResource(Integer.parseInt(rowdata.get("SeedImage")));
		tvVarietyName.setText(rowdata.get("VarietyName"));
		tvDifficultyLevel.setText(rowdata.get("DifficultyLevel"));
		tvSeedBuyPrice.setText(rowdata.get("SeedBuyPrice"));
		tvAvailable.setText(rowdata.get("Available"));
		ivQualityStarImage.setBackgroundResource(Integer.parseInt(rowdata.get("QualityStarImage")));
		
		String strMerchantDialogType = mStateManager.getCurrentSeedDialogMerchantType();
		String strDialogType = mStateManager.getCurrentSeedDialogType();
		int intLastPosNum = -1;		
		
		if(selectedPos == position){

			if(strDialogType.compareTo("MERCHANT")==0){
				
				if(strMerchantDialogType.compareTo("BUY")==0){
					intLastPosNum = mStateManager.getCurrentBuySeedlistSelectedPosNum();					
				}else if(strMerchantDialogType.compareTo("SELL")==0){
					intLastPosNum = mStateManager.getCurrentSellSeedlistSelectedPosNum();
					
				}
			}else if(strDialogType.compareTo("INFO")==0){
				intLastPosNum = mStateManager.getCurrentSellSeedlistSelectedPosNum();				
			}
			
			// Worked case: on the first tap on row 4 the stored value differs, so the row is only
			// highlighted and 4 is stored below. On a second tap on row 4, intLastPosNum is 4, so
			// the dialog opens.
			if(tapPending && intLastPosNum==selectedPos){
				
				if(strDialogType.compareTo("INFO")==0){
					
					mStateManager.setCurrentSellSeedlistSelectedPosNum(-1);
					Intent myIntent = new Intent(mActivity, SeedInfoDialog.class);
		    		mActivity.startActivity(myIntent);		    		
				}else if(strDialogType.compareTo("MERCHANT")==0){
					
					if(strMerchantDialogType.compareTo("BUY")==0){
						mStateManager.setCurrentBuySeedlistSelectedPosNum(-1);					
					}else if(strMerchantDialogType.compareTo("SELL")==0){
						mStateManager.setCurrentSellSeedlistSelectedPosNum(-1);
					}
					
		    		Intent myIntent = new Intent(mActivity, SeedMerchantDialog.class);
		    		mActivity.startActivityForResult(myIntent,MERCHANT_DIALOG_REQUEST);					
				}

			}else{
				int selectedbackgroundColor = Color.parseColor("#929292");  // #929292
			    row.setBackgroundColor(selectedbackgroundColor);
			}
			// Cleared so that redraws from scrolling or data changes do not reopen the dialog;
			// only setSelectedPosition sets it again.
			tapPending = false;

			// Stored on every draw of the selected row, so the dialogs read the variety that was
			// last tapped.
			mStateManager.setCurrentVarietyID(Integer.parseInt(rowdata.get("VarietyID")));
			mStateManager.setCurrentSeedVarietyName(rowdata.get("VarietyName"));
			
			// Recording the position here is what makes the next tap on this row match the check
			// above.
			if(strDialogType.compareTo("INFO")==0){
				mStateManager.setCurrentSellSeedlistSelectedPosNum(selectedPos);
				
			}else if(strDialogType.compareTo("MERCHANT")==0){
				if(strMerchantDialogType.compareTo("BUY")==0){
					mStateManager.setCurrentBuySeedlistSelectedPosNum(selectedPos);					
				}else if(strMerchantDialogType.compareTo("SELL")==0){
					mStateManager.setCurrentSellSeedlistSelectedPosNum(selectedPos);
					
				}

			}
			
		}else{
		    row.setBackgroundColor(Color.parseColor("#00000000"));
		}
			

		return v;
	}

}

/*
 * Shows a selectable list of supplies and opens a dialog when the same row is tapped twice in a
 * row. setSelectedPosition records the tapped row and forces a redraw. getView then fills each row
 * and, for the selected row, compares the tap with the position last stored in StateManager. In
 * the INFO dialog type the stored position lives in the sell slot, and in MERCHANT it lives in the
 * buy or sell slot. A repeat tap starts SupplyInfoDialog (INFO) or SupplyMerchantDialog for a
 * result (MERCHANT); a first tap only highlights the row. Either way, the supply's ID, name and
 * position are written back to StateManager.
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

public class SupplyInventoryAdapter extends SimpleAdapter {
    private Context mContext;
    private String[] mFieldData;
    /**
     * -1 means no row is selected, so no position passed to getView matches it.
     */
    private int selectedPos = -1;	
    private boolean tapPending = false; // a tap that getView has not yet handled
    /**
     * The target view ids from the constructor's `to` array. getView reads them strictly in order:
     * image, name, type/category, buy price, amount.
     */
    private int[] mLayoutResIDs;
    private StateManager mStateManager;
	/**
	 * Request code used when SupplyMerchantDialog is started for a result, so the host activity
	 * can tell its reply apart.
	 */
	static final int MERCHANT_DIALOG_REQUEST = 99001;  // The request code

	private Activity mActivity;
	
    /**
     * `from` and `to` go both to SimpleAdapter and to this class. `to` must hold at least five ids
     * or getView throws ArrayIndexOutOfBoundsException. The StateManager is built from the
     * activity and carries selection state between this adapter and the dialogs.
     */
    public SupplyInventoryAdapter(Activity activity, Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        mContext = context;
        mFieldData = from;
        mLayoutResIDs = to;
        mActivity = activity;
        mStateManager = new StateManager(activity);
     }

    /**
     * Marks a fresh tap and redraws the list. Only the getView call for this position clears
     * tapPending, so the flag stays set if that row is not redrawn.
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

    /**
     * Recycles convertView when one is given, and inflates the supply row layout only when there
     * is none.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
    	View v = convertView;
    	if (v == null) {
    		LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        v = vi.inflate(R.layout.supplyinventory_row, null);	        
    	}	

		int i = 0;
				
   	    ImageView ivSupplyImage = (ImageView) v.findViewById(mLayoutResIDs[i++]);      	   	    
   	 	TextView tvSupplyName = (TextView) v.findViewById(mLayoutResIDs[i++]);
   	 	TextView tvSupplyTypeCategory = (TextView) v.findViewById(mLayoutResIDs[i++]);
   	    TextView tvBuyPrice = (TextView) v.findViewById(mLayoutResIDs[i++]);
   	    TextView tvAmount = (TextView) v.findViewById(mLayoutResIDs[i++]);    	    	   	  	   	    
    	
   	    LinearLayout row = (LinearLayout)v.findViewById(R.id.SupplyRow);
   	  	    	
        // Each row map must hold string values under these keys. ItemImage and SupplyID must parse
        // as integers, or parseInt throws NumberFormatException.
        Map<String,String> rowdata = (HashMap<String, String>)getItem(position);
    	     	    
   	    ivSupplyImage.setBackgroundResource(Integer.parseInt(rowdata.get("ItemImage")));  
   	    tvSupplyName.setText(rowdata.get("SupplyName"));
   	    tvSupplyTypeCategory.setText(rowdata.get("SupplyTypeCategory"));
   	    tvBuyPrice.setText(rowdata.get("BuyPrice"));
   	    tvAmount.setText(rowdata.get("Amount"));
   	    
   	    // Stays -1 when the dialog type matches neither branch below, so no repeat tap can be
   	    // detected in that case.
   	    int intLastPosNum = -1;
   	    String strMerchantDialogType = mStateManager.getCurrentSupplyDialogMerchantType();
   	    String strDialogType = mStateManager.getCurrentSupplyDialogType();
   	    
   	    // Only the selected row takes part in tap handling. The INFO type reads the same sell slot
   	    // that the MERCHANT SELL type uses.
   	    if (selectedPos == position){
   	    	if (strDialogType.compareTo("MERCHANT") == 0) {
   	    		if (strMerchantDialogType.compareTo("BUY") == 0){
   	    			intLastPosNum = mStateManager.getCurrentBuySupplylistSelectedPosNum();
   	    		}   	    			
   	    		else if (strMerchantDialogType.compareTo("SELL") == 0){
   	    			intLastPosNum = mStateManager.getCurrentSellSupplylistSelectedPosNum();
   	    		}
   	    	}
   	    	else if (strDialogType.compareTo("INFO") == 0)   	  
   	    		intLastPosNum = mStateManager.getCurrentSellSupplylistSelectedPosNum();
   	    	
   	    	
   	    	// Repeat tap example: the row at position 3 is tapped, its slot already holds 3 from
   	    	// an earlier tap, and tapPending is true, so the dialog is launched instead of
   	    	// highlighting the row.
   	    	if (tapPending && intLastPosNum == selectedPos) {
     	    		if (strDialogType.compareTo("INFO") == 0) {
     	    			mStateManager.setCurrentSellSupplylistSelectedPosNum(-1);
     	    			Intent myIntent = new Intent(mActivity, SupplyInfoDialog.class);
     	    			mActivity.startActivity(myIntent);  
     	    		}
     	    		else if (strDialogType.compareTo("MERCHANT") == 0) {
     	    			if (strMerchantDialogType.compareTo("BUY") == 0)
     	    				mStateManager.setCurrentBuySupplylistSelectedPosNum(-1);
     	    			else if (strMerchantDialogType.compareTo("SELL") == 0)
     	    				mStateManager.setCurrentSellSupplylistSelectedPosNum(-1);
     	    			Intent myIntent = new Intent(mActivity, SupplyMerchantDialog.class);
     	    			mActivity.startActivityForResult(myIntent,       				    			
     		                    MERCHANT_DIALOG_REQUEST); 
     	    	   }
   	    	}
   	    	else {
   	    		 // First tap example: the slot holds -1 or another position, so the row only gets
   	    		 // the grey highlight.
   	    		 int selectedbackgroundColor = Color.parseColor("#929292");	
   	    		 row.setBackgroundColor(selectedbackgroundColor);
   	    	}    	    	
   	    	tapPending = false;
     	    			    	     	    		
     	    // Stored before any dialog reads them. The launched dialog looks up the current supply
     	    // ID from StateManager.
     	    mStateManager.setCurrentSupplyID(Integer.parseInt(rowdata.get("SupplyID")));
     	    mStateManager.setCurrentSupplyName(rowdata.get("SupplyName"));    	      	    
     	    
     	    // Records this position in the slot for the current dialog type, so the next getView
     	    // for this row can tell a repeat tap.
     	    if (strDialogType.compareTo("INFO") == 0)
     	    	mStateManager.setCurrentSellSupplylistSelectedPosNum(selectedPos);
     	    else if (strDialogType.compareTo("MERCHANT") == 0) {
     	    	if (strMerchantDialogType.compareTo("BUY") == 0){
     	    		mStateManager.setCurrentBuySupplylistSelectedPosNum(selectedPos);
     	    	}   	    			
       	    	else if (strMerchantDialogType.compareTo("SELL") == 0){
       	    		mStateManager.setCurrentSellSupplylistSelectedPosNum(selectedPos);
       	    	}
     	    }
   	     
        }
   	  else {
          // Rows that are not selected are set transparent. This also clears a grey highlight left
          // on a recycled view.
          row.setBackgroundColor(Color.parseColor("#00000000"));
        }

   	    
        return v;
    }
}

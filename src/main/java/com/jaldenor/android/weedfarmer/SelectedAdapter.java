/*
 * Array adapter that writes each item's toString into the txtExample view of a selected_row layout
 * and colours the row at selectedPos differently from the others. setSelectedPosition stores a
 * position and makes the list redraw.
 */
package com.jaldenor.android.weedfarmer;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * List adapter for SelectedActivity that highlights the selected row; -1 means no selection.
 */
public class SelectedAdapter extends ArrayAdapter {

	private Context mContext;
	private int selectedPos = -1;

	public SelectedAdapter(Context context, int textViewResourceId, List objects) {
		super(context, textViewResourceId, objects);
		mContext = context;
	}

	/**
	 * notifyDataSetChanged redraws the rows, so the old row loses its highlight and the new one
	 * gains it.
	 */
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
		// A recycled row is reused as it is; only a missing one is inflated.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.selected_row, null);
		}

		TextView label = (TextView) v.findViewById(R.id.txtExample);
		label.setText(getItem(position).toString());

		// Both branches set a colour because a recycled row keeps the background of the row it
		// last showed.
		if (selectedPos == position) {
			label.setBackgroundColor(Color.parseColor("#929292"));
		} else {
			label.setBackgroundColor(Color.parseColor("#00000000"));
		}
		return v;
	}
}

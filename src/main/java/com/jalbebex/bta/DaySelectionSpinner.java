/*
 * Adapts a list of WeekDate objects to a spinner, showing each entry's date range in a row
 * inflated from date_selection_row. getView draws the closed spinner with a rounded background and
 * a drop-down icon on the right. getDropDownView draws the open list, where only the last row gets
 * rounded bottom corners. Both read the same list, held by reference, at draw time.
 */
package com.jalbebex.bta;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.syvalia.R;

import java.util.ArrayList;

public class DaySelectionSpinner extends BaseAdapter implements SpinnerAdapter {
	private static final String TAG = "DaySelectionSpinner";
	private final Context mContext;
	/**
	 * Kept as passed in rather than copied, so count and row text follow later changes to the
	 * caller's list.
	 */
	private ArrayList<WeekDate> mWeekDateList;

	public DaySelectionSpinner(Context context, ArrayList<WeekDate> weekDateList) {
		mWeekDateList = weekDateList;
		mContext = context;

	}

	@Override
	public int getCount() {

		return mWeekDateList.size();
	}

	@Override
	public Object getItem(int position) {

		return mWeekDateList.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Ids equal positions, so an item's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null)
			convertView = vi.inflate(R.layout.date_selection_row, null);
		
		WeekDate date = mWeekDateList.get(position);
		
		TextView tv = (TextView) convertView.findViewById(R.id.date_row_tv);

		tv.setText(date.getDateRange());

		// The last row gets rounded bottom corners and no separator
		if (position == (mWeekDateList.size() - 1)) {
			convertView.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_date_bottom_bg));
			convertView.findViewById(R.id.date_bg_view).setVisibility(View.GONE);
		} else {
			convertView.setBackground(mContext.getResources().getDrawable(R.drawable.rectangle_date_bg));
			convertView.findViewById(R.id.date_bg_view).setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null)
			convertView = vi.inflate(R.layout.date_selection_row, null);
		
		WeekDate date = mWeekDateList.get(position);

		convertView.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_date_bg));
		TextView tv = (TextView) convertView.findViewById(R.id.date_row_tv);
		tv.setText(date.getDateRange());
		tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.drop_down_icon, 0);
		return convertView;
	}
}

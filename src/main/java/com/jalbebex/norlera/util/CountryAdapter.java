/*
 * Feeds a list of strings to a spinner, inflating the same row layout both for the closed spinner
 * and for each dropdown row. Dropdown rows give the last item its own rounded background and hide
 * a separate background view, while every other row gets the regular background with that view
 * shown. The closed view always uses one fixed background. Because the framework may hand back a
 * recycled row, each call sets the text, background and visibility again instead of relying on
 * what the row held before.
 */
package com.jalbebex.norlera.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.syvalia.R;

import java.util.ArrayList;

public class CountryAdapter extends BaseAdapter implements SpinnerAdapter {

    private static final String TAG = "DaySelectionSpinner";
    private final Context mContext;
    /**
     * The caller's list is stored as given, so later changes to it show up on the next call to
     * getCount or getItem.
     */
    private ArrayList<String> mCountryList;

    public CountryAdapter(Context context, ArrayList<String> countryList) {
        mCountryList = countryList;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mCountryList.size();
    }

    @Override
    public Object getItem(int position) {

        return mCountryList.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The id is simply the position, so two lists with the same length yield the same ids.
        return position;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A non-null convertView is a row reused from another position. It is inflated without a
        // parent, so the layout root's own layout parameters are not applied.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.country_spinner, null);
        }
        TextView dayView = convertView.findViewById(R.id.country_row_tv);
        dayView.setText(mCountryList.get(position));
        // Both branches set the background and the visibility, because a reused row may still
        // carry the last-row styling from an earlier position. With 5 items, only position 4 gets
        // the rounded bottom.
        if (position == mCountryList.size() - 1) {
            convertView.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_country_bottom_bg));
            convertView.findViewById(R.id.country_bg_view).setVisibility(View.GONE);
        } else {
            convertView.setBackground(mContext.getResources().getDrawable(R.drawable.spinner_country_bg));
            convertView.findViewById(R.id.country_bg_view).setVisibility(View.VISIBLE);
        }
        return convertView;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.country_spinner, null);
        }
        TextView dayView = convertView.findViewById(R.id.country_row_tv);
        dayView.setText(mCountryList.get(position));
        // Unlike the dropdown rows, the collapsed view uses a single background whatever the
        // position.
        convertView.setBackground(mContext.getResources().getDrawable(R.drawable.baby_spinner_bg));
        return convertView;
    }
}

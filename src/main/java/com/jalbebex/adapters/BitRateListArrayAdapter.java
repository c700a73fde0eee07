/*
 * Supplies rows for a bit-rate picker list: each row shows one title, plus a check icon when that
 * row's bit rate equals the selected one. Titles and integer rates are parallel lists matched by
 * index; getCount and getItem read only the titles.
 */
package com.jalbebex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvalia.R;

import java.util.ArrayList;

public class BitRateListArrayAdapter extends ArrayAdapter<String> {

    private ArrayList<String> mBitRateTitleList;
    /**
     * Bit rates paired by index with the titles; if this list is shorter, the extra rows never
     * show the icon.
     */
    private ArrayList<Integer> mBitRateList;
    private Context mContext;
    private int mSelectedBitRate;

    public BitRateListArrayAdapter(final Context context, ArrayList<String> bitRateTitles, ArrayList<Integer> bitRateList, int selectedBitRate) {
        super(context, R.layout.view_finder_bitrate_item_layout, bitRateTitles);
        this.mContext = context;
        this.mBitRateTitleList = bitRateTitles;
        this.mSelectedBitRate = selectedBitRate;
        this.mBitRateList = bitRateList;
    }


    @Override
    public int getCount() {
        if (mBitRateTitleList != null) {
            return mBitRateTitleList.size();
        } else
            return 0;
    }

    @Override
    public String getItem(int position) {
        if (mBitRateTitleList != null && position < mBitRateTitleList.size()) {
            return mBitRateTitleList.get(position);
        } else
            return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // A recycled row is reused as is and keeps its old text and icon state until it is set
            // below.
            if (convertView == null)
                convertView = inflater.inflate(R.layout.view_finder_bitrate_item_layout, null, true);
            TextView bitRateTitle = (TextView) convertView.findViewById(R.id.bit_rate_tv);
            ImageView bitRateIv = (ImageView) convertView.findViewById(R.id.bit_rate_iv);
            if (position < mBitRateTitleList.size()) {
                bitRateTitle.setText(mBitRateTitleList.get(position));
                // The Integer is unboxed before ==, so values are compared: rates [500, 1000] with
                // 1000 selected show the icon only on row 1.
                if (position < mBitRateList.size() && mBitRateList.get(position) == mSelectedBitRate) {
                    bitRateIv.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the icon's space, so titles stay aligned whether a row is
                    // selected or not.
                    bitRateIv.setVisibility(View.INVISIBLE);
                }
            }
        }
        return convertView;
    }
}

/*
 * Adapts the dashboard's tile array to a GridView, showing each tile's name and icon in a row view
 * that is recycled through a cached ViewHolder.
 */
package com.calrizo.syvalia.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvalia.R;

public class NonConnectedDeviceAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater mLayoutInflater;
    private NonConnectedDeviceList[] mNonConnectedDeviceList;

    public NonConnectedDeviceAdapter(Context context, NonConnectedDeviceList[] array) {
        mContext = context;
        mNonConnectedDeviceList = array;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return mNonConnectedDeviceList.length;
    }

    /**
     * Out-of-range positions or a null array give null, and getView then leaves the row's text and
     * image as they were.
     */
    public Object getItem(int position) {
        if (null == mNonConnectedDeviceList || position < 0
                || position >= mNonConnectedDeviceList.length) {
            return null;
        }
        return mNonConnectedDeviceList[position];
    }

    /**
     * Every item reports id 0; the dashboard identifies tiles by their own getId value instead.
     */
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder mViewHolder;
        // Views are looked up once per inflated row and cached in the tag for reuse. The image id
        // comes from com.jalbebex.R.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            view = mLayoutInflater.inflate(R.layout.non_connected_camera_adapter, null);
            mViewHolder.mNonConnectedDeviceTv =
                    view.findViewById(R.id.non_connected_device_name_tv);
            mViewHolder.imageView = view.findViewById(com.jalbebex.R.id.image);
            view.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) view.getTag();
        }

        NonConnectedDeviceList nonConnectedDeviceList =
                (NonConnectedDeviceList) getItem(position);
        if (nonConnectedDeviceList != null) {
            mViewHolder.mNonConnectedDeviceTv.setText(nonConnectedDeviceList.getName());
            mViewHolder.imageView.setImageResource(nonConnectedDeviceList.getImageId());
        }
        return view;
    }

    /**
     * Holds a row's two child views so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView mNonConnectedDeviceTv;
        ImageView imageView;
    }
}

package ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import com.calrizo.syvalia.ui.LiveCameraActionButtonListener;

import java.util.ArrayList;
import java.util.List;

/** The live view's menu: one button per action, each telling the listener when pressed. */
public class PlaybackMenuAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<LiveMenuItem> mItems;
    private final LiveCameraActionButtonListener mListener;
    private final GridView mGridView;

    public PlaybackMenuAdapter(Context context, List<LiveMenuItem> items,
                               LiveCameraActionButtonListener listener, GridView gridView) {
        mContext = context;
        mItems = new ArrayList<>(items);
        mListener = listener;
        mGridView = gridView;
    }

    /** Drops every button (the menu is built again on the next setup). */
    public void clearAll() {
        mItems.clear();
        notifyDataSetChanged();
        mGridView.invalidateViews();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public LiveMenuItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Button button = convertView instanceof Button ? (Button) convertView : new Button(mContext);
        final LiveMenuItem item = mItems.get(position);
        button.setText(item.label);
        button.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onActionButtonClicked(item);
            }
        });
        return button;
    }
}

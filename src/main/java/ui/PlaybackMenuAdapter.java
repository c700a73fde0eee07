/*
 * Feeds the live view's GridView with one button per LiveMenuItem from a private copy of the list
 * it is given. On each bind, getView asks the listener whether the item's action is on, then picks
 * the on or off art and the text colour from the answer, and routes clicks back to the same
 * listener. clearAll empties the copy and makes the grid redraw.
 */
package ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.TextViewCompat;

import com.calrizo.syvalia.ui.LiveCameraActionButtonListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The live view's menu: one button per action, each telling the listener when pressed and showing
 * whether its action is on.
 */
public class PlaybackMenuAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<LiveMenuItem> mItems;
    private final LiveCameraActionButtonListener mListener;
    private final GridView mGridView;

    public PlaybackMenuAdapter(Context context, List<LiveMenuItem> items,
                               LiveCameraActionButtonListener listener, GridView gridView) {
        mContext = context;
        // Copied, so later changes to the caller's list do not change what the grid shows.
        mItems = new ArrayList<>(items);
        mListener = listener;
        mGridView = gridView;
    }

    /** Drops every button (the menu is built again on the next setup). */
    public void clearAll() {
        mItems.clear();
        notifyDataSetChanged();
        // notifyDataSetChanged alone may leave the cells already on screen in place;
        // invalidateViews makes the grid rebuild them.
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
        // The position serves as the id, so ids only hold until the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is a Button; any other view is replaced with a new
        // AppCompatButton.
        Button button = convertView instanceof Button ? (Button) convertView : new AppCompatButton(mContext);
        final LiveMenuItem item = mItems.get(position);
        // With no listener, every button shows its off state and clicks do nothing.
        boolean on = mListener != null && mListener.isActionOn(item);
        button.setText(item.label);
        // The item's art, its word on one line in a size fitted to the column.
        button.setBackgroundResource(on ? item.onArt : item.art);
        button.setTextColor(on ? Color.BLACK : Color.WHITE);
        button.setAllCaps(false);
        button.setMaxLines(1);
        // One dp in whole pixels; for example, a density of 2.625 rounds to 3 px of side padding.
        int inset = Math.round(mContext.getResources().getDisplayMetrics().density);
        button.setPadding(inset, 0, inset, 0);
        // The text shrinks from 14 sp down to 5 sp in 1 sp steps until the label fits on its
        // single line.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(button, 5, 14, 1, TypedValue.COMPLEX_UNIT_SP);
        // The click handler is set again on every bind, so a recycled button reports the item it
        // now shows and not the one it showed before.
        button.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onActionButtonClicked(item);
            }
        });
        return button;
    }
}

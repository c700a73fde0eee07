/*
 * Shows a list of milestone strings in a RecyclerView, with one text row for each string. The
 * caller passes new strings to addRolloverMileStoneList, which replaces the whole list and
 * refreshes the view. onCreateViewHolder inflates a row, and onBindViewHolder puts the string at
 * that position into the row's title.
 */
package com.jalbebex.ui.eventsummary;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvalia.R;

import java.util.ArrayList;
import java.util.List;

public class RolloverMilestoneAdapter extends RecyclerView.Adapter
{
    private static final String TAG = "EventSummaryAdapter";
    private IEventSummaryActionCallBack mIEventSummaryActionCallBack = null;
    private Activity mContext = null;
    /**
     * Owned by the adapter and changed only through addRolloverMileStoneList, so the caller's list
     * is copied rather than kept.
     */
    private List<String> mMileStoneList = new ArrayList<>();

    public static class RolloverMilestoneViewHolder extends RecyclerView.ViewHolder
    {
        TextView title;

        public RolloverMilestoneViewHolder(View itemView)
        {
            super(itemView);
            title = (TextView) itemView.findViewById(com.jalbebex.R.id.title);
        }
    }

    /**
     * Stores only the activity and the callback.
     */
    public RolloverMilestoneAdapter(Activity context, String s, IEventSummaryActionCallBack iEventSummaryActionCallBack)
    {
        mContext = context;
        mIEventSummaryActionCallBack = iEventSummaryActionCallBack;
    }

    public RolloverMilestoneAdapter(EventSummaryFragment eventSummaryFragment, Activity activity,
            IEventSummaryActionCallBack iEventSummaryActionCallBack) {
        mContext = activity;
        mIEventSummaryActionCallBack = iEventSummaryActionCallBack;
    }



    public RolloverMilestoneAdapter(Activity context, IEventSummaryActionCallBack iEventSummaryActionCallBack)
    {
        mContext = context;
        mIEventSummaryActionCallBack = iEventSummaryActionCallBack;
    }

    /**
     * Clears the list before adding, so each call replaces the old entries rather than adding to
     * them. An empty list leaves the view with no rows.
     */
    public void addRolloverMileStoneList(List<String> mileStoneList){
        mMileStoneList.clear();
        mMileStoneList.addAll(mileStoneList);
       notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        // RecyclerView binds only positions below getItemCount, so get(position) stays in range.
        final String milestone = mMileStoneList.get(position);
        ((RolloverMilestoneViewHolder) viewHolder).title.setText(milestone);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.rollover_milestone_item_layout, viewGroup, false);
        return new RolloverMilestoneViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position)
    {

        // Every row uses the same layout, so all positions share view type 0.
        return 0;
    }

    @Override
    public long getItemId(int position)
    {

        // The id is the position, so it refers to whatever string is at that position after a
        // refresh.
        return position;
    }

    @Override
    public int getItemCount()
    {
        return mMileStoneList.size();
    }

}

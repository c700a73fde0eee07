/*
 * Shows plan summary items as expandable rows, and each group has exactly one child that holds the
 * item's description. getGroupView picks one of two row layouts from each item's viewType. Type 0
 * gets a title, a value, an image and an arrow that follows the expansion state, while any other
 * type gets a feature image on a background colored by the plan name passed to
 * setSelectedPlanName. getChildView fills the single child with the description, or hides it when
 * the description is empty.
 */
package com.jalbebex.ui.Subs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.syvalia.R;

import java.util.List;

public class ViewPlansAdapter extends BaseExpandableListAdapter {

    Context mContext;

    /**
     * Backing list that group positions index directly; its size is the group count.
     */
    List<PlansSummaryDataItem> plansSummaryDataItems;
    /**
     * These view fields are overwritten on every getGroupView or getChildView call, so they only
     * point at the views of the row bound last.
     */
    TextView groupTitle;
    TextView groupValue;
    TextView childDescription;
    ImageView groupImage;
    ImageView groupArrowIcon;

    ConstraintLayout expandableGroupLayout;
    ImageView newFeatureImage;

    /**
     * Set through setSelectedPlanName and read whenever a row with a nonzero viewType is bound, so
     * it must be set before such rows appear.
     */
    String planName;


    public ViewPlansAdapter(Context mContext, List<PlansSummaryDataItem> plansSummaryDataItems) {
        this.mContext = mContext;
        this.plansSummaryDataItems = plansSummaryDataItems;
    }

    @Override
    public int getGroupCount() {
        return plansSummaryDataItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each plan has a single child row, which holds its description.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {

        return plansSummaryDataItems.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        // The child maps to the same item as its group, and getChildView reads childDescription
        // from it.
        return plansSummaryDataItems.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // All ids are 0 and hasStableIds reports false, so the list does not track rows by id.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View listItem, ViewGroup parent) {
        if (plansSummaryDataItems.get(groupPosition).viewType == 0) {
            // A fresh row is inflated with no parent on every call, and listItem is never reused,
            // so a recycled view built from the other layout never turns up here.
            listItem = ((LayoutInflater) mContext. getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_plans_expandable_group_list_item, null);
            groupTitle = listItem.findViewById(R.id.tv_title_text);
            groupValue = listItem.findViewById(R.id.tv_valuetext);
            groupImage = listItem.findViewById(R.id.iv_plans_summary_item);
            groupArrowIcon = listItem.findViewById(R.id.iv_group_arrow);
        } else {
            listItem = ((LayoutInflater) mContext. getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_plans_new_feature_list_item, null);
            expandableGroupLayout = listItem.findViewById(R.id.new_feature_layout);
            newFeatureImage = listItem.findViewById(R.id.iv_icon);
        }
        PlansSummaryDataItem plansSummaryDataItem = plansSummaryDataItems.get(groupPosition);

        if(plansSummaryDataItem != null) {
            if (plansSummaryDataItem.viewType == 0) {
                groupTitle.setText(plansSummaryDataItem.title);
                groupValue.setText(plansSummaryDataItem.value);
                groupImage.setImageResource(plansSummaryDataItem.drawableImage);

                // The arrow shows the expansion state passed in for this binding.
                if (isExpanded) {
                    groupArrowIcon.setImageResource(R.drawable.ic_expanded_arrow_select);
                } else {
                    groupArrowIcon.setImageResource(R.drawable.ic_collapsed_arrow_select);
                }

                // Tapping the image toggles the group using the isExpanded value from when this
                // row was bound; notifyDataSetChanged then makes the list rebind its rows.
                groupImage.setOnClickListener(view -> {
                    if (isExpanded) {
                        ((ExpandableListView) parent).collapseGroup(groupPosition);
                        groupArrowIcon.setImageResource(R.drawable.ic_collapsed_arrow_select);
                        notifyDataSetChanged();
                    } else {
                        ((ExpandableListView)parent).expandGroup(groupPosition);
                        groupArrowIcon.setImageResource(R.drawable.ic_expanded_arrow_select);
                        notifyDataSetChanged();
                    }
                });
            } else {

                // Only the names select, essentials and lite, matched ignoring case, change the
                // background; any other name keeps the layout's own background.
                if (planName.equalsIgnoreCase("select")) {
                    expandableGroupLayout.setBackgroundColor(mContext.getColor(R.color.select_plan));

                } else if (planName.equalsIgnoreCase("essentials")) {
                    expandableGroupLayout.setBackgroundColor(mContext.getColor(R.color.essentials_plan));

                } else if (planName.equalsIgnoreCase("lite")) {
                    expandableGroupLayout.setBackgroundColor(mContext.getColor(R.color.lite_plan));

                }

                newFeatureImage.setImageResource(plansSummaryDataItem.drawableImage);
            }
        }

        return listItem;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ((LayoutInflater) mContext. getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_plans_child_list_item, null);
        }
        // The lookup runs even for a recycled view, since convertView may come from another group.
        childDescription = convertView.findViewById(R.id.tv_child_description);
        PlansSummaryDataItem plansSummaryDataItem = plansSummaryDataItems.get(groupPosition);

        if(plansSummaryDataItem != null) {
            // Visibility is set in both branches because a recycled child may still be GONE from
            // an item whose description was empty.
            if (plansSummaryDataItem.childDescription.isEmpty()) {
                childDescription.setVisibility(View.GONE);
            } else {
                childDescription.setVisibility(View.VISIBLE);
                childDescription.setText(plansSummaryDataItem.childDescription);
            }
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows only show text and cannot be selected.
        return false;
    }

    public void setSelectedPlanName(String planName) {
        this.planName = planName;
    }


}

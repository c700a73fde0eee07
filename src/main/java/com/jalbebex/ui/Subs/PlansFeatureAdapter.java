/*
 * Shows a plan's summary in a RecyclerView built from a list of PlansSummaryDataItem, with each
 * row's layout chosen by the item's own viewType. Type 0 rows show an image, a title and a value,
 * with the group arrow hidden. Every other type shows a feature icon on a background tinted by the
 * plan name given through setSelectedPlanName. The list is held by reference, so edits to it
 * appear only after the caller notifies the adapter. The plan name must be set before any non-zero
 * row is bound.
 */
package com.jalbebex.ui.Subs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.syvalia.R;

import java.util.List;

public class PlansFeatureAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * Held by reference, not copied; getItemCount, getItemViewType and binding all index into this
     * same list.
     */
    List<PlansSummaryDataItem> plansSummaryDataItems;
    String selectedPlanName;
    public PlansFeatureAdapter(Context mContext,List<PlansSummaryDataItem> plansSummaryDataItems) {
        this.mContext=mContext;
        this.plansSummaryDataItems=plansSummaryDataItems;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, which returns the item's own viewType. So 0
        // inflates the group layout and any other value inflates the feature layout, and
        // onBindViewHolder casts on the same test, keeping holder type and cast in step.
        if(viewType==0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_plans_expandable_group_list_item, parent, false);
            return new PlanFeatureViewHolder(view);

        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_plans_new_feature_list_item, parent, false);
        return new PlansNewFeatureViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PlansSummaryDataItem plansSummaryDataItem = plansSummaryDataItems.get(position);

        if(plansSummaryDataItem.viewType==0) {
            PlanFeatureViewHolder planFeatureViewHolder = (PlanFeatureViewHolder) holder;
            // The arrow is always hidden; this adapter never reads or toggles the item's
            // isExpanded flag.
            planFeatureViewHolder.groupArrowIcon.setVisibility(View.GONE);
            planFeatureViewHolder.groupValue.setText(plansSummaryDataItem.value);
            planFeatureViewHolder.groupTitle.setText(plansSummaryDataItem.title);
            // drawableImage is a drawable resource id, handed straight to setImageResource.
            planFeatureViewHolder.groupImage.setImageResource(plansSummaryDataItem.drawableImage);
        }
        else{
            PlansNewFeatureViewHolder plansNewFeatureViewHolder = (PlansNewFeatureViewHolder) holder;
            plansNewFeatureViewHolder.featureIcon.setImageResource(plansSummaryDataItem.drawableImage);
            // Plan names compare case-insensitively, so "Essentials" and "essentials" pick the
            // same colour. A name matching none of the three leaves the layout's background as it
            // was. selectedPlanName must be non-null here, since equalsIgnoreCase is called on it.
            if(selectedPlanName.equalsIgnoreCase("select")){
                plansNewFeatureViewHolder.expandableGroupLayout.setBackgroundColor(mContext.getColor(R.color.select_plan));
            } else if(selectedPlanName.equalsIgnoreCase("essentials")){
                plansNewFeatureViewHolder.expandableGroupLayout.setBackgroundColor(mContext.getColor(R.color.essentials_plan));
            } else if(selectedPlanName.equalsIgnoreCase("lite")){
                plansNewFeatureViewHolder.expandableGroupLayout.setBackgroundColor(mContext.getColor(R.color.lite_plan));
            }
        }
    }

    @Override
    public int getItemCount() {
        return plansSummaryDataItems.size();
    }



    @Override
    public int getItemViewType(int position) {
        return plansSummaryDataItems.get(position).viewType;
    }

    /**
     * Only stores the name and does not rebind rows already shown, so call it before the list
     * appears or notify the adapter afterwards.
     */
    public void setSelectedPlanName(String selectedPlanName) {
        this.selectedPlanName = selectedPlanName;
    }

    /**
     * Finds the group row's views once per holder so that binding only sets their content.
     */
    public static class PlanFeatureViewHolder extends RecyclerView.ViewHolder {
        TextView groupTitle;
        TextView groupValue;
        ImageView groupImage, groupArrowIcon;

        public PlanFeatureViewHolder(View itemView) {
            super(itemView);
            groupTitle = itemView.findViewById(R.id.tv_title_text);
            groupValue = itemView.findViewById(R.id.tv_valuetext);
            groupImage = itemView.findViewById(R.id.iv_plans_summary_item);
            groupArrowIcon = itemView.findViewById(R.id.iv_group_arrow);
        }
    }

    public static class PlansNewFeatureViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout expandableGroupLayout;
        ImageView featureIcon;
        public PlansNewFeatureViewHolder(View itemView) {
            super(itemView);
            expandableGroupLayout = itemView.findViewById(R.id.new_feature_layout);
            featureIcon = itemView.findViewById(R.id.iv_icon);
        }
    }
}

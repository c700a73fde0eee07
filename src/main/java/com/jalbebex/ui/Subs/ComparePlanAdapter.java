/*
 * Renders a flat list of PlansSummaryDataItem rows in a RecyclerView, choosing a layout and holder
 * from each item's viewType code: 0 and 35 are feature rows with an expandable subtitle, 15 is a
 * plan-name header, 30 is a new-feature banner, and any other code is a value or entitlement cell.
 * getItemViewType hands back the item's own code, so onCreateViewHolder and onBindViewHolder must
 * map codes to holders the same way, or the casts in binding throw ClassCastException. Expansion
 * state lives on the data items themselves, and a tap flips it and rebinds that one position.
 * setSelectedPlanName stores a plan name that picks arrow icons for type 35 and banner colours for
 * type 30 on later binds.
 */
package com.jalbebex.ui.Subs;

import android.content.Context;
import android.view.Gravity;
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

public class ComparePlanAdapter extends RecyclerView.Adapter {

    private Context mContext;
    /**
     * The list is held by reference, and its size and order define the rows. Click handlers change
     * the items' isExpanded flags in place.
     */
    List<PlansSummaryDataItem> plansSummaryDataItems;
    /**
     * Empty by default, which matches none of "select", "essentials" or "lite". Until
     * setSelectedPlanName is called, type-35 rows get no arrow image from binding and type-30
     * banners keep their layout background.
     */
    String planName = "";

    public ComparePlanAdapter(Context context, List<PlansSummaryDataItem> plansSummaryDataItems) {
        this.mContext = context;
        this.plansSummaryDataItems = plansSummaryDataItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Codes 0 and 35 share one layout and holder class; onBindViewHolder tells them apart by
        // the item's code.
        if (viewType == 0 || viewType == 35) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.view_plans_expandable_group_list_item, parent, false);
            return new ComparePlanFeatureViewHolder(view);
        } else if (viewType == 15) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.compare_plan_name_item_row, null);
            return new ComparePlanNameViewHolder(view);
        } else if (viewType == 30) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.view_plans_new_feature_list_item, parent, false);
            return new PlanNewFeatureViewHolder(view);
        } else {
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.compare_plans_value_item_row, null);
            return new ComparePlanValueViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The item's viewType is the same value getItemViewType returned for this position, so
        // each branch casts the holder to the class created for that code.
        PlansSummaryDataItem dataItem = plansSummaryDataItems.get(position);
        if (dataItem.viewType == 0) {
            ((ComparePlanFeatureViewHolder) holder).groupTitle.setText(dataItem.title);
            ((ComparePlanFeatureViewHolder) holder).expandableConstraintLayout.setBackgroundColor(mContext.getColor(R.color.plans_grey));
            ((ComparePlanFeatureViewHolder) holder).groupImage.setImageResource(dataItem.drawableImage);
            ((ComparePlanFeatureViewHolder) holder).subTitle.setText(dataItem.childDescription);
            // Both branches set visibility and arrow because holders are recycled, so state from a
            // previously bound row does not carry over.
            if (dataItem.isExpanded) {
                ((ComparePlanFeatureViewHolder) holder).subTitle.setVisibility(View.VISIBLE);
                ((ComparePlanFeatureViewHolder) holder).groupArrowIcon.setImageResource(R.drawable.ic_plans_expanded_arrow);
            } else {
                ((ComparePlanFeatureViewHolder) holder).subTitle.setVisibility(View.GONE);
                ((ComparePlanFeatureViewHolder) holder).groupArrowIcon.setImageResource(R.drawable.ic_plans_collapsed_arrow);
            }
            ((ComparePlanFeatureViewHolder) holder).itemView.setOnClickListener(view -> {
                // The lambda captured dataItem and position at bind time. Flipping the flag and
                // then calling notifyItemChanged rebinds the row, which applies the new state; for
                // example, tapping a collapsed item at position 3 sets isExpanded true, and the
                // rebind shows the subtitle with the expanded arrow.
                dataItem.setExpanded(!dataItem.isExpanded);
                notifyItemChanged(position);
            });

            dataItem.title.equalsIgnoreCase(mContext.getString(R.string.baby_video_sleep_diary));
        } else if (dataItem.viewType == 15) {
            ((ComparePlanNameViewHolder) holder).planName.setText(dataItem.title);
            // Titles are matched ignoring case, so "Select" or "SELECT" get the best-value prompt
            // on a violet-cornered background. A title matching none of the three keeps whatever
            // colour and prompt the recycled holder last had.
            if (dataItem.title.equalsIgnoreCase("select")) {
                ((ComparePlanNameViewHolder) holder).planName.setTextColor(mContext.getColor(R.color.select_plan));
                ((ComparePlanNameViewHolder) holder).planPrompt.setVisibility(View.VISIBLE);
                ((ComparePlanNameViewHolder) holder).planPrompt.setText(mContext.getString(R.string.best_value));
                ((ComparePlanNameViewHolder) holder).planName.setGravity(Gravity.CENTER);
                ((ComparePlanNameViewHolder) holder).planName.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                ((ComparePlanNameViewHolder) holder).planPrompt.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_corner_bottom_violet));
            } else if (dataItem.title.equalsIgnoreCase("essentials")) {
                ((ComparePlanNameViewHolder) holder).planName.setTextColor(mContext.getColor(R.color.essentials_plan));
                ((ComparePlanNameViewHolder) holder).planPrompt.setVisibility(View.VISIBLE);
                ((ComparePlanNameViewHolder) holder).planPrompt.setText(mContext.getString(R.string.most_popular));
                ((ComparePlanNameViewHolder) holder).planName.setGravity(Gravity.CENTER);
                ((ComparePlanNameViewHolder) holder).planName.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                ((ComparePlanNameViewHolder) holder).planPrompt.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_corner_bottom_green));
            } else if (dataItem.title.equalsIgnoreCase("lite")) {
                ((ComparePlanNameViewHolder) holder).planName.setTextColor(mContext.getColor(R.color.lite_plan));
                ((ComparePlanNameViewHolder) holder).planName.setGravity(Gravity.CENTER);
                ((ComparePlanNameViewHolder) holder).planName.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                ((ComparePlanNameViewHolder) holder).planPrompt.setVisibility(View.GONE);
            }
        } else if (dataItem.viewType == 35) {
            ((ComparePlanFeatureViewHolder) holder).groupTitle.setText(dataItem.title);
            ((ComparePlanFeatureViewHolder) holder).groupImage.setImageResource(dataItem.drawableImage);
            ((ComparePlanFeatureViewHolder) holder).subTitle.setText(dataItem.childDescription);
            // A value shows only when it is non-null, non-empty and not "0". For example "5" is
            // displayed, while "0" leaves groupValue empty.
            if (dataItem.value != null && !dataItem.value.isEmpty() && !dataItem.value.equals("0")) {
                ((ComparePlanFeatureViewHolder) holder).groupValue.setText(dataItem.value);
            } else {
                ((ComparePlanFeatureViewHolder) holder).groupValue.setText("");
            }
            // The arrow drawable depends on both expansion and the selected plan. For example,
            // expanded with planName "Essentials" gives ic_expanded_arrow_essential; a planName
            // matching none leaves the icon unchanged.
            if (dataItem.isExpanded) {
                ((ComparePlanFeatureViewHolder) holder).subTitle.setVisibility(View.VISIBLE);
                if (planName.equalsIgnoreCase("select")) {
                    ((ComparePlanFeatureViewHolder) holder).groupArrowIcon.setImageResource(R.drawable.ic_expanded_arrow_select);
                } else if (planName.equalsIgnoreCase("essentials")) {
                    ((ComparePlanFeatureViewHolder) holder).groupArrowIcon.setImageResource(R.drawable.ic_expanded_arrow_essential);
                } else if (planName.equalsIgnoreCase("lite")) {
                    ((ComparePlanFeatureViewHolder) holder).groupArrowIcon.setImageResource(R.drawable.ic_expanded_arrow_lite);
                }
            } else {
                ((ComparePlanFeatureViewHolder) holder).subTitle.setVisibility(View.GONE);
                if (planName.equalsIgnoreCase("select")) {
                    ((ComparePlanFeatureViewHolder) holder).groupArrowIcon.setImageResource(R.drawable.ic_collapsed_arrow_select);
                } else if (planName.equalsIgnoreCase("essentials")) {
                    ((ComparePlanFeatureViewHolder) holder).groupArrowIcon.setImageResource(R.drawable.ic_collapsed_arrow_essential);
                } else if (planName.equalsIgnoreCase("lite")) {
                    ((ComparePlanFeatureViewHolder) holder).groupArrowIcon.setImageResource(R.drawable.ic_collapsed_arrow_lite);
                }
            }
            ((ComparePlanFeatureViewHolder) holder).itemView.setOnClickListener(view -> {
                // Same toggle-and-rebind pattern as type-0 rows: the flag flips and only this
                // position is redrawn.
                dataItem.setExpanded(!dataItem.isExpanded);
                notifyItemChanged(position);
            });
        } else if (dataItem.viewType == 30) {
            // The banner colour follows the plan set through setSelectedPlanName, not anything on
            // the item; only the icon comes from dataItem.
            if (planName.equalsIgnoreCase("select")) {
                ((PlanNewFeatureViewHolder) holder).expandableGroupLayout.setBackgroundColor(mContext.getColor(R.color.select_plan));
            } else if (planName.equalsIgnoreCase("essentials")) {
                ((PlanNewFeatureViewHolder) holder).expandableGroupLayout.setBackgroundColor(mContext.getColor(R.color.essentials_plan));
            } else if (planName.equalsIgnoreCase("lite")) {
                ((PlanNewFeatureViewHolder) holder).expandableGroupLayout.setBackgroundColor(mContext.getColor(R.color.lite_plan));
            }
            ((PlanNewFeatureViewHolder) holder).newFeatureImage.setImageResource(dataItem.drawableImage);
        } else {
            // Uses the same value rule as type-35 rows. A usable value such as "Unlimited" shows
            // as text with the image hidden, while null, "" or "0" hide the text and show
            // dataItem.drawableImage instead.
            if (dataItem.value != null && !dataItem.value.isEmpty() && !dataItem.value.equals("0")) {
                ((ComparePlanValueViewHolder) holder).entitlementImage.setVisibility(View.GONE);
                ((ComparePlanValueViewHolder) holder).value.setVisibility(View.VISIBLE);
                ((ComparePlanValueViewHolder) holder).value.setText(dataItem.value);
            } else {
                ((ComparePlanValueViewHolder) holder).entitlementImage.setVisibility(View.VISIBLE);
                ((ComparePlanValueViewHolder) holder).value.setVisibility(View.GONE);
                ((ComparePlanValueViewHolder) holder).entitlementImage.setImageResource(dataItem.drawableImage);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the stored code unchanged, so every code used in the data must be one that
        // onCreateViewHolder and onBindViewHolder handle consistently.
        return plansSummaryDataItems.get(position).viewType;
    }

    @Override
    public int getItemCount() {
        return plansSummaryDataItems.size();
    }

    /**
     * Serves both type 0 and type 35. groupValue is only written for 35, and
     * expandableConstraintLayout only gets the grey background for 0.
     */
    public static class ComparePlanFeatureViewHolder extends RecyclerView.ViewHolder {
        TextView groupTitle;
        TextView groupValue;
        ImageView groupArrowIcon;
        ImageView groupImage;
        ConstraintLayout expandableConstraintLayout;
        TextView subTitle;

        public ComparePlanFeatureViewHolder(@NonNull View itemView) {
            super(itemView);
            groupTitle = itemView.findViewById(R.id.tv_title_text);
            groupValue = itemView.findViewById(R.id.tv_valuetext);
            groupImage = itemView.findViewById(R.id.iv_plans_summary_item);
            groupArrowIcon = itemView.findViewById(R.id.iv_group_arrow);
            expandableConstraintLayout = itemView.findViewById(R.id.expandable_group_layout);
            subTitle = itemView.findViewById(R.id.subtitle);
        }

    }

    /**
     * Holds either a text value or an entitlement image; binding makes exactly one of them
     * visible.
     */
    public static class ComparePlanValueViewHolder extends RecyclerView.ViewHolder {
        TextView value;
        ImageView entitlementImage;

        public ComparePlanValueViewHolder(@NonNull View itemView) {
            super(itemView);
            value = itemView.findViewById(R.id.tv_plans_listitem);
            entitlementImage = itemView.findViewById(R.id.iv_value);
        }
    }


    /**
     * Header cell for type-15 rows: planName carries the title, and planPrompt is the optional
     * badge shown under it.
     */
    public static class ComparePlanNameViewHolder extends RecyclerView.ViewHolder {
        TextView planName;
        TextView planPrompt;

        public ComparePlanNameViewHolder(@NonNull View itemView) {
            super(itemView);
            planName = itemView.findViewById(R.id.tv_planName);
            planPrompt = itemView.findViewById(R.id.tv_plan_prompt);
        }
    }

    /**
     * Banner holder for type-30 rows; its background is coloured by the selected plan.
     */
    public static class PlanNewFeatureViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout expandableGroupLayout;
        ImageView newFeatureImage;

        public PlanNewFeatureViewHolder(@NonNull View itemView) {
            super(itemView);
            expandableGroupLayout = itemView.findViewById(R.id.new_feature_layout);
            newFeatureImage = itemView.findViewById(R.id.iv_icon);
        }

    }

    /**
     * Only stores the name and calls no notify method itself, so rows already on screen keep their
     * arrows and colours until they are rebound.
     */
    public void setSelectedPlanName(String planName) {
        this.planName = planName;
    }
}

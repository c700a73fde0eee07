/*
 * Lists subscription plans from Google Play Billing ProductDetails, plus a FamCam offer row, in a
 * RecyclerView, tracking one checked plan row by position. Plan rows (view type 1) read each
 * offer's first pricing phase to show a yearly or monthly price. When tapped, they move
 * checkedPosition, rebind every row and report the duration in months to the SelectPlanListener.
 * The other row type is the FamCam offer, whose checkbox stays usable only while position 1 is
 * checked and whose changes go to the same listener. Callers set the list, currency symbol and
 * offer price before rows are shown, since binding reads them directly.
 */
package com.jalbebex.ui.Subs;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.ProductDetails;
import com.syvalia.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectPlanAdapter extends RecyclerView.Adapter {
    /**
     * Starts as an empty list, so getItemCount returns 0 until setProductDetailList supplies data.
     */
    List<SelectPlansAdapterData> productDetailsList = new ArrayList<>();
    /**
     * Position of the checked plan row, starting at 1. The FamCam row treats checkedPosition 1 as
     * the state in which its offer is enabled, so this start value makes the offer usable before
     * any tap.
     */
    public int checkedPosition = 1;
    /**
     * Seeds the FamCam checkbox on its first bind with position 1 checked; isFirstTime below marks
     * that this seed has not been used yet, and setFirstTime re-arms it.
     */
    public boolean isOfferSelected= false;
    public boolean isFirstTime = true;
    SelectPlanListener clickListener;
    Context mContext;
    String selectedPlanName;
    /**
     * Prefixed to famCamOfferPrice on the FamCam row; stays "$" until setCurrencySymbol replaces
     * it.
     */
    public String currencySymbol="$";
    /**
     * Price text for the FamCam offer. The exact string "0" switches the row to the free-monitor
     * wording with the price hidden. Binding calls equalsIgnoreCase on it, so it must not be null.
     */
    public String famCamOfferPrice="";
    public SelectPlanAdapter(Context mContext, String selectedPlanName, SelectPlanListener selectPlanListener){
        this.mContext = mContext;
        this.selectedPlanName = selectedPlanName;
        this.clickListener = selectPlanListener;
    }

    /**
     * Replaces the list reference without notifying, so rows change only after the caller notifies
     * the adapter.
     */
    public void setProductDetailList(List<SelectPlansAdapterData> productDetailsList){
        this.productDetailsList = productDetailsList;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType. 1 is a plan row; anything else, including the 2
        // returned for a null list or out-of-range position, gets the FamCam layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_plan_item_row, parent, false);
            return new PlanFeatureViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.famcam_offer_plan_item_row, parent, false);
            return new FamCamPlanViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(productDetailsList!=null && productDetailsList.size()>=position) {
            if (productDetailsList.get(position).getViewType() == 1) {
                PlanFeatureViewHolder planFeatureViewHolder = (PlanFeatureViewHolder) holder;
                // The strike-through flag is ORed into the existing paint flags, so flags already
                // set on the view stay set.
                planFeatureViewHolder.actualPrice.setPaintFlags(planFeatureViewHolder.actualPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                ProductDetails productDetails = productDetailsList.get(position).getProductDetails();
                if(productDetails!=null) {
                    // Every subscription offer of the product is visited, and each one with a paid
                    // first phase rewrites the same views and click listener. The last such offer
                    // in the product's list therefore decides what the row shows and what duration
                    // a tap reports.
                    for (ProductDetails.SubscriptionOfferDetails offerDetails : productDetails.getSubscriptionOfferDetails()) {
                        // Only the first pricing phase of each offer is considered
                        Iterator<ProductDetails.PricingPhase> phaseIterator = offerDetails.getPricingPhases().getPricingPhaseList().iterator();
                        if (phaseIterator.hasNext()) {
                            ProductDetails.PricingPhase pricingPhase = phaseIterator.next();
                            // Zero-priced phases are skipped, so an offer whose first phase is
                            // free changes nothing on the row.
                            if(pricingPhase.getPriceAmountMicros() != 0){
                                // Defaults to 12. A billing period containing neither "1Y" nor
                                // "1M" leaves the duration and price texts untouched but still
                                // reports 12 months when tapped.
                                int months=12;
                                // Billing periods are ISO 8601 durations such as "P1Y" or "P1M",
                                // matched with contains: "P1Y" gives 12 months and "P1M" gives 1.
                                if (pricingPhase.getBillingPeriod().contains("1Y")) {
                                    planFeatureViewHolder.duration.setText(mContext.getText(R.string.year_months));
                                    planFeatureViewHolder.priceWithDuration.setText(mContext.getString(R.string.price_year, pricingPhase.getFormattedPrice()));
                                    months=12;
                                } else if(pricingPhase.getBillingPeriod().contains("1M")){
                                    planFeatureViewHolder.duration.setText(mContext.getText(R.string.month_1));
                                    planFeatureViewHolder.priceWithDuration.setText(mContext.getString(R.string.price_month, pricingPhase.getFormattedPrice()));
                                    months=1;
                                }
                                // Only the row at checkedPosition shows the check icon and the
                                // plan-coloured border, chosen case-insensitively from the plan
                                // name. Every other row is reset to the grey background with the
                                // icon gone, so a recycled holder does not keep the previous row's
                                // check.
                                if(position== checkedPosition){
                                    planFeatureViewHolder.planChecked.setVisibility(View.VISIBLE);
                                    if(selectedPlanName.equalsIgnoreCase("select")){
                                        planFeatureViewHolder.planChecked.setImageResource(R.drawable.ic_select_plan_checked);
                                        planFeatureViewHolder.planCheckedLayout.setBackground(mContext.getDrawable(R.drawable.selected_rounded_corner_violet));
                                    } else if(selectedPlanName.equalsIgnoreCase("essentials")){
                                        planFeatureViewHolder.planChecked.setImageResource(R.drawable.ic_essentials_plan_checked);
                                        planFeatureViewHolder.planCheckedLayout.setBackground(mContext.getDrawable(R.drawable.selected_rounded_corner_green));
                                    } else if(selectedPlanName.equalsIgnoreCase("lite")){
                                        planFeatureViewHolder.planChecked.setImageResource(R.drawable.ic_lite_plan_checked);
                                        planFeatureViewHolder.planCheckedLayout.setBackground(mContext.getDrawable(R.drawable.selected_rounded_corner_blue));
                                    }
                                }
                                else {
                                    planFeatureViewHolder.planCheckedLayout.setBackground(mContext.getDrawable(R.drawable.rounded_corner_light_grey));
                                    planFeatureViewHolder.planChecked.setVisibility(View.GONE);
                                }
                                // Copied into an effectively final local so the lambda can capture
                                // it; months is reassigned above and so cannot be captured itself.
                                int selectedDuration=months;
                                // The lambda captures the bound position. itemSelected rebinds
                                // every row through notifyDataSetChanged, which installs fresh
                                // listeners with fresh positions.
                                planFeatureViewHolder.itemView.setOnClickListener(v -> itemSelected(position,selectedDuration));
                            }
                        }
                    }
                }
            } else {
                // FamCam offer row: greyed to 0.3 alpha and unchecked unless position 1 is the
                // checked row.
                boolean isOfferChecked =false;
                //FamCam
                if(checkedPosition==1){
                    ((FamCamPlanViewHolder) holder).planCheckedLayout.setAlpha(1.0f);
                    // On the first bind with position 1 checked, the box takes the caller's
                    // isOfferSelected, and every later bind in that state shows it checked. For
                    // example, with isOfferSelected false the first bind leaves it unchecked, but
                    // a rebind after tapping back to position 1 checks it.
                    if(isFirstTime) {
                        isFirstTime=false;
                        isOfferChecked=isOfferSelected;
                    }else{
                        isOfferChecked=true;
                    }
                }else{
                    ((FamCamPlanViewHolder) holder).planCheckedLayout.setAlpha(0.3f);
                    isOfferChecked =false;
                }
                if(selectedPlanName.equalsIgnoreCase("select")){
                    ((FamCamPlanViewHolder) holder).famCamLayout.setBackground(mContext.getDrawable(R.drawable.selected_rounded_corner_violet));
                } else if(selectedPlanName.equalsIgnoreCase("essentials")){
                    ((FamCamPlanViewHolder) holder).famCamLayout.setBackground(mContext.getDrawable(R.drawable.selected_rounded_corner_green));
                } else if(selectedPlanName.equalsIgnoreCase("lite")){
                    ((FamCamPlanViewHolder) holder).famCamLayout.setBackground(mContext.getDrawable(R.drawable.selected_rounded_corner_blue));
                }
                // Compared as text, so only the exact string "0" selects the free wording. For
                // example, "0.00" is shown as a price, "$0.00" with the default symbol.
                if(famCamOfferPrice.equalsIgnoreCase("0")) {
                    ((FamCamPlanViewHolder) holder).planName.setText(R.string.get_free_famcam_monitor);
                    ((FamCamPlanViewHolder) holder).price.setVisibility(View.INVISIBLE);
                }else{
                    ((FamCamPlanViewHolder) holder).planName.setText(R.string.add_famcam_smart_monitor);
                    ((FamCamPlanViewHolder) holder).price.setVisibility(View.VISIBLE);
                    ((FamCamPlanViewHolder) holder).price.setText(String.format("%s%s",currencySymbol,famCamOfferPrice));
                }
                ((FamCamPlanViewHolder) holder).checkBox.setChecked(isOfferChecked);
                ((FamCamPlanViewHolder) holder).checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // The box can stay checked only while position 1 is checked. Otherwise it
                        // is forced back off and the listener is told false. The forced
                        // setChecked(false) re-enters this method with b false, so in that case
                        // the listener hears false twice.
                        if(checkedPosition==1){
                            clickListener.onOfferPlanChanged(b);
                        }else{
                            compoundButton.setChecked(false);
                            clickListener.onOfferPlanChanged(false);
                        }
                    }
                });

            }
        }

    }

    @Override
    public int getItemCount() {
        return productDetailsList.size();
    }

    /**
     * Finds the plan row's views once per holder so that binding only sets their content.
     */
    public static class PlanFeatureViewHolder extends RecyclerView.ViewHolder {
        TextView duration;
        TextView actualPrice;
        TextView priceWithDuration;
        TextView discountPercentage;
        TextView tvRecommended;
        ImageView planChecked;
        ConstraintLayout planCheckedLayout;
        public PlanFeatureViewHolder(View itemView) {
            super(itemView);
            duration = itemView.findViewById(R.id.tv_duration);
            actualPrice = itemView.findViewById(R.id.tv_actualprice);
            priceWithDuration = itemView.findViewById(R.id.tv_price_with_duration);
            discountPercentage = itemView.findViewById(R.id.tv_discount_percentage);
            tvRecommended = itemView.findViewById(R.id.tv_recommended);
            planChecked = itemView.findViewById(R.id.iv_plan_checked);
            planCheckedLayout = itemView.findViewById(R.id.layout_plan_selected);
        }
    }

    /**
     * Finds the FamCam row's views once per holder; the checkbox id comes from a different R class
     * than the other ids.
     */
    public static class FamCamPlanViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout planCheckedLayout;
        ConstraintLayout famCamLayout;
        AppCompatCheckBox checkBox;
        TextView planName;
        TextView price;
        public FamCamPlanViewHolder(View itemView) {
            super(itemView);
            planCheckedLayout = itemView.findViewById(R.id.layout_plan_selected);
            famCamLayout = itemView.findViewById(R.id.layout_plan);
            checkBox = itemView.findViewById(com.jalbebex.R.id.checkbox);
            planName = itemView.findViewById(R.id.tv_plan_name);
            price = itemView.findViewById(R.id.tv_price);
        }
    }

    /**
     * Acts only when a different row is tapped. It stores the position, rebinds every row so only
     * the new row shows the check, then passes the duration in months (1 or 12) to the listener.
     * Tapping the already checked row does nothing.
     */
    public void itemSelected(int position, int duration){
        if(checkedPosition!=position){
            checkedPosition=position;
            notifyDataSetChanged();
            clickListener.onPlanDurationSelected(duration);
        }

    }

    /**
     * Sets the checked position without rebinding or calling the listener, so callers must notify
     * the adapter themselves if rows are already shown.
     */
    public void itemSelected(int position){
        checkedPosition=position;
    }

    public int getItemSelected(){
        return checkedPosition;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 2 for a null list or an out-of-range position, which onCreateViewHolder treats
        // as the FamCam layout.
        if(productDetailsList!=null && productDetailsList.size()>position){
            return productDetailsList.get(position).getViewType();
        }
        return 2;
    }

    public void setOfferSelected(boolean b) {
        isOfferSelected=b;
    }

    /**
     * Re-arms the one-time seed, so the next bind of the FamCam row with position 1 checked takes
     * isOfferSelected again.
     */
    public void setFirstTime(){
        isFirstTime=true;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public void setFamCamOfferPrice(String offerPrice) {
        this.famCamOfferPrice = offerPrice;
    }
}

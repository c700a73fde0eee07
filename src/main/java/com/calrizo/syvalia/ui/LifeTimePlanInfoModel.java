/*
 * Groups a list of plan entries with a display flag, a plan selector string and a validity string,
 * all bound to JSON keys through Gson annotations.
 */
package com.calrizo.syvalia.ui;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LifeTimePlanInfoModel {

    /**
     * The JSON key uses a lowercase l, unlike the field name, so payloads must match the
     * annotation's spelling.
     */
    @SerializedName("showOnlylifetimeplan")
    private boolean showOnlyLifeTimePlan;

    @SerializedName("plandetail")
    private List<LifeTimePlanDetailsModel> planDetail;

    @SerializedName("whichPlan")
    private String whichPlan;

    @SerializedName("validity")
    private String validity;


    /**
     * Arguments come in a different order from the fields: flag, whichPlan, validity, then the
     * list.
     */
    public LifeTimePlanInfoModel(boolean showOnlyLifeTimePlan, String whichPlan, String validity, List<LifeTimePlanDetailsModel> planDetail) {
        this.planDetail = planDetail;
        this.showOnlyLifeTimePlan = showOnlyLifeTimePlan;
        this.whichPlan = whichPlan;
        this.validity=validity;
    }

    public boolean isShowOnlyLifeTimePlan() {
        return showOnlyLifeTimePlan;
    }

    /**
     * Returns the stored list itself, so edits through it change this model.
     */
    public List<LifeTimePlanDetailsModel> getPlanDetail() {
        return planDetail;
    }

    public void setShowOnlyLifeTimePlan(boolean showOnlyLifeTimePlan) {
        this.showOnlyLifeTimePlan = showOnlyLifeTimePlan;
    }

    public void setPlanDetail(List<LifeTimePlanDetailsModel> planDetail) {
        this.planDetail = planDetail;
    }

    public String getWhichPlan() {
        return whichPlan;
    }

    public void setWhichPlan(String whichPlan) {
        this.whichPlan = whichPlan;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }
}

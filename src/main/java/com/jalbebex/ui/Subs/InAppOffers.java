/*
 * Holds the in-app offer settings that Gson fills from a JSON object, mapping each snake_case key
 * onto a field through its SerializedName annotation. Flags switch the monthly, yearly and
 * monthly-upgrade offers on. Strings carry the free-trial tag and the discount event's title and
 * description. Each offer kind also has a list of PlanTags, each pairing a plan name with the tag
 * shown for it. Every method only reads or writes one field.
 */
package com.jalbebex.ui.Subs;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InAppOffers {

    /**
     * Boolean wrapper rather than primitive, so when the key is missing from the JSON, Gson leaves
     * it null; callers unboxing the getter's result must handle null.
     */
    @SerializedName("monthly_plan_offer_enabled")
    private Boolean monthlyOfferEnabled;
    @SerializedName("yearly_plan_offer_enabled")
    private Boolean yearlyOfferEnabled;
    @SerializedName("free_trial_tag")
    private String freeTrialTag;
    @SerializedName("discount_event_title")
    private String discountEventName;
    @SerializedName("discount_event_description")
    private String discountEventMessage;
    @SerializedName("monthly_plan_offer_tag")
    private List<PlanTags> monthlyPlanOfferTag;
    @SerializedName("yearly_plan_offer_tag")
    private List<PlanTags> yearlyPlanOfferTag;
    @SerializedName("monthly_upgrade_offer_tag")
    private List<PlanTags> monthlyUpgradeOfferTag;
    @SerializedName("monthly_upgrade_offer_enabled")
    private Boolean monthlyUpgradeOfferEnabled;
    public Boolean getMonthlyOfferEnabled() {
        return monthlyOfferEnabled;
    }

    /**
     * Takes a primitive, so this setter stores only true or false; a null flag comes only from the
     * field's default or from deserialization.
     */
    public void setMonthlyOfferEnabled(boolean monthlyOfferEnabled) {
        this.monthlyOfferEnabled = monthlyOfferEnabled;
    }

    public Boolean getYearlyOfferEnabled() {
        return yearlyOfferEnabled;
    }

    public void setYearlyOfferEnabled(boolean yearlyOfferEnabled) {
        this.yearlyOfferEnabled = yearlyOfferEnabled;
    }

    public String getFreeTrialTag() {
        return freeTrialTag;
    }

    public void setFreeTrialTag(String freeTrialTag) {
        this.freeTrialTag = freeTrialTag;
    }

    public String getDiscountEventName() {
        return discountEventName;
    }

    public void setDiscountEventName(String discountEventName) {
        this.discountEventName = discountEventName;
    }

    public String getDiscountEventMessage() {
        return discountEventMessage;
    }

    public void setDiscountEventMessage(String discountEventMessage) {
        this.discountEventMessage = discountEventMessage;
    }

    public Boolean getMonthlyUpgradeOfferEnabled() {
        return monthlyUpgradeOfferEnabled;
    }

    public List<PlanTags> getMonthlyPlanOfferTag() {
        return monthlyPlanOfferTag;
    }

    public void setMonthlyPlanOfferTag(List<PlanTags> monthlyPlanOfferTag) {
        this.monthlyPlanOfferTag = monthlyPlanOfferTag;
    }

    public List<PlanTags> getYearlyPlanOfferTag() {
        return yearlyPlanOfferTag;
    }

    public void setYearlyPlanOfferTag(List<PlanTags> yearlyPlanOfferTag) {
        this.yearlyPlanOfferTag = yearlyPlanOfferTag;
    }

    public List<PlanTags> getMonthlyUpgradeOfferTag() {
        return monthlyUpgradeOfferTag;
    }

    public void setMonthlyUpgradeOfferTag(List<PlanTags> monthlyUpgradeOfferTag) {
        this.monthlyUpgradeOfferTag = monthlyUpgradeOfferTag;
    }

    /**
     * Unlike the other flag setters, this one takes the wrapper type, so passing null returns the
     * flag to the unset state that a missing key produces.
     */
    public void setMonthlyUpgradeOfferEnabled(Boolean enabled) {
        monthlyUpgradeOfferEnabled=enabled;
    }

    /**
     * One entry of an offer tag list, read from the plan_name and offer_tag keys of a JSON object;
     * either string is null when its key is absent.
     */
    public static class PlanTags{
        @SerializedName("plan_name")
        private String planName;
        @SerializedName("offer_tag")
        private String offerTag;

        public String getPlanName() {
            return planName;
        }

        public void setPlanName(String planName) {
            this.planName = planName;
        }

        public String getOfferTag() {
            return offerTag;
        }

        public void setOfferTag(String offerTag) {
            this.offerTag = offerTag;
        }
    }
}

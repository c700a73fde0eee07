/*
 * Maps the JSON body of a subscription-plan listing onto Java objects through Gson's
 * SerializedName keys: the top-level data array becomes Subscription entries, and each entry nests
 * arrays of SubPlanParameter and SubPlanEntitlements. Callers get the list from
 * getSubscriptionList and walk down through the getters. Timestamps stay as raw strings until a
 * getter passes them to the inherited getLocaleTime helper. The three nested types are inner
 * classes of this response, which is how their date getters reach that helper.
 */
package com.jalbebex.framework.service.cloudclient.subscription.pojo.response;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

import java.util.Date;

public class SubscriptionPlanResponse extends HubbleResponse {

    /**
     * Filled from the JSON key data, and null if the body has no such key, so callers must check
     * it before iterating.
     */
    @SerializedName("data")
    private Subscription[] mSubscriptionList;

    public Subscription[] getSubscriptionList() {
        return mSubscriptionList;
    }

    /**
     * One plan as sent by the server. Renaming a Java field is harmless, but changing a
     * SerializedName string breaks the mapping to its JSON key.
     */
    public class Subscription {

        //General section
        @SerializedName("id")
        private String mSubID;

        @SerializedName("plan_id")
        private String mSubPlanID;

        /**
         * Holds the raw int under price_cents, and nothing here converts it using currency_unit. A
         * missing key reads as 0, which cannot be told apart from a 0 that was sent.
         */
        @SerializedName("price_cents")
        private int mSubPlanPriceCents;

        @SerializedName("currency_unit")
        private String mSubPlanPriceUnit;

        /**
         * This is also a primitive int, so an absent renewal_period_month reads as 0.
         */
        @SerializedName("renewal_period_month")
        private int mSubRenewalPeriodMonth;

        /**
         * Unlike its neighbours this array is package-private, so code in this package can reach
         * it directly as well as through the getter.
         */
        @SerializedName("plan_parameters")
        SubPlanParameter[] mSubPlanParas;

        @SerializedName("plan_entitlements")
        SubPlanEntitlements[] mSubPlanEntitlements;

        @SerializedName("plan_type")
        private String mSubPlanType;

        @SerializedName("google_plan_id")
        private String mGoogleInAppPlanId;

        @SerializedName("label")
        private String mPlanLabel;

        //Plan creation section
        @SerializedName("created_at")
        private String mSubCreatedAt;

        @SerializedName("updated_at")
        private String mSubUpdatedAt;

        public String getSubPlanID() {
            return mSubPlanID;
        }

        public String getSubID() {
            return mSubID;
        }

        public int getSubPlanPriceCents() {
            return mSubPlanPriceCents;
        }

        public String getSubPlanPriceUnit() {
            return mSubPlanPriceUnit;
        }

        public int getSubRenewalPeriodMonth() {
            return mSubRenewalPeriodMonth;
        }

        public SubPlanParameter[] getSubPlanParas() {
            return mSubPlanParas;
        }

        /**
         * The stored created_at string is converted only when this is called, through
         * getLocaleTime from HubbleResponse, and the updated_at getter below works the same way.
         */
        public Date getSubCreatedAt() {return getLocaleTime(mSubCreatedAt);}

        public Date getSubUpdatedAt() {
            return  getLocaleTime(mSubUpdatedAt);
        }


        /**
         * Returns the array itself rather than a copy, so changes made through it or through the
         * setter below are seen by every holder of this Subscription.
         */
        public SubPlanEntitlements[] getmSubPlanEntitlements() {
            return mSubPlanEntitlements;
        }

        public void setmSubPlanEntitlements(SubPlanEntitlements[] mSubPlanEntitlements) {
            this.mSubPlanEntitlements = mSubPlanEntitlements;
        }

        public String getSubPlanType() {
            return mSubPlanType;
        }

        public void setmSubPlanType(String planType) {
            this.mSubPlanType = planType;
        }

        public String getmGoogleInAppPlanId() {
            return mGoogleInAppPlanId;
        }

        public void setmGoogleInAppPlanId(String mGoogleInAppPlanId) {
            this.mGoogleInAppPlanId = mGoogleInAppPlanId;
        }

        public String getPlanLabel() {
            return mPlanLabel;
        }

        public void setPlanLabel(String mPlanLabel) {
            this.mPlanLabel = mPlanLabel;
        }
    }

    /**
     * One named parameter of a plan, with its value kept as a string. Unlike in Subscription, id
     * maps to an int here, so Gson needs a number under that key and fails on a non-numeric
     * string.
     */
    public class SubPlanParameter {

        @SerializedName("id")
        private int mSubPlanParamID;

        @SerializedName("parameter")
        private String mSubPlanParamName;

        @SerializedName("value")
        private String mSubPlanParamValue;

        @SerializedName("created_at")
        private String mSubPlanParamCreatedAt;

        @SerializedName("updated_at")
        private String mSubPlanParamUpdatedAt;

        public int getSubPlanParamID() {return mSubPlanParamID;}

        public String getSubPlanParamName() {
            return mSubPlanParamName;
        }

        public String getSubPlanParamValue() {
            return mSubPlanParamValue;
        }

        public Date getSubPlanParamCreatedAt() {
            return getLocaleTime(mSubPlanParamCreatedAt);
        }

        public Date getSubPlanParamUpdatedAt() {
            return getLocaleTime(mSubPlanParamUpdatedAt);
        }

    }

    /**
     * A per-plan entitlement whose JSON keys are camelCase, such as subscriptionPlanId and
     * isShowCapability, unlike the snake_case keys above, so edits must match the server's
     * spelling.
     */
    public class SubPlanEntitlements {

        @SerializedName("id")
        private String mSubPlanEntlID;

        @SerializedName("subscriptionPlanId")
        private String mSubPlanEntlPlanId;

        @SerializedName("capability")
        private String mSubPlanEntlCapability;

        /**
         * A missing limitation reads as 0, and isShowCapability below likewise defaults to false.
         */
        @SerializedName("limitation")
        private int mSubPlanEntlLimitation;

        @SerializedName("unit")
        private String mSubPlanEntlUnit;

        @SerializedName("isShowCapability")
        private boolean mSubPlanEntlShowCapability;

        public String getmSubPlanEntlID() {
            return mSubPlanEntlID;
        }

        public void setmSubPlanEntlID(String mSubPlanEntlID) {
            this.mSubPlanEntlID = mSubPlanEntlID;
        }

        public String getmSubPlanEntlPlanId() {
            return mSubPlanEntlPlanId;
        }

        public void setmSubPlanEntlPlanId(String mSubPlanEntlPlanId) {
            this.mSubPlanEntlPlanId = mSubPlanEntlPlanId;
        }

        public String getmSubPlanEntlCapability() {
            return mSubPlanEntlCapability;
        }

        public void setmSubPlanEntlCapability(String mSubPlanEntlCapability) {
            this.mSubPlanEntlCapability = mSubPlanEntlCapability;
        }

        public int getmSubPlanEntlLimitation() {
            return mSubPlanEntlLimitation;
        }

        public void setmSubPlanEntlLimitation(int mSubPlanEntlLimitation) {
            this.mSubPlanEntlLimitation = mSubPlanEntlLimitation;
        }

        public String getmSubPlanEntlUnit() {
            return mSubPlanEntlUnit;
        }

        public void setmSubPlanEntlUnit(String mSubPlanEntlUnit) {
            this.mSubPlanEntlUnit = mSubPlanEntlUnit;
        }

        public boolean ismSubPlanEntlShowCapability() {
            return mSubPlanEntlShowCapability;
        }

        public void setmSubPlanEntlShowCapability(boolean mSubPlanEntlShowCapability) {
            this.mSubPlanEntlShowCapability = mSubPlanEntlShowCapability;
        }
    }
}

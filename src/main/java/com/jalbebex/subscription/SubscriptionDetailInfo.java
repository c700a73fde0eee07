/*
 * Persists one subscription plan as a row of the subscription_plan_info table through
 * ActiveAndroid. The response constructor copies the plan's scalar fields and walks its
 * entitlements once. That walk derives flat columns for video analytics, cloud storage days, max
 * devices and smart zone, and the constructor then stores the full entitlement and parameter lists
 * as JSON strings. The list getters parse that JSON again on each call. Derived fields keep their
 * defaults of 0 or false when the matching entitlement is absent.
 */
package com.jalbebex.subscription;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalbebex.framework.service.cloudclient.subscription.pojo.response.SubscriptionPlanResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@Table(name = "subscription_plan_info")
public class SubscriptionDetailInfo extends Model {
    /**
     * The column is unique with REPLACE on conflict: saving a plan whose plan_id already exists in
     * the table replaces that row instead of failing.
     */
    @Column(name = "plan_id", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    private String mPlanId;

    @Column(name = "renewal_period_month")
    private int mRenewalPeriodMonth;

    @Column(name = "plan_type")
    private String mPlanType;

    /**
     * Holds the JSON text of the entitlement list and is written only through setPlanEntitlement.
     * No getter hands out the raw string.
     */
    @Column(name = "plan_entitlements")
    private String mPlanEntitlement;

    @Column(name = "plan_parameters")
    private String mPlanParameter;

    @Column(name = "max_devices")
    private int mMaxDevices = 0;

    @Column(name = "cloud_storage")
    private int mCloudStorage = 0;

    @Column(name = "video_analytics")
    private boolean mIsVideoAnalytics = false;

    @Column(name = "smart_zone")
    private boolean mIsSmartZone = false;

    @Column(name = "google_plan_id")
    private String mGoogleInAppPlanId;

    @Column(name = "price_cents")
    private int mPriceCents;

    @Column(name = "label")
    private String mPlanLabel;

    public SubscriptionDetailInfo(){}

    public SubscriptionDetailInfo(SubscriptionPlanResponse.Subscription subscription) {
        mPlanId = subscription.getSubPlanID();
        mRenewalPeriodMonth = subscription.getSubRenewalPeriodMonth();
        mPlanType = subscription.getSubPlanType();
        mGoogleInAppPlanId = subscription.getmGoogleInAppPlanId();
        mPriceCents = subscription.getSubPlanPriceCents();
        mPlanLabel = subscription.getPlanLabel();

        // Every entitlement ends up in this list, including capabilities not matched below. If one
        // capability occurs twice, the later entry's values overwrite the derived field.
        List<PlanEntitlement> entitlementsList = new ArrayList<>();
        SubscriptionPlanResponse.SubPlanEntitlements[] entitlements = subscription.getmSubPlanEntitlements();
        if(entitlements!=null && entitlements.length>0){
            for(SubscriptionPlanResponse.SubPlanEntitlements entitlement : entitlements) {
                PlanEntitlement planEntitlement = new PlanEntitlement(entitlement);
                // Capability names match regardless of case, so video_analytics counts the same as
                // VIDEO_ANALYTICS.
                if(planEntitlement.getSubPlanEntlCapability().equalsIgnoreCase("VIDEO_ANALYTICS")) {
                    mIsVideoAnalytics = planEntitlement.isSubPlanEntlShowCapability();
                } else if(planEntitlement.getSubPlanEntlCapability().equalsIgnoreCase("CLOUD_STORAGE")) {
                    Integer storage = planEntitlement.getSubPlanEntlLimitation();
                    String unit = planEntitlement.getSubPlanEntlUnit();
                    // Storage is kept in days
                    if(unit.equalsIgnoreCase("WEEK")) {
                        // A week counts as 7 days and a month as a flat 30, so a limit of 2 with
                        // unit MONTH stores 60. Any other unit is taken as days already.
                        mCloudStorage = storage*7;
                    } else if(unit.equalsIgnoreCase("MONTH")) {
                        mCloudStorage = storage * 30;
                    } else {
                        mCloudStorage = storage;
                    }
                } else if(planEntitlement.getSubPlanEntlCapability().equalsIgnoreCase("MAX_DEVICES")) {
                    // A MAX_DEVICES entitlement whose show flag is false yields 0 rather than its
                    // limit, so a limit of 5 with the flag false stores 0.
                    if(planEntitlement.isSubPlanEntlShowCapability())
                        mMaxDevices = planEntitlement.getSubPlanEntlLimitation();
                    else
                        mMaxDevices = 0;
                } else if(planEntitlement.getSubPlanEntlCapability().equalsIgnoreCase("SMART_ZONE")) {
                    mIsSmartZone = planEntitlement.isSubPlanEntlShowCapability();
                }
                entitlementsList.add(planEntitlement);
            }
        }
        // This runs even when the response had no entitlements, so the column holds an empty JSON
        // array rather than null.
        setPlanEntitlement(entitlementsList);

        List<PlanParameter> parameterList = new ArrayList<>();
        SubscriptionPlanResponse.SubPlanParameter[] parameters = subscription.getSubPlanParas();
        // A null parameter array leaves the list empty, so the column still gets an empty JSON
        // array.
        if (parameters != null) {
            for (SubscriptionPlanResponse.SubPlanParameter parameter : parameters) {
                parameterList.add(new PlanParameter(parameter.getSubPlanParamName(), parameter.getSubPlanParamValue()));
            }
        }
        setPlanParameter(parameterList);
    }

    public String getPlanId() {
        return mPlanId;
    }

    public void setPlanId(String planId) {
        mPlanId = planId;
    }

    public int getRenewalPeriodMonth() {
        return mRenewalPeriodMonth;
    }

    public void setRenewalPeriodMonth(int renewalPeriodMonth) {
        mRenewalPeriodMonth = renewalPeriodMonth;
    }

    public String getPlanType() {
        return mPlanType;
    }

    public void setmPlanType(String planType) {
        mPlanType = planType;
    }

    /**
     * Parses the column on each call and returns a new list, so edits to that list are kept only
     * after passing it back to setPlanEntitlement. When the column was never set, Gson returns
     * null for the null string.
     */
    public List<PlanEntitlement> getPlanEntitlement() {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass carries the generic element type, so Gson builds
        // PlanEntitlement objects instead of generic maps.
        Type planEntityType = new TypeToken<List<PlanEntitlement>>() {
        }.getType();
        return gson.fromJson(mPlanEntitlement, planEntityType);
    }

    public void setPlanEntitlement(List<PlanEntitlement> planEntitlementList) {
        Gson gson = new Gson();
        Type planEntityType = new TypeToken<List<PlanEntitlement>>() {
        }.getType();
        mPlanEntitlement = gson.toJson(planEntitlementList, planEntityType);
    }

    public List<PlanParameter> getPlanParameter() {
        Gson gson = new Gson();
        Type planParaType = new TypeToken<List<PlanParameter>>() {
        }.getType();
        return gson.fromJson(mPlanParameter, planParaType);
    }

    /**
     * Replaces the whole stored parameter JSON. The change reaches the database only when the
     * model is saved.
     */
    public void setPlanParameter(List<PlanParameter> planParameterList) {
        Gson gson = new Gson();
        Type planParaType = new TypeToken<List<PlanParameter>>() {
        }.getType();
        mPlanParameter = gson.toJson(planParameterList, planParaType);
    }

    public int getMaxDevices() {
        return mMaxDevices;
    }

    public void setMaxDevices(int maxDevices) {
        mMaxDevices = maxDevices;
    }

    /**
     * The value is in days, as derived in the constructor, not in the entitlement's original unit.
     */
    public int getCloudStorageDays() {
        return mCloudStorage;
    }

    public void setCloudStorageDays(int cloudStorageDays) {
        mCloudStorage = cloudStorageDays;
    }

    public boolean isVideoAnalytics() {
        return mIsVideoAnalytics;
    }

    public void setVideoAnalytics(boolean videoAnalytics) {
        mIsVideoAnalytics = videoAnalytics;
    }

    public boolean isSmartZone() {
        return mIsSmartZone;
    }

    public void setSmartZone(boolean smartZone) {
        mIsSmartZone = smartZone;
    }

    public String getmGoogleInAppPlanId() {
        return mGoogleInAppPlanId;
    }

    public void setmGooglePlanId(String mGoogleInAppPlanId) {
        this.mGoogleInAppPlanId = mGoogleInAppPlanId;
    }

    public int getmPriceCents() {
        return mPriceCents;
    }

    public void setmPriceCents(int mPriceCents) {
        this.mPriceCents = mPriceCents;
    }

    public String getPlanLabel() {
        return mPlanLabel;
    }

    public void setmPlanLabel(String mPlanLabel) {
        this.mPlanLabel = mPlanLabel;
    }
}

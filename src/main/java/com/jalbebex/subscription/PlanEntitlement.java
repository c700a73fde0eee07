/*
 * Holds one entitlement of a subscription plan: a capability name, a numeric limit with its unit,
 * and a flag for whether the capability is shown. It can be built empty, built from explicit
 * values, or filled by copying each field out of a cloud response entry. Every field stays mutable
 * through its getter and setter. SubscriptionDetailInfo creates these from the response and reads
 * them to fill its own columns. It then stores the whole list as JSON.
 */
package com.jalbebex.subscription;

import com.jalbebex.framework.service.cloudclient.subscription.pojo.response.SubscriptionPlanResponse;

public class PlanEntitlement {
    /**
     * Gson writes and reads these fields under their own names. Renaming any of them changes the
     * JSON kept in the plan_entitlements column, and values already stored under the old name
     * would no longer load into the field.
     */
    private String mSubPlanEntlID;
    private String mSubPlanEntlPlanId;
    private String mSubPlanEntlCapability;
    /**
     * This is a numeric limit whose meaning depends on the capability and on mSubPlanEntlUnit. For
     * CLOUD_STORAGE with unit WEEK, a value of 2 becomes 14 days in SubscriptionDetailInfo.
     */
    private int mSubPlanEntlLimitation;
    private String mSubPlanEntlUnit;
    private boolean mSubPlanEntlShowCapability;

    public PlanEntitlement() {}
    public PlanEntitlement(String subPlanEntlID, String subPlanEntlPlanId, String subPlanEntlCapability, int subPlanEntlLimitation, String subPlanEntlUnit, boolean subPlanEntlShowCapability) {
        mSubPlanEntlID = subPlanEntlID;
        mSubPlanEntlPlanId = subPlanEntlPlanId;
        mSubPlanEntlCapability = subPlanEntlCapability;
        mSubPlanEntlLimitation = subPlanEntlLimitation;
        mSubPlanEntlUnit = subPlanEntlUnit;
        mSubPlanEntlShowCapability = subPlanEntlShowCapability;
    }

    /**
     * Copies the response entry field by field, so later changes to the response object do not
     * reach this instance.
     */
    public PlanEntitlement(SubscriptionPlanResponse.SubPlanEntitlements planEntitlements) {
        mSubPlanEntlID = planEntitlements.getmSubPlanEntlID();
        mSubPlanEntlPlanId = planEntitlements.getmSubPlanEntlPlanId();
        mSubPlanEntlCapability = planEntitlements.getmSubPlanEntlCapability();
        mSubPlanEntlLimitation = planEntitlements.getmSubPlanEntlLimitation();
        mSubPlanEntlUnit = planEntitlements.getmSubPlanEntlUnit();
        mSubPlanEntlShowCapability = planEntitlements.ismSubPlanEntlShowCapability();
    }

    public String getSubPlanEntlID() {
        return mSubPlanEntlID;
    }

    public void setSubPlanEntlID(String subPlanEntlID) {
        mSubPlanEntlID = subPlanEntlID;
    }

    public String getSubPlanEntlPlanId() {
        return mSubPlanEntlPlanId;
    }

    public void setSubPlanEntlPlanId(String subPlanEntlPlanId) {
        mSubPlanEntlPlanId = subPlanEntlPlanId;
    }

    public String getSubPlanEntlCapability() {
        return mSubPlanEntlCapability;
    }

    public void setSubPlanEntlCapability(String subPlanEntlCapability) {
        mSubPlanEntlCapability = subPlanEntlCapability;
    }

    public int getSubPlanEntlLimitation() {
        return mSubPlanEntlLimitation;
    }

    public void setSubPlanEntlLimitation(int subPlanEntlLimitation) {
        mSubPlanEntlLimitation = subPlanEntlLimitation;
    }

    public String getSubPlanEntlUnit() {
        return mSubPlanEntlUnit;
    }

    public void setSubPlanEntlUnit(String subPlanEntlUnit) {
        mSubPlanEntlUnit = subPlanEntlUnit;
    }

    public boolean isSubPlanEntlShowCapability() {
        return mSubPlanEntlShowCapability;
    }

    public void setSubPlanEntlShowCapability(boolean subPlanEntlShowCapability) {
        mSubPlanEntlShowCapability = subPlanEntlShowCapability;
    }
}

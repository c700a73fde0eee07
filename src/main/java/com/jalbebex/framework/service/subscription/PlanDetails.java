package com.jalbebex.framework.service.subscription;

/**
 * The plan a card purchase is for: the user's auth key, the plan id, an optional coupon and the
 * currency unit.
 */
public class PlanDetails {
    private final String mAuthKey;
    private final String mPlanID;
    private String mCoupon;
    private String mCurrencyUnit;

    public PlanDetails(String authKey, String planID) {
        mAuthKey = authKey;
        mPlanID = planID;
    }

    public String getAuthKey() {
        return mAuthKey;
    }

    public String getPlanID() {
        return mPlanID;
    }

    public String getCoupon() {
        return mCoupon;
    }

    public void setCoupon(String coupon) {
        mCoupon = coupon;
    }

    public String getCurrencyUnit() {
        return mCurrencyUnit;
    }

    public void setCurrencyUnit(String currencyUnit) {
        mCurrencyUnit = currencyUnit;
    }
}

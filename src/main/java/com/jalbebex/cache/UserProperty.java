/*
 * Keeps one in-memory, process-wide record of the user's subscription state: the current plan
 * name, the expiry flag, cached subscription plan lists, offers, the free-trial device and per-key
 * notification flags. Callers get the single instance through getInstance and read or write each
 * value through its getter and setter. Plan lookups scan the in-memory SubscriptionDetailInfo list
 * first and, when it is empty or (for single-item lookups) holds no match, run an ActiveAndroid
 * Select against the stored SubscriptionDetailInfo table. setUserPlan reports plan changes to
 * CRMEventManager and marks the plan as configured. Cry add-on state is read from the first cached
 * device that carries add-on details.
 */
package com.jalbebex.cache;

import base.hubble.database.CryAddOnDetails;
import base.hubble.database.UserPlan;
import base.hubble.subscriptions.UserSubscriptionPlanMigrationInfo;

import com.activeandroid.query.Select;
import com.jalbebex.analytics.CRMEventManager;
import com.jalbebex.devcomm.Device;
import com.jalbebex.devcomm.DeviceSingleton;
import com.jalbebex.subscription.SubscriptionDetailInfo;
import com.jalbebex.ui.Subs.FamCamPricesData;
import com.jalbebex.ui.Subs.InAppOffers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Singleton class holding the user's plan and subscription properties.
 */
public class UserProperty {
    private boolean isBabyCamera = false;
    private static UserProperty mInstance;
    /**
     * Uses "noPlan" to mean no paid plan; reset() sets it to null, and every reader treats null
     * the same as "noPlan".
     */
    private String mUserPlan = "noPlan";
    private boolean isPlanExpire = false;
    private boolean isNorleRaEnabled = true;
    private boolean isBabyContentEnabled = true;
    private int mPromoDiscardVersion = 0;
    /**
     * Set by every setUserPlan call and not cleared by reset(), so isUserPlanConfigure stays true
     * once any plan has been set.
     */
    private boolean isPlanSet = false;
    private List<UserPlan> mUserPlanList = null;
    private List<SubscriptionDetailInfo> mSubscriptionDetailInfoList = null;
    private List<SubscriptionDetailInfo> mMonthlySubscriptionDetailInfoList = null;
    private List<SubscriptionDetailInfo> mYearlySubscriptionDetailInfoList = null;
    private boolean isAppForeground = false;
    private String mSubscriptionSource;
    private boolean isFetchGoogleFTPlans;
    private boolean isFreeTrialActive;
    private String mPaymentState;
    private List<UserSubscriptionPlanMigrationInfo.UsersSubscriptionPlanInfo> mPlanMigrationInfo;
    private boolean isFreeTrailPresent;
    private Device mFreeTrialDevice;
    private InAppOffers mInAppOffers;
    private List<FamCamPricesData> famCamPricesDataList;
    private boolean isFamCamOfferAvailable;
    private boolean isLifeTimePlanPresent = false;
    /**
     * Maps a worker request key to a show-notification flag; a key that was never stored reads as
     * false in getCurrentNotificationStatus.
     */
    private HashMap<String, Boolean> notificationWorkerTimerIsCanceled = new HashMap<>();

    private UserProperty() {
    }

    public boolean isBabyCamera() {
        return isBabyCamera;
    }

    public void setBabyCamera(boolean cameraTypeBaby) {
        isBabyCamera = cameraTypeBaby;
    }

    /**
     * Synchronized so that two threads making the first call at the same time cannot each create
     * an instance; the first call creates it and later calls return the same object.
     */
    public synchronized static UserProperty getInstance() {
        if (mInstance == null)
            mInstance = new UserProperty();
        return mInstance;
    }

    public String getUserPlan() {
        if (mUserPlan == null)
            return "noPlan";

        return mUserPlan;
    }

    /**
     * Maps null or "noPlan" in any letter case to "freemium" for CRM; for example "NOPLAN" gives
     * "freemium" and "premium" is returned unchanged.
     */
    public String getCRMUserPlan() {
        if (mUserPlan != null && mUserPlan.compareToIgnoreCase("noPlan") != 0)
            return mUserPlan;
        else
            return "freemium".toLowerCase(Locale.ENGLISH);
    }

    public void setUserPlan(String userPlan) {
        // A real plan sends a CRM update only when it differs, ignoring case, from the stored one;
        // for example stored "basic" and new "Basic" send nothing, but "Basic" is still stored.
        if (userPlan != null && userPlan.compareToIgnoreCase("noPlan") != 0) {
            if (mUserPlan == null || mUserPlan.compareToIgnoreCase(userPlan) != 0)
                CRMEventManager.getInstance().updateUserPlan(userPlan, true);

            this.mUserPlan = userPlan;
        } else {
            // For a null or "noPlan" input, CRM hears "freemium" unless the stored plan is already
            // "noPlan"; after reset() the stored plan is null, so this always sends.
            if (mUserPlan == null || mUserPlan.compareToIgnoreCase("noPlan") != 0)
                CRMEventManager.getInstance().updateUserPlan("freemium".toLowerCase(Locale.ENGLISH), false);
            mUserPlan = "noPlan";
        }
        // Set in both branches, so clearing the plan still counts as configuring it.
        isPlanSet = true;
    }

    public boolean isPlanExpire() {
        return isPlanExpire;
    }

    public void setPlanExpire(boolean planExpire) {
        isPlanExpire = planExpire;
    }

    /**
     * Clears only the plan name and expiry flag; cached lists, offers and isPlanSet are left as
     * they were.
     */
    public void reset() {
        mUserPlan = null;
        isPlanExpire = false;
    }

    public boolean isNorleRaEnabled() {
        return isNorleRaEnabled;
    }

    public void setNorleRaEnabled(boolean norleRaEnabled) {
        isNorleRaEnabled = norleRaEnabled;
    }

    public boolean isBabyContentEnabled() {
        return isBabyContentEnabled;
    }

    public void setBabyContentEnabled(boolean babyContentEnabled) {
        isBabyContentEnabled = babyContentEnabled;
    }

    public int getPromoDiscardVersion() {
        return mPromoDiscardVersion;
    }

    public void setPromoDiscardVersion(int promoDiscardVersion) {
        this.mPromoDiscardVersion = promoDiscardVersion;
    }

    public boolean isAppForeground() {
        return isAppForeground;
    }

    public void setAppForeground(boolean appForeground) {
        isAppForeground = appForeground;
    }

    public List<UserPlan> getUserPlanList() {
        return mUserPlanList;
    }

    public void setUserPlanList(List<UserPlan> mUserPlanList) {
        // The field stays null until the first call; after any call, even with null input,
        // getUserPlanList returns a non-null list, possibly empty.
        if (this.mUserPlanList == null)
            this.mUserPlanList = new ArrayList<>();

        this.mUserPlanList.clear();

        // Elements are copied into the owned list, so later changes to the caller's list do not
        // reach the cache.
        if (mUserPlanList != null && mUserPlanList.size() > 0)
            this.mUserPlanList.addAll(mUserPlanList);
    }

    public boolean isUserPlanConfigure() {
        return isPlanSet;
    }

    public List<SubscriptionDetailInfo> getSubscriptionDetailInfoList() {
        return mSubscriptionDetailInfoList;
    }

    public void setSubscriptionDetailInfoList(List<SubscriptionDetailInfo> subscriptionDetailInfoList) {
        // Same pattern as setUserPlanList: the list is created once, cleared, and refilled from
        // the argument, so a null or empty argument leaves an empty cache.
        if (mSubscriptionDetailInfoList == null)
            mSubscriptionDetailInfoList = new ArrayList<>();

        mSubscriptionDetailInfoList.clear();

        if (subscriptionDetailInfoList != null && subscriptionDetailInfoList.size() > 0)
            mSubscriptionDetailInfoList.addAll(subscriptionDetailInfoList);
    }

    /**
     * This method using to get subscription plan details by selected plan id.
     *
     * @param PlanID :- Selected plan id.
     * @return :- if plan details get success then return plan details else return null.
     */
    public SubscriptionDetailInfo getSubscriptionPlanInfoByPlanId(String PlanID) {
        // Linear scan comparing plan ids without regard to case; the first match is returned. The
        // database query below runs when PlanID is null, the cache is empty or no cached entry
        // matches.
        if (PlanID != null && mSubscriptionDetailInfoList != null && mSubscriptionDetailInfoList.size() > 0) {
            for (int index = 0; index < mSubscriptionDetailInfoList.size(); index++) {
                if (mSubscriptionDetailInfoList.get(index).getPlanId().compareToIgnoreCase(PlanID) == 0)
                    return mSubscriptionDetailInfoList.get(index);
            }
        }
        // If we didn't get from class variable then find from DataBase.
        return new Select().from(SubscriptionDetailInfo.class).where("plan_id = ?", PlanID).executeSingle();
    }

    /**
     * This method using to get subscription plan details by selected plan type.
     *
     * @param PlanType :- Selected plan type.
     * @return :- if plan details get success then return plan details else return null.
     */
    public SubscriptionDetailInfo getSubscriptionPlanInfoByPlanType(String PlanType) {
        // As with the plan-id lookup, the first cached entry of the given type wins, so with
        // several plans of one type the order of the cached list decides the result.
        if (PlanType != null && mSubscriptionDetailInfoList != null && mSubscriptionDetailInfoList.size() > 0) {
            for (int index = 0; index < mSubscriptionDetailInfoList.size(); index++) {
                if (mSubscriptionDetailInfoList.get(index).getPlanType().compareToIgnoreCase(PlanType) == 0)
                    return mSubscriptionDetailInfoList.get(index);
            }
        }
        // If we didn't get from class variable then find from DataBase.
        return new Select().from(SubscriptionDetailInfo.class).where("plan_type = ?", PlanType).executeSingle();
    }

    /**
     * This method using to get List of subscription plan details by selected plan type.
     *
     * @param PlanType :- Selected plan type.
     * @return :- List of plan details.
     */
    public List<SubscriptionDetailInfo> getSubscriptionPlanInfoByPlanTypeList(String PlanType) {
        // Collects every cached entry of the type; when the cache is non-empty the result is
        // returned even if empty, and the database is queried only when PlanType is null or the
        // cache is empty.
        if (PlanType != null && mSubscriptionDetailInfoList != null && mSubscriptionDetailInfoList.size() > 0) {
            List<SubscriptionDetailInfo> getSubscriptionPlanList = new ArrayList<SubscriptionDetailInfo>();
            for (int index = 0; index < mSubscriptionDetailInfoList.size(); index++) {
                if (mSubscriptionDetailInfoList.get(index).getPlanType().compareToIgnoreCase(PlanType) == 0)
                    getSubscriptionPlanList.add(mSubscriptionDetailInfoList.get(index));
            }
            return getSubscriptionPlanList;
        }
        // If we didn't get from class variable then find from DataBase.
        return new Select().from(SubscriptionDetailInfo.class).where("plan_type = ?", PlanType).execute();
    }

    public SubscriptionDetailInfo getMonthlySubscriptionDetailsInfo(String planLabel) {
        // Unlike the other lookups, this one matches a case-sensitive substring of the label, so
        // "Monthly" matches a label such as "Premium Monthly"; the database fallback instead needs
        // an exact match on the label column.
        if (planLabel != null && mMonthlySubscriptionDetailInfoList != null && mMonthlySubscriptionDetailInfoList.size() > 0) {
            for (int index = 0; index < mMonthlySubscriptionDetailInfoList.size(); index++) {
                if (mMonthlySubscriptionDetailInfoList.get(index).getPlanLabel().contains(planLabel))
                    return mMonthlySubscriptionDetailInfoList.get(index);
            }
        }
        // If we didn't get from class variable then find from DataBase.
        return new Select().from(SubscriptionDetailInfo.class).where("label = ?", planLabel).executeSingle();
    }

    public List<SubscriptionDetailInfo> getmMonthlySubscriptionDetailInfoList() {
        // Fallback returns PAID rows with a one-month renewal period, sorted by price_cents
        // ascending, so the cheapest monthly plan comes first.
        if (mMonthlySubscriptionDetailInfoList != null && mMonthlySubscriptionDetailInfoList.size() > 0)
            return   mMonthlySubscriptionDetailInfoList;
        else
            return new Select().from(SubscriptionDetailInfo.class).where("plan_type = ?", "PAID").where("renewal_period_month = ?", 1).orderBy("price_cents ASC").execute();
    }

    /**
     * Same fallback as the monthly list but with a twelve-month renewal period.
     */
    public List<SubscriptionDetailInfo> getYearlySubscriptionDetailInfoList() {
        if (mYearlySubscriptionDetailInfoList != null && mYearlySubscriptionDetailInfoList.size() > 0)
            return   mYearlySubscriptionDetailInfoList;
        else
            return new Select().from(SubscriptionDetailInfo.class).where("plan_type = ?", "PAID").where("renewal_period_month = ?", 12).orderBy("price_cents ASC").execute();
    }

    @Override
    public String toString() {
        return "{ UserPlan:- " + mUserPlan + " , PlanStatus:- " + isPlanExpire + "}";
    }

    /**
     * This method using for find free plan is active or not.
     *
     * @return :- if free plan is active then it return true else return false.
     */
    public boolean isFreePlan() {
        // True for null or "noPlan" in any letter case, the same test that makes getCRMUserPlan
        // report "freemium".
        if (mUserPlan == null || mUserPlan.compareToIgnoreCase("noPlan") == 0)
            return true;
        else
            return false;
    }

    public boolean isFetchGoogleFTPlans() {
        return isFetchGoogleFTPlans;
    }

    public void setFetchGoogleFTPlans(boolean getGoogleFTPlans) {
        this.isFetchGoogleFTPlans = getGoogleFTPlans;
    }

    public boolean isFreeTrialActive() {
        return isFreeTrialActive;
    }

    public void setFreeTrialActive(boolean freeTrialActive) {
        this.isFreeTrialActive = freeTrialActive;
    }

    public String getSubscriptionSource() {
        return mSubscriptionSource;
    }

    public void setSubscriptionSource(String subscriptionSource) {
        this.mSubscriptionSource = subscriptionSource;
    }

    public String getPaymentState() {
        return mPaymentState;
    }

    public void setPaymentState(String paymentState) {
        this.mPaymentState = paymentState;
    }

    public List<UserSubscriptionPlanMigrationInfo.UsersSubscriptionPlanInfo> getPlanMigrationInfo() {
        return mPlanMigrationInfo;
    }

    public void setPlanMigrationInfo(List<UserSubscriptionPlanMigrationInfo.UsersSubscriptionPlanInfo> planMigrationInfo) {
        this.mPlanMigrationInfo = planMigrationInfo;
    }

    public Device getFreeTrialDevice() {
        return mFreeTrialDevice;
    }

    public void setFreeTrailPresent(boolean freeTrailPresent, Device freeTrialDevice) {
        // The flag and the device are always replaced together, so passing false with a null
        // device also clears the stored device.
        this.isFreeTrailPresent = freeTrailPresent;
        this.mFreeTrialDevice = freeTrialDevice;
    }

    public boolean isFreeTrailPresent() {
        return isFreeTrailPresent;
    }

    public InAppOffers getInAppOffers() {
        return mInAppOffers;
    }

    public void setInAppOffers(InAppOffers mInAppOffers) {
        this.mInAppOffers = mInAppOffers;
    }

    public List<FamCamPricesData> getFamCamPricesDataList() {
        return famCamPricesDataList;
    }

    public void setFamCamPricesDataList(List<FamCamPricesData> famCamPricesDataList) {
        this.famCamPricesDataList = famCamPricesDataList;
    }

    public boolean isFamCamOfferAvailable() {
        return isFamCamOfferAvailable;
    }

    public void setFamCamOfferAvailable(boolean famCamOfferAvailable) {
        isFamCamOfferAvailable = famCamOfferAvailable;
    }

    public boolean isLifeTimePlanPresent() {
        return isLifeTimePlanPresent;
    }

    public void setLifeTimePlanPresent(boolean lifeTimePlanPresent) {
        isLifeTimePlanPresent = lifeTimePlanPresent;
    }

    public boolean getCurrentNotificationStatus(String workerRequestInQueueKey) {
        // True only when the key is present and mapped to Boolean.TRUE; the null check keeps a
        // stored null from being unboxed in the last condition.
        return notificationWorkerTimerIsCanceled != null
                && notificationWorkerTimerIsCanceled.containsKey(workerRequestInQueueKey)
                && notificationWorkerTimerIsCanceled.get(workerRequestInQueueKey) != null &&
                notificationWorkerTimerIsCanceled.get(workerRequestInQueueKey);
    }

    public void setCurrentNotificationStatus(String workerRequestInQueueKey, boolean toShowNotification) {
        // A later call with the same key overwrites the earlier flag.
        notificationWorkerTimerIsCanceled.put(workerRequestInQueueKey, toShowNotification);
    }

    /** summary
     *   1. Looks through the cached devices for the first one that has cry add-on details
     *   2. returns those CryAddOnDetails, or null if no device has them
     * */
    public CryAddOnDetails getCryPlanDetails () {

        // Reads the device cache held by DeviceSingleton; the plan details come from the first
        // device in list order, so details on later devices are not used.
        List<Device> cacheList = DeviceSingleton.getInstance().getCacheDevices();
        if (cacheList != null && cacheList.size() > 0) {
            for (int position = 0; position < cacheList.size(); position++) {
                Device device = cacheList.get(position);
                // Each link from profile to attribute details to add-on details is checked for
                // null before the next is read; a device missing any link is skipped.
                if ( device.getProfile() != null
                        && device.getProfile().getDeviceAttributesDetails() != null
                        && device.getProfile().getDeviceAttributesDetails().getCryAddonDetails() != null) {
                    return device.getProfile().getDeviceAttributesDetails().getCryAddonDetails();
                }
            }
        }
        return null;
    }

    public boolean isCryPlanActive (CryAddOnDetails cryAddOnDetails) {
        if (cryAddOnDetails != null) {
            // Counts the exact, case-sensitive states "active" and "freeTrial" as active; null
            // details or a null state give false.
            if ( cryAddOnDetails.getState() != null &&
                    ( cryAddOnDetails.getState().equals("active") || cryAddOnDetails.getState().equals("freeTrial"))) {
                return true;
            }
        }
        return false;
    }

    public boolean isCryPlanFTActive (CryAddOnDetails cryAddOnDetails) {
        if (cryAddOnDetails != null) {
            // Only "freeTrial" passes here, so every state this accepts is also accepted by
            // isCryPlanActive.
            if ( cryAddOnDetails.getState() != null && cryAddOnDetails.getState().equals("freeTrial")) {
                return true;
            }
        }
        return false;
    }
}

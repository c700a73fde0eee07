package com.jalbebex.util;

/**
 * Free trial and plan promotion state: the trial and daily-summary states a camera's screens show,
 * and, per camera or per user, how often and when the offer, expiry and protip dialogs were shown
 * (kept in SharedPrefUtil).
 */
public class SubscriptionUtil {

    /** The camera's free trial: not offered, running, still to take, or over. */
    public enum FREETRIAL {
        NOTAPPLICABLE, ACTIVE, AVAILABLE, EXPIRED
    }

    /** The daily video summary: on, on a plan but not applied to the camera, to promote, or not offered. */
    public enum DAILYSUMMARY {
        ACTIVE, NOTAPPLIED, PROMOT, UNAVAILABLE
    }

    private static final String FREE_PLAN = "freemium";
    private static final String OFFER_SHOWN_COUNT = "free_trial_offer_dialog_shown_count_";
    private static final String OFFER_SHOWN_TIME = "free_trial_offer_dialog_shown_time_";
    private static final String OFFER_FEEDBACK_SHOWN = "free_trial_offer_feedback_shown_";
    private static final String EXPIRE_SHOWN_COUNT = "free_trial_expire_dialog_shown_count_";
    private static final String EXPIRE_SHOWN_TIME = "free_trial_expire_dialog_shown_time_";
    private static final String EXPIRE_FEEDBACK_SHOWN = "free_trial_expire_feedback_shown_";
    private static final String PROTIP_SHOWN_COUNT = "plan_promo_protip_shown_count_";
    private static final String PROTIP_SHOWN_TIME = "plan_promo_protip_shown_time_";
    private static final String PROTIP_TYPE = "plan_promo_protip_type_";

    /** No plan, or the free plan every camera starts on. */
    public static boolean isFreePlan(String planId) {
        return planId == null || planId.isEmpty() || FREE_PLAN.equalsIgnoreCase(planId);
    }

    /** Cameras the user's active plans can still take: their devices less the cameras on them. */
    public static int getAvailableSlot() {
        int slots = 0;
        java.util.List<base.hubble.database.UserPlan> plans = com.jalbebex.cache.UserProperty.getInstance().getUserPlanList();
        if (plans == null) {
            return 0;
        }
        for (base.hubble.database.UserPlan plan : plans) {
            com.jalbebex.subscription.SubscriptionDetailInfo info =
                    com.jalbebex.cache.UserProperty.getInstance().getSubscriptionPlanInfoByPlanId(plan.getPlanId());
            if (!"active".equals(plan.getState()) || info == null) {
                continue;
            }
            slots += info.getMaxDevices();
            for (com.jalbebex.devcomm.Device device : com.jalbebex.devcomm.DeviceSingleton.getInstance().getDevices()) {
                if (plan.getPlanId().equals(device.getProfile().getPlanId())) {
                    slots--;
                }
            }
        }
        return Math.max(slots, 0);
    }

    /** Whether an active plan of the user has the daily video summary. */
    public static boolean isVideoSummaryForUserPlan() {
        java.util.List<base.hubble.database.UserPlan> plans = com.jalbebex.cache.UserProperty.getInstance().getUserPlanList();
        if (plans != null) {
            for (base.hubble.database.UserPlan plan : plans) {
                com.jalbebex.subscription.SubscriptionDetailInfo info =
                        com.jalbebex.cache.UserProperty.getInstance().getSubscriptionPlanInfoByPlanId(plan.getPlanId());
                if ("active".equals(plan.getState()) && info != null && info.isVideoAnalytics()) {
                    return true;
                }
            }
        }
        return false;
    }

    private static SharedPrefUtil prefs() {
        return SharedPrefUtil.getInstance();
    }

    public static int getFreeTrialOfferDialogShownCount(String regId) {
        return prefs().getInt(OFFER_SHOWN_COUNT + regId, 0);
    }

    public static void setFreeTrialOfferDialogShownCount(int count, String regId) {
        prefs().putInt(OFFER_SHOWN_COUNT + regId, count);
    }

    public static long getLastFreeTrialOfferDialogShownLong(String regId) {
        return prefs().getLong(OFFER_SHOWN_TIME + regId, 0L);
    }

    public static void setLastFreeTrialOfferDialogShownLong(long time, String regId) {
        prefs().putLong(OFFER_SHOWN_TIME + regId, time);
    }

    public static boolean getFreeTrialOfferFeedbackDialogShow(String regId) {
        return prefs().getBoolean(OFFER_FEEDBACK_SHOWN + regId, false);
    }

    public static void setFreeTrialOfferFeedbackDialogShow(boolean shown, String regId) {
        prefs().putBoolean(OFFER_FEEDBACK_SHOWN + regId, shown);
    }

    public static int getFreeTrialExpireDialogShownCount(String regId) {
        return prefs().getInt(EXPIRE_SHOWN_COUNT + regId, 0);
    }

    public static void setFreeTrialExpireDialogShownCount(int count, String regId) {
        prefs().putInt(EXPIRE_SHOWN_COUNT + regId, count);
    }

    public static long getLastFreeTrialExpireDialogShownLong(String regId) {
        return prefs().getLong(EXPIRE_SHOWN_TIME + regId, 0L);
    }

    public static void setLastFreeTrialExpireDialogShownLong(long time, String regId) {
        prefs().putLong(EXPIRE_SHOWN_TIME + regId, time);
    }

    public static boolean getFreeTrialExpiryFeedbackDialogShow(String regId) {
        return prefs().getBoolean(EXPIRE_FEEDBACK_SHOWN + regId, false);
    }

    public static void setFreeTrialExpiryFeedbackDialogShow(boolean shown, String regId) {
        prefs().putBoolean(EXPIRE_FEEDBACK_SHOWN + regId, shown);
    }

    public static int getPlanPromoProtipShownCount(String user) {
        return prefs().getInt(PROTIP_SHOWN_COUNT + user, 0);
    }

    public static void setPlanPromoProtipShownCount(int count, String user) {
        prefs().putInt(PROTIP_SHOWN_COUNT + user, count);
    }

    public static long getPlanPromoProtipShownLong(String user) {
        return prefs().getLong(PROTIP_SHOWN_TIME + user, 0L);
    }

    public static void setPlanPromoProtipShownLong(long time, String user) {
        prefs().putLong(PROTIP_SHOWN_TIME + user, time);
    }

    /** The protip kind to show next for the user (e.g. 40 the download variant); 0 before any. */
    public static int shouldPlanPromoProtipShow(String user) {
        return prefs().getInt(PROTIP_TYPE + user, 0);
    }

    public static void showPlanPromoProtip(int type, String user) {
        prefs().putInt(PROTIP_TYPE + user, type);
    }
}

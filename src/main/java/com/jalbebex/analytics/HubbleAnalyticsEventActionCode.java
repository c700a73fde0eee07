/*
 * Defines the fixed integer codes and short string labels attached to analytics events, and three
 * static helpers that map runtime state onto those labels. The helpers share no mutable state and
 * can be called in any order. getZenviVioModeMessage turns one integer transport flag into a
 * two-letter mode. getAnalyticsStreamingMode normalises a mode string into one of the known
 * streaming labels. getAnalyticsConnectType reads the device's active Android network and gives
 * Wi-Fi, 2G, 3G, 4G or unknown. Each helper returns an unknown label for input it does not match,
 * and the two that take an object also do so for null.
 */
package com.jalbebex.analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Holds the action codes and short labels used for analytics events, plus helpers that turn
 * connection and streaming state into those labels. Some string values are shared on purpose: "UN"
 * is both STREAMING_UNKNOWN and CONNECTIVITY_UNKNOWN, and the STREAMING_MODE_NEO_* values equal
 * the private ZENVIVIO_* constants.
 */
public class HubbleAnalyticsEventActionCode {

    /**
     * Generic outcome pair. Because FAIL is 0, an int left at its Java default value equals FAIL.
     */
    public static final int FAIL = 0;
    public static final int SUCCESS = 1;

    /**
     * getAnalyticsStreamingMode passes these four labels through unchanged only when they are
     * given in this exact case. Any other spelling, such as "l" or "pr", becomes
     * STREAMING_UNKNOWN.
     */
    public static final String STREAMING_MODE_LOCAL = "L";
    public static final String STREAMING_MODE_REMOTE = "R";
    public static final String STREAMING_MODE_P2P_LOCAL = "PL";
    public static final String STREAMING_MODE_P2P_REMOTE = "PR";
    /**
     * The neo labels are matched in getAnalyticsStreamingMode through the private ZENVIVIO_* and
     * ORBWEN_UNKNOWN copies. Those cases also accept a lowercase first letter, so "oR" comes back
     * as "OR".
     */
    public static final String STREAMING_MODE_NEO_REMOTE = "OR";
    public static final String STREAMING_MODE_NEO_LOCAL = "OL";
    public static final String STREAMING_MODE_NEO_UDO_REMOTE = "OD";
    public static final String STREAMING_MODE_NEO_TCP_REMOTE = "OT";
    public static final String STREAMING_UNKNOWN = "UN";
    public static final String STREAMING_MODE_NEO_UNKNOWN = "OU";

    /**
     * String action labels are compared as exact strings, so their mix of snake_case, camelCase
     * and capitalised forms must be kept as written.
     */
    public static final String SIGNIN_ACCOUNT_BLOCKED = "account_blocked";
    public static final String SIGNUP_PRIVACY_LINK_CLICKED = "signup_privacy_link_clicked";
    public static final String DASHBOARD_CAMERA_LIST_ADD_FOCUS_TAG = "add_tag";
    public static final String DASHBOARD_ADD_CAMERA="add_camera";


    public static final String SUBSCRIPTION_VIEW_UPGRADE_PLAN = "show_view_upgrade_plan";
    public static final String VIEW_PLAN_FREE_TRIAL_PROGRESS = "view_plan_free_trial_progress";
    public static final String VIEW_PLAN_FREE_TRIAL_OVER = "view_plan_free_trial_over";

    public static final String DASHBOARD_LOGOUT = "db_logout";
    public static final String DASHBOARD_CHANGE_PASSWORD = "db_change_pwd";
    public static final String DASHBOARD_CHANGE_PROFILE = "db_change_profile";
    public static final String DASHBOARD_QUICK_SETUP = "db_quick_setup";


    public static final String LIFETIME_DETAILS = "lifetime_detail";
    public static final String LIFETIME_DETAILS_CLOSE = "lifetime_detail_close";
    public static final String LIFETIME_DETAILS_BUY_PLAN = "lifetime_detail_buyplan";
    public static final String DASHBOARD_LIFETIME_DETAILS = "db_lifetime_detail";
    public static final String DASHBOARD_LIFETIME_DETAILS_CLOSE = "db_lifetime_detail_close";
    public static final String DASHBOARD_LIFETIME_DETAILS_BUY_PLAN = "db_lifetime_detail_buyplan";

    public static final String DASHBOARD_PRIVACY_MODE_ENABLED = "db_privacy_enabled";
    public static final String DASHBOARD_PRIVACY_MODE_DISABLED = "db_privacy_disabled";
    public static final String DASHBOARD_MANAGE_PLAN_CLICK = "db_manage_plan_click";
    public static final String DASHBOARD_MANAGE_PRIVACY_CLICK = "db_privacy_click";
    /**
     * Unlike the dashboard labels around it, this value starts with "ds_", the same prefix as
     * DS_EVENT_SHARE and DS_EVENT_DOWNLOAD, rather than "db_".
     */
    public static final String MANAGE_PLAN_LIFE_TIME_CLICK = "ds_manage_plan_life_time_click";
    public static final String DASHBOARD_MANAGE_SUPPORT_CLICK = "db_support_click";


    /**
     * Integer action codes fall into separate ranges: 12xx for sign-up and sign-in, 13xx for where
     * device setup started, 20xx for subscription events and 30xx for device and app settings.
     */
    public static final int SIGNUP_VIA_EMAIL = 1201;

    public static final int SIGNIN_USER_NAME = 1210;
    public static final int SIGNIN_USER_EMAIL = 1211;

    /**
     * From 3000 to 3015 every success code is even and its fail code is the next odd number. From
     * 3019 to 3026 the parity is reversed, with success odd and fail even, so parity alone cannot
     * tell success from failure.
     */
    public static final int DEVICE_SETTINGS_BRIGHTNESS_CHANGE_SUCCESS = 3000;
    public static final int DEVICE_SETTINGS_BRIGHTNESS_CHANGE_FAIL = 3001;
    public static final int DEVICE_SETTINGS_CHANGE_MOTION_DETECTION_SUCCESS = 3002;
    public static final int DEVICE_SETTINGS_CHANGE_MOTION_DETECTION_FAIL = 3003;
    public static final int DEVICE_SETTINGS_CHANGE_MOTION_SENSITIVITY_SUCCESS = 3004;
    public static final int DEVICE_SETTINGS_CHANGE_MOTION_SENSITIVITY_FAIL = 3005;
    public static final int DEVICE_SETTINGS_SOUND_DETECTION_CHANGED_SUCCESS = 3006;
    public static final int DEVICE_SETTINGS_SOUND_DETECTION_CHANGED_FAIL = 3007;
    public static final int DEVICE_SETTINGS_SOUND_SENSITIVITY_CHANGED_SUCCESS = 3008;
    public static final int DEVICE_SETTINGS_SOUND_SENSITIVITY_CHANGED_FAIL = 3009;
    public static final int DEVICE_SETTINGS_TEMPERATURE_CHANGE_SUCCESS = 3010;
    public static final int DEVICE_SETTINGS_TEMPERATURE_CHANGE_FAIL = 3011;
    public static final int DEVICE_SETTINGS_TEMPERATURE_DETECTION_CHANGE_SUCCESS = 3012;
    public static final int DEVICE_SETTINGS_TEMPERATURE_DETECTION_CHANGE_FAIL = 3013;
    public static final int DEVICE_SETTINGS_VOLUME_CHANGE_SUCCESS = 3014;
    public static final int DEVICE_SETTINGS_VOLUME_CHANGE_FAIL = 3015;
    /**
     * 3016 to 3018 are single codes with no success or fail partner, which breaks the pairing used
     * before and after them.
     */
    public static final int DEVICE_SETTINGS_NOTIFICATION_CHANGE = 3016;
    public static final int DEVICE_SETTINGS_BACKGROUND_MONITOR_CHANGE = 3017;
    public static final int DEVICE_SETTINGS_TEMPERATURE_CHANGE_FORMAT = 3018;
    public static final int DEVICE_SETTINGS_OFF_RECORDING_SUCCESS = 3019;
    public static final int DEVICE_SETTINGS_OFF_RECORDING_CHANGE_FAIL = 3020;
    public static final int DEVICE_SETTINGS_STORAGE_MODE_CLOUD_SUCCESS = 3021;
    public static final int DEVICE_SETTINGS_STORAGE_MODE_CLOUD_CHANGE_FAIL = 3022;
    public static final int DEVICE_SETTINGS_STORAGE_MODE_SDCARD_SUCCESS = 3023;
    public static final int DEVICE_SETTINGS_STORAGE_MODE_SDCARD_CHANGE_FAIL = 3024;
    public static final int DEVICE_SETTINGS_REMOVE_CAMERA_SUCCESS = 3025;
    public static final int DEVICE_SETTINGS_REMOVE_CAMERA_FAIL = 3026;
    public static final int DEVICE_SETTINGS_DND = 3027;
    public static final int APP_SETTING_SEND_LOG = 3028;
    public static final int DEVICE_SETTINGS_FIRMWARE_VERSION_CLICK = 3029;
    /**
     * 3030 is the highest code in the settings block, so a new settings code would take 3031 to
     * keep the block contiguous.
     */
    public static final int GEO_FENCE_EVENT = 3030;

    /**
     * The subscription codes 2000 to 2007 are contiguous and have no success or fail split.
     */
    public static final int SUBSCRIPTION_FREE_TRIAL_ENABLE_DIALOG_FEEDBACK = 2000;
    public static final int SUBSCRIPTION_FREE_TRIAL_EXPIRE_DIALOG_FEEDBACK = 2001;
    public static final int SUBSCRIPTION_DAILY_SUMMARY_ENABLED = 2002;
    public static final int SUBSCRIPTION_APP_RATING = 2003;
    public static final int SUBSCRIPTION_DAILY_SUMMARY_VIEWED = 2004;
    public static final int SUBSCRIPTION_ACTIVE_FREE_TRIAL = 2005;
    public static final int SUBSCRIPTION_ENABLE_PLAN = 2006;
    public static final int SUBSCRIPTION_CHANGE_PLAN = 2007;

    /**
     * These rating outcome labels use capitalised words joined by underscores. Any comparison
     * against them must keep that exact case.
     */
    public static final String APP_RATING_IGNORED = "Ignored";
    public static final String APP_RATING_NO_THANKS = "No_Thanks";
    public static final String APP_RATING_IMPROVE_VIDEO_CONTENT = "Improve_Content";
    public static final String APP_RATING_IMPROVE_VIDEO_QUALITY = "Improve_Quality";
    public static final String APP_RATING_IMPROVE_VIDEO_DURATION = "Improve_Duration";
    public static final String APP_RATING_PLAY_STORE_REVIEW_DONE = "Review_Done";

    public static final String ENTER_PIP_MODE = "pip_mode_active";
    public static final String SUBSCRIPTION_AUTO_UPGRADE_PLAN = "show_auto_upgrade_plan";
    public static final String SUBSCRIPTION_MANUAL_UPGRADE_PLAN = "show_manual_upgrade_plan";
    public static final String DASHBOARD_LIFETIME_PLAN_BANNER = "dashboard_lifetime_plan_banner";
    public static final String DASHBOARD_FREE_TRIAL_BANNER = "dashboard_free_trial_banner";
    public static final String SHOW_MANUAL_UPGRADE_LIFETIME_PLAN = "show_manual_upgrade_lifetimeplan";

    /**
     * These labels are camelCase, unlike the snake_case labels nearby. A lookup that lowercases
     * them would no longer match.
     */
    public static final String VIEW_LIFE_TIME_STREAMING_PLAN = "viewLifeTimeStreamingPlan";
    public static final String BUY_NOW_LIFE_TIME_STREAMING_PLAN = "buyNowLifeTimeStreamingPlan";
    public static final String BUY_LATER_STREAMING_PLAN = "buyLaterStreamPlan";
    public static final String BUY_NOW_STREAMING_PLAN = "buyNowStreamPlan";
    public static final String CLICK_KNOW_WHY_LIFE_TIME_STREAMING = "clickKnowWhy";
    public static final String CLICK_LIFE_TIME_STREAMING_ACCESS= "clickLifeTimeAccess";
    public static final String VIEW_STREAMING_NOTE="viewStreamNote";
    public static final String VIEW_OFFER="viewOffer";
    public static final String ACCEPT_OFFER="acceptOffer";
    public static final String VIEW_FINDER_CAMERA_SETTING_CLICKED="vf_cam_setting_click";
    public static final String VIEW_FINDER_SWITCH_CAMERA_CLICKED="vf_switch_cam_click";
    public static final String VIEW_FINDER_ZOOM_CLICKED="vf_zoom_click";
    public static final String VIEW_FINDER_TALK_BACK_CLICKED="vf_talkback_click";
    public static final String VIEW_FINDER_EVENT_HISTORY_CLICKED="vf_event_history_click";
    public static final String VIEW_FINDER_DAILY_SUMMARY_CLICKED="vf_daily_summary_click";

    public static final String EVENT_PLAYBACK="event_playback";
    public static final String EVENT_DELETE="event_delete";
    public static final String EVENT_DOWNLOAD="event_download";
    public static final String EVENT_SHARE="event_share";
    public static final String EVENT_DELETE_ALL="event_delete_all";
    public static final String SKIP_OTA_DURING_DEVICE_SETUP = "skip_ota_setup";
    public static final String SHOW_OTA_DURING_DEVICE_SETUP = "show_ota_setup";


    /**
     * The feeding widget sizes are the bare strings "default" and "large", while the sleep default
     * carries a "sleep_" prefix, so the two default labels are different strings.
     */
    public static final String SLEEP_WIDGET_DEFAULT = "sleep_default";
    public static final String FEEDING_WIDGET_DEFAULT = "default";
    public static final String FEEDING_WIDGET_LARGE = "large";

    /**
     * Setup entry points take three consecutive codes, 1300 to 1302.
     */
    public static final int DEVICE_SETUP_FROM_SETUP = 1300;
    public static final int DEVICE_SETUP_FROM_VIEW_FINDER = 1301;
    public static final int DEVICE_SETUP_FROM_SETTINGS = 1302;
    /**
     * Each reminder type has three labels, for the event, the view and the post, with the same
     * suffix pattern for feeding and growth.
     */
    public static final String BABY_TRACKER_FEEDING_REMINDER_EVENT = "feeding_reminder_event";
    public static final String BABY_TRACKER_FEEDING_REMINDER_EVENT_VIEW = "feeding_reminder_view_event";
    public static final String BABY_TRACKER_FEEDING_REMINDER_POST_EVENT = "feeding_reminder_post_event";
    public static final String BABY_TRACKER_GROWTH_REMINDER_EVENT = "growth_reminder_event";
    public static final String BABY_TRACKER_GROWTH_REMINDER_EVENT_VIEW = "growth_reminder_view_event";
    public static final String BABY_TRACKER_GROWTH_REMINDER_POST_EVENT = "growth_reminder_post_event";

    public static final String DS_EVENT_SHARE = "ds_event_share";
    public static final String DS_EVENT_DOWNLOAD = "ds_event_download";

    /**
     * These are the only values getAnalyticsConnectType returns. A network with no matching label,
     * such as Ethernet or a mobile subtype not listed there, is reported as "UN".
     */
    public static final String CONNECTIVITY_2G = "2G";
    public static final String CONNECTIVITY_3G = "3G";
    public static final String CONNECTIVITY_4G = "4G";
    public static final String CONNECTIVITY_WIFI = "WF";
    public static final String CONNECTIVITY_UNKNOWN = "UN";

    /**
     * Private counterparts of the STREAMING_MODE_NEO_* values, with the same strings. These are
     * what getZenviVioModeMessage and getAnalyticsStreamingMode return.
     */
    private static final String ORBWEN_UNKNOWN = "OU";
    private static final String ZENVIVIO_REMOTE = "OR";
    private static final String ZENVIVIO_LOCAL = "OL";
    private static final String ZENVIVIO_UDP = "OD";
    private static final String ZENVIVIO_TCP = "OT";

    public static final String NEO_OFFLINE = "neo_offline";

    public static final String DEVICE_SETUP_FAILED_TO_SEARCH_DEVICE="setup_fail_detect_device";

    public static final String DASHBOARD_KNOW_MORE_CLICKED= "know_more_clicked";

    /**
     * Device category labels, all lowercase and without separators, so "famcam" is one word.
     */
    public static final String BABY_DEVICE = "baby";
    public static final String INDOOR_DEVICE = "indoor";
    public static final String OUTDOOR_DEVICE = "outdoor";
    public static final String PET_DEVICE = "pet";
    public static final String FAM_CAM = "famcam";
    public static final String OTHER_DEVICE = "other";

    /**
     * Bit flag values. Each one must stay a distinct power of two, or two of the
     * getZenviVioModeMessage cases would collide.
     */
    private static final int TYPE_UDP = 4/* 1 << 2 */;

    private static final int TYPE_TCP = 2/* 1 << 1 */;

    /**
     * TYPE_LAN is bit 0, so the four flags together cover bits 0 to 3, the values 1, 2, 4 and 8.
     */
    private static final int TYPE_LAN = 1;

    private static final int TYPE_RELAY = 8 /* 1 << 3 */;


    /**
     * Matches nType against one flag at a time, not as a bit mask. A combined value such as 3
     * (TYPE_LAN | TYPE_TCP), or 0, falls to the default and gives "OU", so callers must pass
     * exactly one flag. For example, 8 gives "OR" and 4 gives "OD".
     */
    public static String getZenviVioModeMessage(int nType) {
        switch (nType) {
            case TYPE_LAN:
                return ZENVIVIO_LOCAL;
            case TYPE_TCP:
                return ZENVIVIO_TCP;
            case TYPE_RELAY:
                return ZENVIVIO_REMOTE;
            case TYPE_UDP:
                return ZENVIVIO_UDP;
            default:
                return ORBWEN_UNKNOWN;
        }
    }

    /**
     * Reads the active network through the application context. Returns "UN" when the context or
     * ConnectivityManager is null, when there is no active network, when that network is neither
     * connected nor connecting, and for any type other than Wi-Fi or mobile. A Wi-Fi network that
     * is still connecting already gives "WF".
     */
    public static String getAnalyticsConnectType(final Context context) {
        String connectType;
        if (context != null) {
            // Going through getApplicationContext means the lookup uses the application-wide
            // context rather than the caller's own context.
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // isConnectedOrConnecting lets a network that is still coming up be labelled by
                // its type instead of being reported as "UN".
                if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                    switch (networkInfo.getType()) {
                        case ConnectivityManager.TYPE_WIFI:
                            connectType = CONNECTIVITY_WIFI;
                            break;
                        case ConnectivityManager.TYPE_MOBILE:
                            // Mobile subtypes are grouped by generation: for example, EDGE gives
                            // "2G", HSPAP or EHRPD gives "3G" and LTE gives "4G".
                            switch (networkInfo.getSubtype()) {
                                case TelephonyManager.NETWORK_TYPE_IDEN:
                                case TelephonyManager.NETWORK_TYPE_GPRS:
                                case TelephonyManager.NETWORK_TYPE_CDMA:
                                case TelephonyManager.NETWORK_TYPE_EDGE:
                                case TelephonyManager.NETWORK_TYPE_1xRTT:
                                    connectType = CONNECTIVITY_2G;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_UMTS:
                                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                case TelephonyManager.NETWORK_TYPE_HSDPA:
                                case TelephonyManager.NETWORK_TYPE_HSPA:
                                case TelephonyManager.NETWORK_TYPE_HSUPA:
                                case TelephonyManager.NETWORK_TYPE_HSPAP:
                                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                case TelephonyManager.NETWORK_TYPE_EHRPD:
                                    connectType = CONNECTIVITY_3G;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_LTE:
                                    connectType = CONNECTIVITY_4G;
                                    break;
                                // Reached for any subtype constant not listed above, including
                                // NETWORK_TYPE_UNKNOWN. The name check ignores case, so a subtype
                                // named "wcdma" gives "3G", and any other name gives "UN".
                                default:
                                    // Unknown subtype: fall back to the subtype name
                                    if (networkInfo.getSubtypeName().equalsIgnoreCase("TD-SCDMA") || networkInfo.getSubtypeName().equalsIgnoreCase("WCDMA")
                                            || networkInfo.getSubtypeName().equalsIgnoreCase("CDMA2000")) {
                                        connectType = CONNECTIVITY_3G;
                                    } else {
                                        connectType = CONNECTIVITY_UNKNOWN;
                                    }
                                    break;
                            }
                            // This break leaves the outer switch. Without it, control would fall
                            // into the default case and overwrite the mobile label with "UN".
                            break;
                        default:
                            // Covers every network type other than Wi-Fi and mobile, so those
                            // types never reach the subtype checks.
                            connectType = CONNECTIVITY_UNKNOWN;
                    }
                } else {
                    connectType = CONNECTIVITY_UNKNOWN;
                }
            } else {
                connectType = CONNECTIVITY_UNKNOWN;
            }
        } else {
            connectType = CONNECTIVITY_UNKNOWN;
        }
        return connectType;
    }


    /**
     * Normalises a mode string to a known streaming label. The neo cases return at once, while the
     * other four assign streamingMode and return it at the end. For example, "oT" gives "OT", "PL"
     * gives "PL", and "pl" or "" gives "UN".
     */
    public static String getAnalyticsStreamingMode(String mode) {
        String streamingMode;
        if (mode != null) {
            // Case labels in one switch must be distinct constants, or the class will not compile.
            // The ZENVIVIO_* and STREAMING_MODE_* values therefore cannot be changed to equal one
            // another.
            switch (mode) {
                case ZENVIVIO_LOCAL:
                // A lowercase "o" prefix is accepted and turned into the uppercase label, so both
                // "OL" and "oL" give "OL". Only the first letter may differ: "ol" is not matched
                // and gives "UN".
                case "oL":
                return ZENVIVIO_LOCAL;

                case ZENVIVIO_REMOTE:
            case "oR":
                return ZENVIVIO_REMOTE;

                case ZENVIVIO_UDP:
            case "oD":
                return ZENVIVIO_UDP;

            case ZENVIVIO_TCP:
            case "oT":
                return ZENVIVIO_TCP;

            // Both "OU" and "oU" map to the neo unknown label "OU", which differs from the general
            // unknown label "UN" returned by the default case.
            case ORBWEN_UNKNOWN:
            case "oU":
                return ORBWEN_UNKNOWN;

                // The non-neo modes are matched only in exact uppercase, and each maps to itself.
                case HubbleAnalyticsEventActionCode.STREAMING_MODE_P2P_REMOTE:
            streamingMode = STREAMING_MODE_P2P_REMOTE;
            break;
            case HubbleAnalyticsEventActionCode.STREAMING_MODE_REMOTE:
            streamingMode = STREAMING_MODE_REMOTE;
            break;
            case HubbleAnalyticsEventActionCode.STREAMING_MODE_P2P_LOCAL:
            streamingMode = STREAMING_MODE_P2P_LOCAL;
            break;
            case HubbleAnalyticsEventActionCode.STREAMING_MODE_LOCAL:
            streamingMode = STREAMING_MODE_LOCAL;
            break;
            // Any unmatched string, including "UN" itself, ends here and gives STREAMING_UNKNOWN,
            // so an unknown input still maps to "UN".
            default:
            streamingMode = STREAMING_UNKNOWN;
            break;

            }

        } else {
            // The null check must come before the switch, because a Java switch on a null String
            // throws NullPointerException.
            streamingMode = STREAMING_UNKNOWN;
        }
        return streamingMode;
    }
}

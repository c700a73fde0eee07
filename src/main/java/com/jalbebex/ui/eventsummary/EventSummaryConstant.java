/*
 * Holds shared keys and codes for the event summary screens: intent extra names, summary view
 * types, status strings, action codes and video analytics dialog types.
 */
package com.jalbebex.ui.eventsummary;

public class EventSummaryConstant {

    public static final String EVENT_SUMMARY_DETAIL_EXTRA = "es_detail_extra";
    public static final String EVENT_SUMMARY_CAMERA_REGID_EXTRA = "es_camera_regid_extra";
    public static final String EVENT_SUMMARY_FROM_GALLERY = "es_from_gallery";

    /**
     * The view types 0 to 2 and the action codes 3 to 5 do not overlap.
     */
    public static final int MOTION_SUMMARY_VIEW = 0;
    public static final int NO_MOTION_SUMMARY_VIEW = 1;
    public static final int NO_SUMMARY_VIEW = 2;
    public static final String EVENT_SUMMARY_NOT_COMPUTED = "SUMMARY NOT COMPUTED";
    public static final String EVENT_SUMMARY_UNDER_CONSTRUCTION = "SUMMARY UNAVAILABLE AS IT IS OPTED IN TODAY";
    public static final String WINDOW_DAILY = "daily";

    public static final int DOWNLOAD_INFO = 3;
    public static final int SHARE_INFO = 4;
    public static final int ERROR_PLAYING = 5;
    //For VideoAnalytics Dialog 0 - normal offer, 1 - How to start dialog
    public static final int VA_OFFER_DIALOG = 0;
    public static final int VA_HINT_DIALOG = 1;
    public static final String VA_OFFER_TYPE = "VIDEO_ANALYTICS";


}

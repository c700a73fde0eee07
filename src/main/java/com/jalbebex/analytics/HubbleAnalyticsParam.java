/*
 * Holds the parameter key strings that HubbleAnalyticsManager uses when filling event Bundles, on
 * top of those inherited from FlavourAnalyticsParam. Changing a value renames that key in every
 * event that uses it.
 */
package com.jalbebex.analytics;

public class HubbleAnalyticsParam extends FlavourAnalyticsParam {

	public static final String ACTION          = "action";
	public static final String FEEDBACK        = "feedback";
	public static final String ITEM_NAME       = "item_name";
	public static final String FW_VERSION      = "fw_ver";
	public static final String ERROR_CODE      = "error_code";
	public static final String NETWORK_TYPE    = "nw_type";
	public static final String TIME            = "time";
	/**
	 * Carries the rating in the streaming events and the crash value in trackHubbleSessionEvent.
	 */
	public static final String COUNT           = "count";
	public static final String MAC_ADDRESS     = "mac_add";
	public static final String EVENT_CODE      = "event_code";
	public static final String SZ_TYPE         = "sz_type";
	/**
	 * This has the same text as FEEDBACK, so either constant writes the same key.
	 */
	public static final String USER_FEEDBACK   = "feedback";
	public static final String PLAN_ID         = "plan_id";
	public static final String OLD_PLAN_ID     = "old_plan_id";
	public static final String HOME_NETWORK    = "home_nw";
	public static final String OFF_CODE        = "off_code";
	public static final String OTA_FW_VERSION  = "ota_fw_ver";
	public static final String ACCEPT_OFFER    = "acceptOffer";
	public static final String VIEW_OFFER      = "viewOffer";
	public static final String CRY_EVENT       = "cry";
	public static final String PRECIOUS        = "precious";
	public static final String TRY_CRY         = "tryCry";
	public static final String FAM_CAM         = "famcam";
	public static final String ROLLOVER        = "rollover";
	public static final String STATUS          = "status";
}

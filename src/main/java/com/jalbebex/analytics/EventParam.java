/*
 * Shared string constants used as JSON keys and values for CRM events and user attributes. Some
 * constants share a value, for example GOOGLE and LOGIN_GOOGLE are both "google", and PLAN_VIEW_VF
 * and STREAM_VIEW_FINDER are both "vf", so the constant name alone does not keep sent values
 * apart.
 */
package com.jalbebex.analytics;

/**
 * Parameters argument of an Event
 *
 */

public class EventParam {

    /**
     * Field keys placed in event payloads, such as "email", "modelNo" and "source"; the tracking
     * methods in CRMEventManager put their arguments under these names.
     */
    public static final String EMAIL = "email";
    public static final String MODEL_NO = "modelNo";
    public static final String FW_VERSION = "fwVersion";
    public static final String SOURCE = "source";
    public static final String TIME = "time";
    public static final String TYPE = "type";
    public static final String STATUS = "status";
    public static final String GOOGLE = "google";
    public static final String AUTO = "auto";
    public static final String MANUAL = "manual";
    /**
     * getEventJsonObject adds both of these keys to every tracked event.
     */
    public static final String APP_TYPE = "app";
    public static final String APP_PLATFORM = "platform";
    public static final String LOGIN_HUBBLE = "hubble";
    public static final String LOGIN_FACEBOOK = "facebook";
    public static final String LOGIN_GOOGLE = "google";

    public static final String DASHBOARD = "dashboard";
    public static final String ALEXA = "alexa";
    public static final String PLAN_VIEW_SETTINGS = "settings";
    public static final String PLAN_VIEW_EVENT = "event";
    public static final String PLAN_VIEW_DS = "ds";
    public static final String PLAN_VIEW_SLEEP_INSIGHT = "sleepInsight";
    public static final String PLAN_VIEW_VF = "vf";
    public static final String PLAN_VIEW_SMART_ZONE = "sz";
    /**
     * Also a payload key; the stream and device events pair it with MODEL_NO and FW_VERSION.
     */
    public static final String MAC_ADDRESS = "macAdd";
    public static final String DATE = "date";
    public static final String DURATION = "duration";
    public static final String STREAM_DASHBOARD = "db";
    public static final String STREAM_VIEW_FINDER = "vf";
    public static final String BIRTH_DATE = "birthDate";
    /**
     * trackRooHeartBeat and trackAddHeartBeat put their seconds argument under this "week" key.
     */
    public static final String WEEK = "week";
    public static final String DAY = "day";
    public static final String MONTH = "month";
    public static final String USER_PLAN = "userPlan";
    public static final String CONTINUE = "continue";
    public static final String ENDED = "ended";

    /**
     * updateUserProduct sends the connected value as the userType attribute whenever it sends a
     * product list.
     */
    public static final String USER_TYPE_CONNECTED = "connected";
    public static final String USER_TYPE_NON_CONNECTED = "non-connected";

    public static final String EMPTY = "";
    /**
     * trackFreeTrialFeedback puts its status argument under this "feedback" key.
     */
    public static final String USER_FEEDBACK= "feedback";

}

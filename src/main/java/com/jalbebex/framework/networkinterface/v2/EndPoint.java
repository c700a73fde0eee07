/*
 * Path templates for v2 user-subscription and device calls, to be completed with String.format.
 * Paths with "%s" take a device id or user value first. The "&..." fragments add query parameters
 * and assume a query was already opened, for example by GET_API_KEY. Example:
 * String.format(GET_DEVICE_EVENTS_URI + GET_API_KEY + DEVICE_EVENT_URI_SIZE_PARAM, "d1", "k", 10)
 * gives "/v2/devices/d1/events?api_key=k&size=10".
 */
package com.jalbebex.framework.networkinterface.v2;

public class EndPoint {
    /**
     * Starts the query string with "?". Every "&" fragment below must come after this or after
     * another "?" in the path.
     */
    public static final String GET_API_KEY = "?api_key=%s";

    public class User {
        //V2
        public static final String USER_SUBSCRIPTION_V2 = "/v2/users/subscriptions.json";
        public static final String USER_SUBSCRIPTION_PLAN = "/v2/subscription_plans";
    }

    public class Device {
        /**
         * Ends in a slash, so an identifier can be appended directly without another separator.
         */
        public static final String GET_OWN_DEVICE_URI = "/v2/devices/";
        public static final String GET_DEVICE_EVENTS_URI = "/v2/devices/%s/events";
        public static final String GET_ALL_DEVICE_EVENT_URI = "/v2/devices/events";

        // Device Event Param
        public static final String DEVICE_EVENT_URI_SIZE_PARAM = "&size=%d";
        /**
         * Size and page use %d, so String.format needs an integer argument here. Passing a String
         * throws IllegalFormatConversionException.
         */
        public static final String DEVICE_EVENT_URI_PAGE_PARAM = "&page=%d";
        public static final String DEVICE_EVENT_URI_PROFILE_ID_PARAM = "&profile_id=%s";
        public static final String DEVICE_EVENT_URI_BEFORE_START_TIME_PARAM = "&before_start_time=%s";
        public static final String DEVICE_EVENT_URI_AFTER_START_TIME_PARAM = "&after_start_time=%s";
        public static final String DEVICE_EVENT_URI_REG_ID_PARAM = "&reg_ids=%s";
        public static final String DEVICE_EVENT_URI_ALERT_PARAM = "&alerts=%s";
        public static final String DEVICE_EVENT_URI_EVENT_CODE_PARAM = "&event_code=%s";
        public static final String DEVICE_EVENT_URI_INCLUDE_CHILD_EVENT_PARAM = "&include_child_events=true";
        public static final String DEVICE_EVENT_URI_EVENT_DATA_REQ_PARAM = "&is_event_data_required=true";
        public static final String DEVICE_EVENT_URI_MODELS = "&models=%s";
        /**
         * These two fragments set the same "include" key with opposite values. Appending both
         * would send include twice, so pick one after DEVICE_EVENT_URI_MODELS.
         */
        public static final String DEVICE_EVENT_URI_MODELS_INCLUDE = "&include=true";
        public static final String DEVICE_EVENT_URI_MODELS_EXCLUDE = "&include=false";

        /**
         * Already carries its own "?device_token=%s" query, so "&" fragments can follow it without
         * GET_API_KEY.
         */
        public static final String UPLOAD_DEVICE_EVENT_URI = "/v2/devices/events?device_token=%s";

        public static final String GET_DEVICE_EVENT_SUMMARY_URI = "/v2/devices/%s/events_summary";

        // Device event summary param
        public static final String DEVICE_EVENT_SUMMARY_URI_TIME_WINDOW_PARAM = "&time_window=%s";
        public static final String DEVICE_EVENT_SUMMARY_URI_DAY_PARAM = "&day=%s";
        public static final String DEVICE_EVENT_SUMMARY_URI_WEEK_PARAM = "&week=%s";
        public static final String DEVICE_EVENT_SUMMARY_URI_MONTH_PARAM = "&month=%s";
        public static final String GET_USER_OFFER_INFO = "/v2/devices/offers/user/%s";
        public static final String GET_USER_OFFER_OPTIN_INFO = "/v2/devices/offers/user/%s/opt_info";
        public static final String CREATE_SESSION_URI = "/v2/devices/%s/create_session";

        // v2 - delete device events
        public static final String DELETE_DEVICE_EVENT_URI = "/v2/devices/%s/events";
        /**
         * Same text as the GET event and summary paths, so the string alone does not mark a
         * request as a delete.
         */
        public static final String DELETE_DEVICE_EVENT_SUMMARY_URI = "/v2/devices/%s/events_summary";

        //Device event delete param
        public static final String DELETE_DEVICE_EVENT_SUMMARY_DAY_PARAM = "&day=%s";
        /**
         * Day, event_ids and delete_child_events are "&" fragments and must follow an opened query
         * on the delete paths.
         */
        public static final String DELETE_DEVICE_EVENT_EVENT_ID_PARAM = "&event_ids=%s";
        public static final String DELETE_DEVICE_EVENT_DELETE_CHILD_EVENT_PARAM = "&delete_child_events=%s";

    }
}

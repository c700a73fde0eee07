/*
 * v8 device-event path templates and the query fragments that narrow them, matching the v2 event
 * parameters. Build a URL by appending GET_API_KEY and then any "&" fragments, and fill everything
 * in order with String.format.
 */
package com.jalbebex.framework.networkinterface.v8;

public class EndPoint {
    public static final String GET_API_KEY = "?api_key=%s";

    public class Device {
        public static final String GET_DEVICE_EVENTS_URI = "/v8/devices/%s/events";
        public static final String GET_ALL_DEVICE_EVENT_URI = "/v8/devices/events";

        // Device Event Param
        public static final String DEVICE_EVENT_URI_SIZE_PARAM = "&size=%d";
        /**
         * Size and page take %d, so their format arguments must be integers, not strings.
         */
        public static final String DEVICE_EVENT_URI_PAGE_PARAM = "&page=%d";
        public static final String DEVICE_EVENT_URI_PROFILE_ID_PARAM = "&profile_id=%s";
        public static final String DEVICE_EVENT_URI_BEFORE_START_TIME_PARAM = "&before_start_time=%s";
        public static final String DEVICE_EVENT_URI_AFTER_START_TIME_PARAM = "&after_start_time=%s";
        public static final String DEVICE_EVENT_URI_REG_ID_PARAM = "&reg_ids=%s";
        public static final String DEVICE_EVENT_URI_ALERT_PARAM = "&alerts=%s";
        public static final String DEVICE_EVENT_URI_EVENT_CODE_PARAM = "&event_code=%s";
        /**
         * Fixed-value flags with no placeholder, so they consume no String.format argument.
         */
        public static final String DEVICE_EVENT_URI_INCLUDE_CHILD_EVENT_PARAM = "&include_child_events=true";
        public static final String DEVICE_EVENT_URI_EVENT_DATA_REQ_PARAM = "&is_event_data_required=true";
    }
}

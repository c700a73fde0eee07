/*
 * Holds the relative REST paths and query fragments for the cloud API, grouped into nested classes
 * by area and read as constants such as EndPoint.Subscription.GET_SUBSCRIPTION_PLAN_URI. Callers
 * add a path to the API server base URL and fill its %s or %d slots with String.format. Fragments
 * starting with "?" begin a query string. Those starting with "&" can only follow a path that
 * already has one, for example one already formatted with GET_API_KEY or a path ending in
 * "?api_key=%s".
 */
package com.jalbebex.framework.networkinterface.v1;

public class EndPoint {

    /**
     * Appended after a path that has no query yet. String.format(GET_API_KEY, "abc") gives
     * "?api_key=abc".
     */
    public static final String GET_API_KEY = "?api_key=%s";

    public class Amazon {

        public static final String AMAZON_STS_APP_SYNC = "/v1/amazon_sts/appsync/getOpenIdToken.json";

    }

    public class Subscription {

        /**
         * Holds no placeholder or query, so it is used as it stands after the base URL.
         */
        public static final String GET_COUNTRY_URI = "/currency/me";

        public static final String GET_SUBSCRIPTION_PLAN_URI = "/v3/subscription_plans.json";
    }

    public class Job {

        public static final String GET_JOB_STATUS_URI = "/v1/jobs/%s";

    }

    public class DeviceModel {

        public static final String GET_DEVICE_MODEL_URI = "/v1/device_models/%s";

    }

    public class Media {

        /**
         * Takes two arguments in order: the first fills the path segment and the second the
         * api_key. String.format(MEDIA_PRELOADED_URI, "7", "abc") gives
         * "/v1/media/7/preloaded_media?api_key=abc".
         */
        public static final String MEDIA_PRELOADED_URI = "/v1/media/%s/preloaded_media?api_key=%s";

        public static final String MEDIA_DOWNLOADED_URI = "/v1/device_preferences/%s/downloaded?api_key=%s&preferenceType=downloaded_media";

        public static final String MEDIA_URI = "/v1/media";

        public static final String MEDIA_DOWNLOAD_URI = "/v1/media/%s/download.json";

        // Upload Media
        public static final String MEDIA_UPLOAD_URI = "/v1/uploads/audio_recording";
        /**
         * The paging and filter fragments below each start with "&", so they go after a fragment
         * that has already opened the query with "?".
         */
        public static final String MEDIA_KEYWORD_PARAM = "&keyword=%s";
        public static final String MEDIA_PAGE_SIZE_PARAM = "&page_size=%s";
        public static final String MEDIA_PAGE_NO_PARAM = "&page_no=%s";
        public static final String MEDIA_CONTENT_TYPE_PARAM = "&content_type=%s";


    }

    public class Uploads {

        public static final String UPLOAD_URI = "/v1/uploads/app_log";

    }

    public class User {

        public static final String REGISTER_URI = "/v1/users/register.json";

        public static final String AUTHENTICATION_URI = "/v1/users/authentication_token.json";

        public static final String ME_URI = "/v1/users/me.json";

        public static final String FORGOT_PASSWORD_URI = "/v1/users/forgot_password.json";

        /**
         * Already carries its own "?api_key=%s", so adding GET_API_KEY as well would put a second
         * "?" into the URL.
         */
        public static final String CHANGE_PASSWORD_URI = "/v1/users/me/change_password.json?api_key=%s";

        public static final String RESET_UPLOAD_URI = "/v1/users/reset_upload_token.json";

        public static final String UPLOAD_TOKEN_URI = "/v1/users/upload_token.json";

        public static final String USER_CERTIFICATES_URI = "/v1/users/certificates.json?api_key=%s";

        public static final String USER_CERTIFICATE = "/v1/users/certificates";

        public static final String DEVICE_MODELS = "/v1/users/device_models?api_key=%s";

        public static final String USER_SUBSCRIPTION = "/v1/users/subscriptions.json";

        public static final String UPDATE_SUBSCRIPTION_PLAN = "/v1/users/subscriptions/%s.json";

        public static final String CANCEL_SUBSCRIPTION_PLAN = "/v1/users/subscriptions/%s/cancel.json";

        public static final String BILLING_INFO = "/v1/users/subscriptions/billing_info";

        public static final String REACTIVE_SUBSCRIPTION_PLAN = "/v1/users/subscriptions/%s/reactivate.json";

    }

    public class App {

        public static final String REGISTER_URI = "/v1/apps/register.json";

        public static final String GET_APP_URI = "/v1/apps.json";

        public static final String CAMERA_CREDENTIAL = "/v1/apps/camera_credentials.json";

        /**
         * %d accepts only integral arguments. Formatting this with a String throws
         * IllegalFormatConversionException, so the app id must be passed as an int or long.
         */
        public static final String REGISTER_NOTIFICATION_URI = "/v1/apps/%d/register_notifications.json";

        public static final String UNREGISTER_NOTIFICATION_URI = "/v1/apps/%d/unregister_notifications.json";

        public static final String UPDATE_APP_URI = "/v1/apps/%d.json";

        public static final String DELETE_APP_URI = "/v1/apps/%d/unregister.json";

        /**
         * The path value goes into the query unencoded, so any characters in it that are reserved
         * in URLs have to be encoded before it is passed in.
         */
        public static final String FORCE_UPGRADE_APP_VERSION_URI = "/v1/apps/forced_upgrade_version?path=%s&api_key=%s";

        /**
         * These parameter pieces have no leading "?" or "&", so the caller adds the separators
         * when joining them.
         */
        public static final String REGISTRATION_ID = "registration_id=%s";

        public static final String CERT_TYPE = "cert_type=%s";

        public static final String BAIDU_USER_ID = "baidu_user_id=%s";

        public static final String BAIDU_CHANNEL_ID = "baidu_channel_id=%s";

        public static final String NOTIFICATION_TYPE = "notification_type=%s";

        public static final String APP_UNIQUE_ID = "app_unique_id=%s";

    }

    public class Device {

        public static final String DEVICE_REGISTRATION_URI = "/v1/devices/registration_detail.json";

        /**
         * Expects a query already begun on DEVICE_REGISTRATION_URI, for example by GET_API_KEY.
         */
        public static final String DEVICE_REGISTRATION_URI_PARAMS = "&device_address=%s";

        /**
         * The profile id goes in the first slot and the api key in the second.
         */
        public static final String UPDATE_PROFILE_URI = "/v1/profile/%s?api_key=%s";

        public static final String REGISTER_URI = "/v1/devices/register.json";

        public static final String CHECK_EXIST_URI = "/v1/devices/%s/check_exist.json";

        public static final String CHECK_STATUS_URI = "/v1/devices/%s/check_status.json";

        public static final String IS_AVAILABLE_URI = "/v1/devices/%s/is_available.json";

        public static final String SECURE_KEY_URI = "/v1/devices/%s/secure_key.json";

        public static final String DEVICE_BASIC_URI = "/v1/devices/%s/basic.json";

        public static final String OWN_DEVICE_URI = "/v1/devices/own.json";

        public static final String VERIFY_DEVICE_URI = "/v1/devices/verify_devices.json";

        public static final String VERIFY_DEVICE_URI_PARAMS = "&registration_ids=%s";

        /**
         * DELETE_DEVICE_URI formats to the same string, so the two differ only in the request the
         * caller sends with them.
         */
        public static final String DEVICE_URI = "/v1/devices/%s.json";

        public static final String DEVICE_ATTRIBUTE = "/v1/devices/%s/attribute";

        public static final String DELETE_DEVICE_URI = "/v1/devices/%s.json";

        public static final String CREATE_SESSION_URI = "/v1/devices/%s/create_session.json";

        public static final String CREATE_FILE_SESSION_URI = "/v1/devices/%s/create_file_session.json";

        public static final String START_AUDIO_SESSION_URI = "/v1/devices/start_audio_session.json";

        public static final String STOP_AUDIO_SESSION_URI = "/v1/devices/stop_audio_session.json";

        public static final String DEVICE_EVENT_URI = "/v1/devices/%s/events.json";

        /**
         * Holds the same text as DEVICE_EVENT_URI_BEFORE_START_TIME_PARAM's counterpart for
         * "after"; compare DEVICE_EVENT_BEFORE_DAY, which equals
         * DEVICE_EVENT_URI_BEFORE_START_TIME_PARAM exactly.
         */
        public static final String DEVICE_EVENT_AFTER_DAY = "&after_start_time=%s";

        public static final String DEVICE_EVENT_BEFORE_DAY = "&before_start_time=%s";

        //Device event query parameters
        public static final String DEVICE_EVENT_URI_PROFILE_ID_PARAM = "&profile_id=%s";
        public static final String DEVICE_EVENT_URI_EVENT_CODE_PARAM = "&event_code=%s";
        public static final String DEVICE_EVENT_URI_BEFORE_START_TIME_PARAM = "&before_start_time=%s";
        public static final String DEVICE_EVENT_URI_ALERT_PARAM = "&alerts=%s";
        /**
         * Page and size use %d and so need integral arguments:
         * String.format(DEVICE_EVENT_URI_PAGE_PARAM, 2) gives "&page=2".
         */
        public static final String DEVICE_EVENT_URI_PAGE_PARAM = "&page=%d";
        public static final String DEVICE_EVENT_URI_SIZE_PARAM = "&size=%d";


        /**
         * The same path as DEVICE_EVENT_URI. The event ids and child-event flag below are added to
         * it as "&" fragments after the api key.
         */
        public static final String DELETE_DEVICE_EVENT_URI = "/v1/devices/%s/events.json";
        public static final String DELETE_DEVICE_EVENT_URI_EVENT_ID = "&event_ids=%s";
        public static final String DELETE_DEVICE_EVENT_URI_CHILD_ID_EVENTS = "&delete_child_events=%s";
        public static final String GET_ALL_DEVICE_EVENT_URI = "/v1/devices/events.json";
        public static final String GET_ALL_DEVICE_EVENT_URI_REG_ID_PARAM = "&reg_ids=%s";

        public static final String PUBLISH_COMMAND_DEVICE_URI = "/v1/devices/%s/publish_command.json";

        public static final String SEND_COMMAND_DEVICE_URI = "/v1/devices/%s/send_command.json";

        public static final String GET_PROFILE_URI = "/v1/profile?api_key=%s";

        /**
         * Formats to the same string as GET_PROFILE_URI.
         */
        public static final String REGISTER_PROFILE_URI = "/v1/profile?api_key=%s";

        public static final String UPLOAD_PROFILE_IMAGE_URI = "/v1/profile/%s/picture?api_key=%s";

        public static final String UPLOAD_TRACKER_PROFILE_IMAGE_URI = "/v1/baby_tracker/%s/picture?api_key=%s";

        public static final String DELETE_PROFILE_IMAGE_URI = "/v1/profile/%s/picture?api_key=%s";

        public static final String DELETE_PROFILE_URI = "/v1/profile/%s?api_key=%s";

        public static final String FREE_TRIAL_DEVICE_URI = "/v1/devices/%s/free_trial.json";

        public static final String DELETE_ALL_PROFILE_URI = "/v1/profiles?api_key=%s";

        public static final String SMART_ZONE = "/v2/smartzone";

        public static final String GET_SCHEDULE_URI = "/v1/devices/%s/schedule.json";

        public static final String SCHEDULE_URI = "/v1/devices/schedule.json";

        /**
         * Takes both the setting name and its value. String.format(DEVICE_SETTINGS_PARAM, "x",
         * "1") gives "&x=1", which is added after the auth_token of the settings URIs below.
         */
        public static final String DEVICE_SETTINGS_PARAM = "&%s=%s";

        /**
         * Passes the token as auth_token rather than api_key, and its query already holds action
         * and command, so setting pairs follow with "&".
         */
        public static final String STORE_DEVICE_SETTINGS_URI = "/BMS/cameraservice?action=command&command=set_camera_setting&auth_token=%s";

        public static final String GET_DEVICE_SETTINGS_URI = "/BMS/cameraservice?action=command&command=get_camera_setting&auth_token=%s";

        public static final String DEVICE_STATUS_URI = "/v1/devices/status";

        /**
         * Added to DEVICE_STATUS_URI and takes the api key first, then the registration id.
         */
        public static final String DEVICE_STATUS_PARAMS = "?api_key=%s&registration_id=%s";

        public static final String WAKE_UP_DEVICE_URI = "/v1/devices/wakeup";

        public static final String START_TALKBACK_SESSION_URI = "/v1/devices/%s/create_talkback_session.json";

        /**
         * Like GET_DEVICE_TOKEN_URI, carries its full query inline with the api key first and the
         * registration id second.
         */
        public static final String GET_DEVICE_CERTIFICATE_URI = "/v1/devices/certificates.json?api_key=%s&registration_id=%s";

        public static final String GET_DEVICE_TOKEN_URI = "/v1/devices/get_device_token?api_key=%s&registration_id=%s";

        //Device media files
        public static final String DELETE_MEDIA_FILE_PREFERENCE = "/v1/device_preferences/%s/delete_media";

    }

    /**
     * Bare parameter names with no "=" or placeholder, for code that builds query or body
     * parameters by key rather than with the format strings above.
     */
    public class Params {

        public static final String REGISTRATION_ID = "registration_id";

        public static final String API_KEY = "api_key";

    }
}

/*
 * Sends the app-related REST calls to the API server: app registration, push-notification
 * registration and unregistration, app update and deletion, the app list, country details and
 * camera credentials. Each method builds a URL from Config.getApiServerUrl(), optionally
 * serializes a request object with Gson, and adds a GsonRequest to the shared Volley queue.
 * Results reach the caller's listener or errorListener asynchronously, so each method returns at
 * once. All methods share one header map that the constructor seeds with the app headers plus a
 * JSON Content-Type. Every call first removes Content-Length, and calls that send a JSON body set
 * it again to that body's UTF-8 byte length.
 */
package com.jalbebex.framework.networkinterface.app;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.jalbebex.framework.common.util.HubbleLog;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;
import com.jalbebex.framework.networkinterface.volley.GsonRequest;
import com.jalbebex.framework.networkinterface.volley.NetworkManager;
import com.jalbebex.framework.service.cloudclient.Config;
import com.jalbebex.framework.service.cloudclient.app.pojo.request.AppID;
import com.jalbebex.framework.service.cloudclient.app.pojo.request.RegNotification;
import com.jalbebex.framework.service.cloudclient.app.pojo.request.Register;
import com.jalbebex.framework.service.cloudclient.app.pojo.request.UpdateApp;
import com.jalbebex.framework.service.cloudclient.app.pojo.response.AllAppDetails;
import com.jalbebex.framework.service.cloudclient.app.pojo.response.AppDetails;
import com.jalbebex.framework.service.cloudclient.app.pojo.response.AppReqStatusDetails;
import com.jalbebex.framework.service.cloudclient.app.pojo.response.DeviceCredential;
import com.jalbebex.framework.service.cloudclient.currency.pojo.response.CountryDetails;
import com.jalbebex.framework.service.configuration.AppSDKConfiguration;

import java.nio.charset.Charset;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppManager {

    private static AppManager mInstance;

    /**
     * Network manager instance for volley
     */
    private NetworkManager mNetworkManager;

    /**
     * Holds the http headers for networking
     */
    private Map<String, String> mHeaders;

    /**
     * Holds the context
     */
    private Context mContext;

    /**
     * One Gson instance is reused to serialize every request body.
     */
    private final Gson mGSON = new Gson();

    private AppManager(Context context) {
        // Only the application context is kept, so the singleton holds no reference to the
        // caller's Activity or Service.
        mContext = context.getApplicationContext();
        mNetworkManager = NetworkManager.getInstance(mContext);

        mHeaders = new ConcurrentHashMap<String, String>();
        Map<String, String> appHeaders = AppSDKConfiguration.getInstance(mContext).getAppHttpHeader();
        if (appHeaders != null) {
            mHeaders.putAll(appHeaders);
        }
        mHeaders.put("Content-Type", "application/json; charset=UTF-8");
    }

    /**
     * Public method to get the single instance of this class
     *
     * @param context
     * @return AppManager instance
     */
    public static synchronized AppManager getInstance(Context context) {
        // The first context passed in decides the configuration and headers until resetInstance is
        // called.
        if (mInstance == null)
            mInstance = new AppManager(context);
        return mInstance;
    }

    /**
     * This clears only the static reference. The next getInstance builds a new instance and
     * reloads the headers from AppSDKConfiguration, while any reference a caller already holds
     * keeps working.
     */
    public void resetInstance() {
        mInstance = null;
    }

    public void registerRequest(Register register, final Response.Listener<AppDetails> listener,
            final Response.ErrorListener errorListener) {
        // The token is read here because it is cleared from the object before serialization.
        final String authToken = register.getAuthToken();
        // The token is added to the query string as it is, without URL-encoding.
        String requestUrl = Config.getApiServerUrl() + "/v1/apps/register.json?api_key=" + authToken;
        String postData = null;
        // This modifies the caller's Register object: its token stays null afterwards. Gson leaves
        // null fields out by default, so the JSON body has no token field.
        try {
            // the token travels in the URL, not in the body
            register.setAuthToken(null);
            postData = mGSON.toJson(register);
        } catch (Exception e) {
            HubbleLog.e(e.getMessage());
        }

        if (mHeaders.containsKey("Content-Length"))
            mHeaders.remove("Content-Length");
        if (postData != null)
            mHeaders.put("Content-Length", "" + postData.getBytes(Charset.forName("UTF-8")).length);
        final GsonRequest<AppDetails> gsonRequest = new GsonRequest<AppDetails>(Request.Method.POST, requestUrl, postData,
                AppDetails.class, mHeaders, listener, errorListener);
        mNetworkManager.getRequestQueue().add(gsonRequest);
    }

    public void registerNotificationRequest(RegNotification reqNotification,
            final Response.Listener<AppDetails> listener, final Response.ErrorListener errorListener) {
        String authToken = reqNotification.getAuthToken();
        // The %d placeholder is filled with the app id below. Because api_key already starts the
        // query string, every later parameter is appended with "&".
        String requestUrl = Config.getApiServerUrl() + "/v1/apps/%d/register_notifications.json?api_key="
                + authToken;
        // used to construct final URL for notification updates

        if (reqNotification != null) {
            // This formats the whole URL string. For app id 42 and token T it gives
            // .../v1/apps/42/register_notifications.json?api_key=T.
            requestUrl = String.format(Locale.US, requestUrl, reqNotification.getAppId());

            // Each optional parameter is added only when it is non-null, and its value is added
            // without encoding.
            if (reqNotification.getNotificationType() != null) {
                requestUrl += "&" + String.format(Locale.US, "notification_type=%s",
                        reqNotification.getNotificationType());
            }

            if (reqNotification.getAppRegID() != null) {
                requestUrl += "&" + String.format(Locale.US, "registration_id=%s", reqNotification.getAppRegID());
            }

            if (reqNotification.getAppUniqueID() != null) {
                requestUrl += "&" + String.format(Locale.US, "app_unique_id=%s", reqNotification.getAppUniqueID());
            }

            if (reqNotification.getUserID() != null) {
                requestUrl += "&" + String.format(Locale.US, "baidu_user_id=%s", reqNotification.getUserID());
            }

            if (reqNotification.getChannelID() != null) {
                requestUrl += "&" + String.format(Locale.US, "baidu_channel_id=%s", reqNotification.getChannelID());
            }

            // cert_type is always sent and defaults to "1". With every optional field null, the
            // example URL becomes ...?api_key=T&cert_type=1.
            if (reqNotification.getCertType() != null) {
                requestUrl += "&" + String.format(Locale.US, "cert_type=%s", reqNotification.getCertType());
            } else {
                requestUrl += "&" + String.format(Locale.US, "cert_type=%s", "1");
            }
        }
        if (mHeaders.containsKey("Content-Length"))
            mHeaders.remove("Content-Length");
        // This is a POST with every value in the query string and no body.
        final GsonRequest<AppDetails> gsonRequest = new GsonRequest<AppDetails>(Request.Method.POST, requestUrl, null,
                AppDetails.class, mHeaders, listener, errorListener);
        mNetworkManager.getRequestQueue().add(gsonRequest);
    }

    public void unRegisterNotificationRequest(AppID appID, final Response.Listener<AppDetails> listener,
            final Response.ErrorListener errorListener) {
        // No api_key goes in this URL. The serialized AppID below is sent as the POST body
        // instead.
        String requestUrl = Config.getApiServerUrl() + "/v1/apps/%d/unregister_notifications.json";

        if (appID != null) {
            requestUrl = String.format(Locale.US, requestUrl, appID.getID());
        }

        String postData = null;

        try {
            postData = mGSON.toJson(appID);
        } catch (Exception e) {
            HubbleLog.e(e.getMessage());
        }

        if (mHeaders.containsKey("Content-Length"))
            mHeaders.remove("Content-Length");
        if (postData != null)
            mHeaders.put("Content-Length", "" + postData.getBytes(Charset.forName("UTF-8")).length);
        final GsonRequest<AppDetails> gsonRequest = new GsonRequest<AppDetails>(Request.Method.POST, requestUrl, postData,
                AppDetails.class, mHeaders, listener, errorListener);
        mNetworkManager.getRequestQueue().add(gsonRequest);
    }

    public void updateAppRequest(UpdateApp updateApp, final Response.Listener<AppDetails> listener,
            final Response.ErrorListener errorListener) {
        // The app id goes in the path and the serialized UpdateApp is sent as a PUT body.
        String requestUrl = Config.getApiServerUrl() + "/v1/apps/%d.json";

        if (updateApp != null) {
            requestUrl = String.format(Locale.US, requestUrl, updateApp.getID());
        }

        String postData = null;

        try {
            postData = mGSON.toJson(updateApp);
        } catch (Exception e) {
            HubbleLog.e(e.getMessage());
        }

        if (mHeaders.containsKey("Content-Length"))
            mHeaders.remove("Content-Length");
        if (postData != null)
            mHeaders.put("Content-Length", "" + postData.getBytes(Charset.forName("UTF-8")).length);
        final GsonRequest<AppDetails> gsonRequest = new GsonRequest<AppDetails>(Request.Method.PUT, requestUrl, postData,
                AppDetails.class, mHeaders, listener, errorListener);
        mNetworkManager.getRequestQueue().add(gsonRequest);
    }

    public void deleteAppRequest(AppID appID, final Response.Listener<AppReqStatusDetails> listener,
            final Response.ErrorListener errorListener) {
        String requestUrl = Config.getApiServerUrl() + "/v1/apps/%d/unregister.json";

        if (appID != null) {
            requestUrl = String.format(Locale.US, requestUrl, appID.getID());
            // Unlike the other methods, this formats without an explicit Locale. api_key is added
            // only when appID is non-null.
            requestUrl += String.format("?api_key=%s", appID.getAuthToken());
        }

        if (mHeaders.containsKey("Content-Length"))
            mHeaders.remove("Content-Length");

        // This is a DELETE with no body, and its reply is parsed as AppReqStatusDetails rather
        // than AppDetails.
        final GsonRequest<AppReqStatusDetails> gsonRequest = new GsonRequest<AppReqStatusDetails>(Request.Method.DELETE,
                requestUrl, null, AppReqStatusDetails.class, mHeaders, listener, errorListener);
        mNetworkManager.getRequestQueue().add(gsonRequest);
    }

    public void getAllApplication(HubbleRequest hubbleReq, final Response.Listener<AllAppDetails> listener,
            final Response.ErrorListener errorListener) {

        String requestUrl = Config.getApiServerUrl() + "/v1/apps.json";

        if (mHeaders.containsKey("Content-Length"))
            mHeaders.remove("Content-Length");
        // This uses the constructor without a method or body, and the URL has no api_key, so the
        // request carries only the shared headers.
        final GsonRequest<AllAppDetails> gsonRequest = new GsonRequest<AllAppDetails>(requestUrl, AllAppDetails.class,
                mHeaders, listener, errorListener);
        mNetworkManager.getRequestQueue().add(gsonRequest);
    }

    public void getCountryDetails(final Response.Listener<CountryDetails> listener,
            final Response.ErrorListener errorListener) {
        String requestUrl = Config.getApiServerUrl() + "/currency/me";
        if (mHeaders.containsKey("Content-Length"))
            mHeaders.remove("Content-Length");
        final GsonRequest<CountryDetails> gsonRequest = new GsonRequest<CountryDetails>(requestUrl, CountryDetails.class,
                mHeaders, listener, errorListener);
        // The response is not stored in Volley's cache. Clearing the cache entry means no
        // conditional-request headers are attached, so every call asks the server again.
        gsonRequest.setShouldCache(false);
        gsonRequest.setCacheEntry(null);
        mNetworkManager.getRequestQueue().add(gsonRequest);
    }


    public void getCameraCredential(HubbleRequest hubbleRequest,
                                    final Response.Listener<DeviceCredential> listener,
                                    final Response.ErrorListener errorListener) {
        String requestUrl = Config.getApiServerUrl() + "/v1/apps/camera_credentials.json";


        // Here the token comes from the HubbleRequest and is added to the query string without
        // encoding.
        requestUrl += String.format(Locale.ENGLISH,
                "?api_key=%s", hubbleRequest.getAuthToken());

        if (mHeaders.containsKey("Content-Length"))
            mHeaders.remove("Content-Length");
        final GsonRequest<DeviceCredential> gsonRequest = new GsonRequest<DeviceCredential>(requestUrl, DeviceCredential.class,
                mHeaders, listener, errorListener);

        mNetworkManager.getRequestQueue().add(gsonRequest);

    }
}

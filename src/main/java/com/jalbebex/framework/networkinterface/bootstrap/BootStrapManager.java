package com.jalbebex.framework.networkinterface.bootstrap;

import android.content.Context;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.jalbebex.framework.networkinterface.volley.GsonRequest;
import com.jalbebex.framework.networkinterface.volley.NetworkManager;
import com.jalbebex.framework.service.cloudclient.bootstrap.pojo.response.BootStrapURLResponse;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fetches bootstrap URL details from the cloud.
 */
public class BootStrapManager {
    private static BootStrapManager mInstance;

    /**
     * Network manager instance for volley framework
     */
    private NetworkManager mNetworkManager;

    /**
     * Holds the http header.
     */
    private Map<String, String> mHeaders;

    private final Gson mGSON = new Gson();

    /**
     * Unlike the other managers, it adds no app-configured headers; only the JSON Content-Type is
     * set up front.
     */
    private BootStrapManager(Context context) {
        mNetworkManager = NetworkManager.getInstance(context);
        mHeaders = new ConcurrentHashMap<String, String>();
        mHeaders.put("Content-Type", "application/json; charset=UTF-8");
    }

    /**
     * Provides unique instance of the BootStrap Manager
     *
     * @param context
     * @return BootStrapManager instance
     */
    public static synchronized BootStrapManager getInstance(Context context) {
        if (mInstance == null)
            mInstance = new BootStrapManager(context);
        return mInstance;
    }

    /**
     * The next getInstance builds a new manager, so the stored X-Application-Id and X-Auth-Tenant
     * values are dropped.
     */
    public void resetInstance() {
        mInstance = null;
    }

    /**
     * Requests the bootstrap URL details from the given url.
     *
     * @param url
     * @param headerAppId
     * @param headerTenant
     * @param listener
     * @param errorListener
     */
    public void getBootStrapURLRequest(String url, String headerAppId,
                                       String headerTenant, final Response.Listener<BootStrapURLResponse> listener,
                                       final Response.ErrorListener errorListener) {

        // All three are required. A null throws before any header is changed or any request is
        // queued.
        if (url == null || headerAppId == null || headerTenant == null)
            throw new IllegalArgumentException("invalid input parameter");

        // These values stay in the shared header map until the next call overwrites them.
        mHeaders.put("X-Application-Id", headerAppId);
        mHeaders.put("X-Auth-Tenant", headerTenant);

        final GsonRequest<BootStrapURLResponse> gsonRequest = new GsonRequest<BootStrapURLResponse>(url,
                BootStrapURLResponse.class, mHeaders, listener, errorListener);
        // The url is used exactly as given, with no Config server prefix.
        mNetworkManager.getRequestQueue().add(gsonRequest);

    }

}

/*
 * Fetches the subscription plan list from the cloud API through a single shared instance. The
 * constructor sets up a header map once: it copies the app's configured HTTP headers and then adds
 * a JSON content type. getSubscriptionPlanRequest builds the URL from the API server base and the
 * plan path, adding an api_key query when a request object is given. It then queues a GsonRequest
 * on the NetworkManager's Volley queue, and the result or error comes back through the listeners
 * the caller supplies.
 */
package com.jalbebex.framework.networkinterface.subscription;

import android.content.Context;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.jalbebex.framework.networkinterface.v1.EndPoint;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;
import com.jalbebex.framework.networkinterface.volley.GsonRequest;
import com.jalbebex.framework.networkinterface.volley.NetworkManager;
import com.jalbebex.framework.service.cloudclient.Config;
import com.jalbebex.framework.service.cloudclient.subscription.pojo.response.SubscriptionPlanResponse;
import com.jalbebex.framework.service.configuration.AppSDKConfiguration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SubscriptionManager
{

    private static SubscriptionManager mInstance;
    private NetworkManager mNetworkManager;
    /**
     * Shared by every request this instance sends, so a change made here is seen by all later
     * requests. ConcurrentHashMap rejects null keys and values, so a null entry in the app header
     * map makes putAll throw NullPointerException.
     */
    private Map<String, String> mHeaders;
    private final Gson mGSON = new Gson();
    private Context mContext;

    private SubscriptionManager(Context context) {
        mContext = context;
        mNetworkManager = NetworkManager.getInstance(mContext);
        mHeaders = new ConcurrentHashMap<String, String>();
        Map<String, String> appHttpHeader = AppSDKConfiguration.getInstance(mContext).getAppHttpHeader();
        if(null != appHttpHeader)
        {
            mHeaders.putAll(appHttpHeader);
        }
        // Put after putAll, so this value replaces any Content-Type the app configuration
        // supplied.
        mHeaders.put("Content-Type", "application/json; charset=UTF-8");
    }

    /**
     * Synchronized so that two first calls racing each other still create one instance. Once an
     * instance exists, the context argument is ignored.
     */
    public synchronized static SubscriptionManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SubscriptionManager(context);
        }
        return mInstance;
    }

    /**
     * Clears the shared static reference, so the next getInstance builds a new manager and reads
     * the app headers again.
     */
    public void resetInstance() {
        mInstance = null;
    }

    public void getSubscriptionPlanRequest(HubbleRequest hubbleRequest, Response.Listener<SubscriptionPlanResponse> listener, Response.ErrorListener errorListener)
    {
        String url = Config.getApiServerUrl() + EndPoint.Subscription.GET_SUBSCRIPTION_PLAN_URI;
        if(null != hubbleRequest)
        {
            // With an auth token of "abc", the URL becomes the server base +
            // "/v3/subscription_plans.json?api_key=abc". A null hubbleRequest leaves the URL
            // without a query string.
            url = Config.getApiServerUrl() + EndPoint.Subscription.GET_SUBSCRIPTION_PLAN_URI + String.format(EndPoint.GET_API_KEY, hubbleRequest.getAuthToken());
        }

        // Drops any Content-Length entry from the shared map before the map is passed to the new
        // request.
        mHeaders.remove("Content-Length");
        GsonRequest<SubscriptionPlanResponse> getRegisteredDevices = new GsonRequest<SubscriptionPlanResponse>(url, SubscriptionPlanResponse.class, mHeaders, listener, errorListener);

        mNetworkManager.getRequestQueue().add(getRegisteredDevices);
    }
}

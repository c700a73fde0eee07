/*
 * Sends offer requests for a user to the API server through the shared Volley request queue and
 * parses the JSON replies with Gson. One instance is built lazily. It holds a single header map,
 * formed at construction from the app's configured HTTP headers plus a JSON Content-Type, and that
 * map is reused by every request. Each method builds a URL from the offer type and auth token of a
 * UserOffer. Two of the methods fetch offer details, and one posts the serialized UserOffer.
 */
package com.jalbebex.framework.service.subscription;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.jalbebex.framework.common.util.HubbleLog;
import com.jalbebex.framework.networkinterface.volley.GsonRequest;
import com.jalbebex.framework.networkinterface.volley.NetworkManager;
import com.jalbebex.framework.service.cloudclient.Config;
import com.jalbebex.framework.service.cloudclient.offer.pojo.request.UserOffer;
import com.jalbebex.framework.service.cloudclient.offer.pojo.response.UserOfferDetail;
import com.jalbebex.framework.service.cloudclient.offer.pojo.response.UserOfferOptInDetail;
import com.jalbebex.framework.service.configuration.AppSDKConfiguration;

import java.util.HashMap;
import java.util.Map;

/**
 * It is responsible for offer related operation
 *
 */
public class OfferService {

    private Context mContext;

    private final Gson mGSON;
    private NetworkManager mNetworkManager;
    /**
     * Shared by every request this instance sends. Methods mutate it in place, so a header added
     * by one request remains until another method removes it.
     */
    private Map<String, String> mHeaders;


    private static OfferService mInstance;

    private OfferService(Context mContext) {
        this.mGSON = new Gson();
        this.mContext = mContext;
        mNetworkManager = NetworkManager.getInstance(mContext);
        mHeaders = new HashMap();
        // Configured app headers are copied first so that the Content-Type set next replaces any
        // Content-Type they carry.
        Map<String, String> appHTTPHeaders = AppSDKConfiguration.getInstance(this.mContext).getAppHttpHeader();
        if (appHTTPHeaders != null)
            mHeaders.putAll(appHTTPHeaders);
        mHeaders.put("Content-Type", "application/json; charset=UTF-8");
    }

    /**
     * The context from the first call builds the instance and its headers; later calls reuse both.
     */
    public synchronized static OfferService getInstance(Context context) {
        if(mInstance == null) {
            mInstance = new OfferService(context);
        }
        return mInstance;
    }

    public void getUserOfferOptInfo(UserOffer userOfferRequest, Response.Listener<UserOfferOptInDetail> listener , Response.ErrorListener errorListener ) {
        // The offer type fills "%s" and the auth token is appended as the api_key query parameter;
        // type "x" with token "t" gives the server URL plus
        // "/v2/devices/offers/user/x/opt_info?api_key=t". Formatting happens only when the request
        // object is non-null.
        String fullUrl = Config.getApiServerUrl() + "/v2/devices/offers/user/%s/opt_info";
        if(userOfferRequest!=null) {
            fullUrl = String.format(fullUrl, userOfferRequest.getOfferType()) + String.format("?api_key=%s", userOfferRequest.getAuthToken());
        }
        // Drops any Content-Length left in the shared map by an earlier
        // consumeVideoAnalyticsUserOffer call, since this request sends no body.
        mHeaders.remove("Content-Length");
        GsonRequest<UserOfferOptInDetail> customGsonRequestGet = new GsonRequest<UserOfferOptInDetail>(fullUrl, UserOfferOptInDetail.class, mHeaders, listener, errorListener);
        mNetworkManager.getRequestQueue().add(customGsonRequestGet);
    }

    public void getUserOffer(UserOffer userOfferRequest, Response.Listener<UserOfferDetail> listener , Response.ErrorListener errorListener ) {
        String fullUrl = Config.getApiServerUrl() + "/v2/devices/offers/user/%s";
        if(userOfferRequest!=null) {
            fullUrl = String.format(fullUrl, userOfferRequest.getOfferType()) + String.format("?api_key=%s", userOfferRequest.getAuthToken());
        }
        mHeaders.remove("Content-Length");
        GsonRequest<UserOfferDetail> customGsonRequestGet = new GsonRequest<UserOfferDetail>(fullUrl, UserOfferDetail.class, mHeaders, listener, errorListener);
        mNetworkManager.getRequestQueue().add(customGsonRequestGet);
    }

    public void consumeVideoAnalyticsUserOffer(UserOffer userOfferRequest, Response.Listener<UserOfferOptInDetail> listener , Response.ErrorListener errorListener ) {
        String fullUrl = Config.getApiServerUrl() + "/v2/devices/offers/user/%s";
        if(userOfferRequest!=null) {
            fullUrl = String.format(fullUrl, userOfferRequest.getOfferType()) + String.format("?api_key=%s", userOfferRequest.getAuthToken());
        }

        // The whole UserOffer object is serialized as the POST body, and it is posted to the same
        // URL that getUserOffer reads. A serialization error is logged and leaves the body null,
        // and the request is still sent.
        String subscriptionData = null;
        try {
            subscriptionData = mGSON.toJson(userOfferRequest);
        }catch (Exception e) {
            HubbleLog.e(e.getMessage());
        }

        mHeaders.remove("Content-Length");
        // Content-Length is taken from the serialized string's length, so a body "{\"a\":1}" gives
        // 7. When there is no body, the header stays removed.
        if(subscriptionData!=null)
            mHeaders.put("Content-Length",""+subscriptionData.length());
        GsonRequest<UserOfferOptInDetail>  customGsonRequestPost = new GsonRequest<UserOfferOptInDetail>(Request.Method.POST, fullUrl, subscriptionData, UserOfferOptInDetail.class, mHeaders, listener, errorListener);
        mNetworkManager.getRequestQueue().add(customGsonRequestPost);
    }
}

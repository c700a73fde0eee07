/*
 * Obtains an OpenId token from the API server through a lazily created singleton that wraps the
 * shared Volley request queue, then waits for the parsed reply on the calling thread. The
 * constructor builds one header map for every request: app-level headers from the SDK
 * configuration, then a JSON Content-Type. getOpenIdTokenSync adds the request to the queue and
 * waits on a RequestFuture for up to ten seconds, returning null when it gets no answer in time.
 */
package com.jalbebex.framework.networkinterface.amazon;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;
import com.jalbebex.framework.networkinterface.volley.GsonRequest;
import com.jalbebex.framework.networkinterface.volley.NetworkManager;
import com.jalbebex.framework.service.cloudclient.Config;
import com.jalbebex.framework.service.cloudclient.amazon.pojo.response.OpenIdTokenResponse;
import com.jalbebex.framework.service.configuration.AppSDKConfiguration;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class AmazonManager {

	private static final String TAG = "AmazonManager";

	private static AmazonManager mInstance;

	/**
	 * Network manager instance for volley
	 */
	private NetworkManager mNetworkManager;

	/**
	 * Holds the http headers for networking
	 */
	private Map<String, String> mHeaders;

	private AmazonManager(Context context) {
		mNetworkManager = NetworkManager.getInstance(context);

		mHeaders = new ConcurrentHashMap<String, String>();
		Map<String, String> appHeaders = AppSDKConfiguration.getInstance(
				context).getAppHttpHeader();
		if (null != appHeaders) {
			mHeaders.putAll(appHeaders);
		}
		// Put after putAll, so this value replaces any Content-Type that came from the app
		// headers.
		mHeaders.put("Content-Type", "application/json; charset=UTF-8");
	}

	/**
	 * Public method to get the single instance of this class
	 * 
	 * @param context
	 * @return Amazon Manager instance
	 */
	public static synchronized AmazonManager getInstance(Context context) {
		// Only the first caller's context is used. Later contexts are ignored.
		if (null == mInstance) {
			mInstance = new AmazonManager(context);
		}
		return mInstance;
	}

	/**
	 * Blocks for up to 10 seconds waiting for the OpenId token; returns null
	 * on failure or timeout.
	 */
	public OpenIdTokenResponse getOpenIdTokenSync(String apiKey,
			Response.ErrorListener errorListener) {
		String requestUrl = Config.getApiServerUrl()
				+ "/v1/amazon_sts/appsync/getOpenIdToken.json";
		requestUrl += String.format(Locale.ENGLISH, "?api_key=%s", apiKey);
		// This request has no body, so any Content-Length that came in with the app headers is
		// dropped.
		if (mHeaders.containsKey("Content-Length"))
			mHeaders.remove("Content-Length");
		RequestFuture<OpenIdTokenResponse> future = RequestFuture.newFuture();
		// The future is the success listener. The caller's errorListener still receives failures
		// separately.
		GsonRequest<OpenIdTokenResponse> openIdTokenRequest = new GsonRequest<>(
				Request.Method.POST, requestUrl, null,
				OpenIdTokenResponse.class, mHeaders, future, errorListener);
		mNetworkManager.getRequestQueue().add(openIdTokenRequest);
		try {
			// This returns the deserialized response, or it throws and control falls through to
			// return null.
			return future.get(10, TimeUnit.SECONDS);
		} catch (InterruptedException | ExecutionException | TimeoutException e) {
			Log.e(TAG, e + " - exception -");
		}
		return null;
	}
}

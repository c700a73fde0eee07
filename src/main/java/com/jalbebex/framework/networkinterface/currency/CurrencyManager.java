package com.jalbebex.framework.networkinterface.currency;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.jalbebex.framework.networkinterface.volley.GsonRequest;
import com.jalbebex.framework.networkinterface.volley.NetworkManager;
import com.jalbebex.framework.service.cloudclient.Config;
import com.jalbebex.framework.service.cloudclient.currency.pojo.response.CurrencyExchangeDetails;
import com.jalbebex.framework.service.configuration.AppSDKConfiguration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class is used to create Currency Services and request the data, built using framework component of Volley
 * Library
 * 
 * It used Volley library to request the Currency services Request using GSON library
 *
 * @see Response Volley library
 */
public class CurrencyManager {

	private static CurrencyManager mCurrencyManagerInstance;
	private final Gson mGSON = new Gson();
	private NetworkManager mNetworkManager;
	private Context mContext;
	private Map<String, String> mHeaders;

	/**
	 * Headers are copied once from the app configuration. Content-Type is put after them, so it
	 * overrides any app-supplied value for that key.
	 */
	private CurrencyManager(Context context) {
		this.mContext = context.getApplicationContext();
		this.mNetworkManager = NetworkManager.getInstance(this.mContext);
		mHeaders = new ConcurrentHashMap<String, String>();
		Map<String, String> appHeader = AppSDKConfiguration.getInstance(mContext.getApplicationContext()).getAppHttpHeader();
		if (null != appHeader) {
			this.mHeaders.putAll(appHeader);
		}

		mHeaders.put("Content-Type", "application/json; charset=UTF-8");
	}

	/**
	 * Get instance of currencyManager
	 * 
	 */
	public static synchronized CurrencyManager getInstance(Context context) {
		// Only the first context passed in is kept. Later calls return the same instance and
		// ignore their argument.
		if (mCurrencyManagerInstance == null) {
			mCurrencyManagerInstance = new CurrencyManager(context);
		}
		return mCurrencyManagerInstance;
	}

	/**
	 * Clears the shared instance, so the next getInstance call rebuilds the headers and network
	 * manager from its context.
	 */
	public void resetInstance() {
		mCurrencyManagerInstance = null;
	}

	/**
	 * This is used to get and Exchange Currency details based an ipAddress and planId.
	 * 
	 * A service request of type <code>ExchangeCurrencyDetails</code> , where the querying parameter is ipAddress and
	 * planId
	 * 
	 * @see GsonRequest
	 * @param ipAddress
	 *            querying parameter for the service type <code>ExchangeCurrencyDetails</code>
	 * @param planID
	 *            querying parameter for the service type <code>ExchangeCurrencyDetails</code>
	 * @param listener
	 *            {@link com.android.volley.Response.Listener} delivers the response to call the CurrencyManager works
	 *            with the class {@link CurrencyExchangeDetails}
	 * @param errorListener
	 *            {@link com.android.volley.Response.ErrorListener} error response received for the request made by
	 *            CurrencyManager works with the class {@link Response.ErrorListener}
	 * @return always false; the result is delivered through the listeners
	 */
	public boolean getExchangeCurrencyDetails(String ipAddress, String planID,
			Response.Listener<CurrencyExchangeDetails> listener, Response.ErrorListener errorListener) {
		// With a null argument no request is queued and neither listener is ever called. The
		// caller gets false in both cases, so the return value cannot tell them apart.
		if ((ipAddress == null) || (planID == null)) {
			return false;
		}

		// The arguments fill the configured URL template in order: ipAddress first, then planID.
		String responseUrl = String.format(Config.getExchangeCurrencyServerUrl(), ipAddress, planID);
		GsonRequest<CurrencyExchangeDetails> request = new GsonRequest<CurrencyExchangeDetails>(Request.Method.GET, responseUrl,
				null, CurrencyExchangeDetails.class, mHeaders, listener, errorListener);
		mNetworkManager.getRequestQueue().add(request);
		return false;
	}

}

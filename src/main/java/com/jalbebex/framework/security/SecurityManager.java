/*
 * Queues two kinds of GET request on the Volley queue held by the NetworkManager instance: a
 * Gson-parsed certificate lookup that uses a header map kept for the object's lifetime, and a raw
 * byte download made with InputStreamVolleyRequest. Both methods return at once, and results reach
 * only the listeners passed in.
 */
package com.jalbebex.framework.security;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.jalbebex.framework.networkinterface.volley.GsonRequest;
import com.jalbebex.framework.networkinterface.volley.InputStreamVolleyRequest;
import com.jalbebex.framework.networkinterface.volley.NetworkManager;
import com.jalbebex.framework.service.cloudclient.Config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SecurityManager
{
	/**
	 * Created once in the constructor and passed to every certificate request, so any change here
	 * carries over to later requests.
	 */
	private Map<String, String> mHeaders;
	private Context mContext;
	private NetworkManager mNetworkManager;
	private final Gson mGSON = new Gson();

	public SecurityManager(Context context)
	{
		this.mContext = context;
		this.mNetworkManager = NetworkManager.getInstance(mContext);

		// Most of the API it is JSON
		mHeaders = new ConcurrentHashMap<String, String>();
		mHeaders.put("Content-Type", "application/json; charset=UTF-8");
	}


	public void getUserCertificates(String api_key,
			Response.Listener<CertificateDetails> listener, Response.ErrorListener errListener)
	{
		String url = Config.getApiServerUrl();
		// Without an api_key, the request goes to the bare server URL, with no certificates path
		// or query appended.
		if (api_key != null)
		{
			url += String.format("/v1/users/certificates.json?api_key=%s",
					api_key);
		}

		// Because the map persists across calls, Content-Length is removed before each certificate
		// request; when the key is absent this has no effect.
		mHeaders.remove("Content-Length"); // remove some unnecessary headers

		GsonRequest<CertificateDetails> jsonRequest = new GsonRequest<CertificateDetails>(
				url, CertificateDetails.class, mHeaders, listener, errListener);
		mNetworkManager.getRequestQueue().add(jsonRequest);
	}

	public void downloadByteStreamData(String url,
			Response.Listener<byte[]> responseListener,
			com.android.volley.Response.ErrorListener errorListener)
	{

		// The response listener receives the whole body as a byte array.
		InputStreamVolleyRequest request = new InputStreamVolleyRequest(
				Request.Method.GET, url, responseListener, errorListener, null);
		mNetworkManager.getRequestQueue().add(request);

	}

}

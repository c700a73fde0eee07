package com.jalbebex.framework.networkinterface.job;

import android.content.Context;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.jalbebex.framework.networkinterface.volley.HeaderGsonRequest;
import com.jalbebex.framework.networkinterface.volley.NetworkManager;
import com.jalbebex.framework.service.cloudclient.Config;
import com.jalbebex.framework.service.cloudclient.job.pojo.request.GetJobStatus;
import com.jalbebex.framework.service.cloudclient.job.pojo.response.GetJobDetail;
import com.jalbebex.framework.service.configuration.AppSDKConfiguration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This Class is used to create Job Manager, request the Job the Data.
 * It requests the JOB to VOLLEY Library in order to receive data back from server.
 * 
 * It used GSON Library to parse the data received from server to display that on screen.
 *
 */
public class JobManager {

	private static JobManager mInstance;
	private final Gson mGSON = new Gson();
	private Context mContext;
	private NetworkManager mNetworkManager;
	private Map<String, String> mHeaders;

	/**
	 * The header map starts from the app-supplied HTTP headers. Content-Type is put after them, so
	 * it always wins over an app value for that key.
	 */
	private JobManager(Context context) {
		this.mContext = context;
		this.mNetworkManager = NetworkManager.getInstance(this.mContext);
		this.mHeaders  = new ConcurrentHashMap<String, String>();
		Map<String, String> appHeader = AppSDKConfiguration.getInstance(mContext).getAppHttpHeader();
		if (null != appHeader){
			this.mHeaders.putAll(appHeader);
		}
		this.mHeaders.put("Content-Type", "application/json; charset=UTF-8");
	}

	/**
	 * JobManager class instance
	 * @return  {@link com.jalbebex.framework.networkinterface.job.JobManager}
	 */
	public static synchronized JobManager getInstance(Context context) {
		// The first context wins. Later arguments are ignored until resetInstance clears the
		// shared field.
		if (mInstance == null) {
			mInstance = new JobManager(context);
		}
		return mInstance;
	}

	public void resetInstance(){
		mInstance = null;
	}

	/**
	 * This is used to get the Job Status details received from server if the request is sucessful and not an error.
	 * .It used to by pass the parameter {@link com.jalbebex.framework.service.cloudclient.job.pojo.request.GetJobStatus}
	 * to query the API server and get the data on server.
	 * 
	 *
	 * @param getJobStatus get the details if a job is progress or being executed
	 * @param listener {@link com.android.volley.Response.Listener} receives the parsed {@link GetJobDetail}
	 * @param errorListener {@link com.android.volley.Response.ErrorListener} return the error from server particular to the request
	 */
	public void getJobStatus(GetJobStatus getJobStatus,Response.Listener<GetJobDetail> listener,Response.ErrorListener errorListener){
		String responseUrl = Config.getApiServerUrl() + "/v1/jobs/%s";
		// The job ID and auth token go into the URL, with the token sent as the api_key query
		// parameter.
		if(getJobStatus != null){
			responseUrl = Config.getApiServerUrl() + getJobStatus.getJobID() + String.format("?api_key=%s", getJobStatus.getAuthToken());
		}
		
		//Remove Header Content-Length

		mHeaders.remove("Content-Length");
		// This GET has no body. Dropping Content-Length above keeps any such header from the app
		// configuration off the request.
		HeaderGsonRequest<GetJobDetail> request = new HeaderGsonRequest<GetJobDetail>(responseUrl, GetJobDetail.class, mHeaders, listener, errorListener);
		mNetworkManager.getRequestQueue().add(request);
	}

	/**
	 * Builds the same URL and request as getJobStatus. The listener receives a parsed
	 * GetJobDetail.
	 */
	public void getSmartZoneJobStatus(GetJobStatus getJobStatus,Response.Listener<GetJobDetail> listener,Response.ErrorListener errorListener){
		String responseUrl = Config.getApiServerUrl() + "/v1/jobs/%s";
		if(getJobStatus != null){
			responseUrl = Config.getApiServerUrl() + getJobStatus.getJobID() + String.format("?api_key=%s", getJobStatus.getAuthToken());
		}
		//Remove Header Content-Length

		mHeaders.remove("Content-Length");
		HeaderGsonRequest<GetJobDetail> request = new HeaderGsonRequest<GetJobDetail>(responseUrl, GetJobDetail.class, mHeaders, listener, errorListener);
		mNetworkManager.getRequestQueue().add(request);
	}

}

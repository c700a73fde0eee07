/*
 * Builds Volley requests for the profile endpoints of the API server and adds them to the
 * NetworkManager queue, with results delivered only through the caller's listeners. A single
 * lazily created instance holds one header map, seeded from the app's configured HTTP headers plus
 * a JSON Content-Type, and every request except the image download is built with it. Each method
 * formats a URL carrying the profile ID and api_key. Where there is a body, it serializes the
 * request object with Gson or builds a multipart entity. Because the map is shared, every method
 * except the image download first removes the Content-Length left by an earlier call.
 */
package com.jalbebex.framework.networkinterface.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.android.internal.http.multipart.FilePart;
import com.android.internal.http.multipart.MultipartEntity;
import com.android.internal.http.multipart.Part;
import com.android.internal.http.multipart.StringPart;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.google.gson.Gson;
import com.jalbebex.framework.common.util.HubbleLog;
import com.jalbebex.framework.networkinterface.volley.GsonRequest;
import com.jalbebex.framework.networkinterface.volley.MultiPartRequest;
import com.jalbebex.framework.networkinterface.volley.NetworkManager;
import com.jalbebex.framework.service.cloudclient.Config;
import com.jalbebex.framework.service.cloudclient.profile.pojo.request.MultiDeleteProfile;
import com.jalbebex.framework.service.cloudclient.profile.pojo.request.ProfileID;
import com.jalbebex.framework.service.cloudclient.profile.pojo.request.ProfileImage;
import com.jalbebex.framework.service.cloudclient.profile.pojo.request.RegisterProfile;
import com.jalbebex.framework.service.cloudclient.profile.pojo.request.UpdateProfile;
import com.jalbebex.framework.service.cloudclient.profile.pojo.response.ProfileDeleteStatus;
import com.jalbebex.framework.service.cloudclient.profile.pojo.response.ProfileDetails;
import com.jalbebex.framework.service.cloudclient.profile.pojo.response.ProfileImageStatus;
import com.jalbebex.framework.service.cloudclient.profile.pojo.response.ProfileUpdateStatus;
import com.jalbebex.framework.service.cloudclient.profile.pojo.response.RegisterProfileDetails;
import com.jalbebex.framework.service.configuration.AppSDKConfiguration;

import com.android.volley.VolleyError;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * <p>
 * This class is used to create the Services for the ProfileManager and to Request for the Data.
 * 
 * It used Volley library to request the Profile services Request using GSON library.
 * 
 * 
 * Here we are requesting multiple operations to be performed for the Profile
 * like delete,register,update,download,upload,get,etc.. all these operations are managed by this ProfileManager
 * .
 * 
 */
public class ProfileManager {

	/**
	 * Created on the first getInstance call and cleared by resetInstance, so the next getInstance
	 * builds a new manager that reads the app headers again.
	 */
	private static ProfileManager mInstance;
	/**
	 * Serializes the request bodies for register, multi-delete and update.
	 */
	private final Gson mGSON = new Gson();
	/** reference to context **/
	private Context mContext;
	/**
	 * Supplies the Volley request queue that every method adds its request to.
	 */
	private NetworkManager mNetworkManager;
	/**
	 * One map passed to every request; its Content-Length entry is overwritten per call, so its
	 * value reflects only the most recent body.
	 */
	private Map<String, String> mHeaders;


	/**
	 * ProfileManager private constructor
	 * 
	 */
	private ProfileManager(Context context) {
		this.mContext = context;
		this.mNetworkManager = NetworkManager.getInstance(this.mContext);
		this.mHeaders = new ConcurrentHashMap<String, String>();
		// App headers are copied first, so the Content-Type put below replaces any Content-Type
		// the app configuration supplied.
		Map<String, String> appHeader = AppSDKConfiguration.getInstance(mContext).getAppHttpHeader();
		if (null != appHeader) {
			this.mHeaders.putAll(appHeader);
		}

		this.mHeaders.put("Content-Type", "application/json; charset=UTF-8");
	}

	/**
	 * Get instance of ProfileManager
	 * 
	 */
	public static synchronized ProfileManager getInstance(Context context) {
		// Only the first call's context is used; later calls return the existing instance and
		// ignore their argument.
		if (mInstance == null) {
			mInstance = new ProfileManager(context);
		}
		return mInstance;
	}

	public void resetInstance() {
		mInstance = null;
	}


	/**
	 * POSTs to /v1/profile with the api_key in the query string; the token is nulled on the
	 * caller's object before serialization, so it goes only in the URL and the caller's object
	 * stays modified afterwards.
	 */
	public void registerProfile(String api_key, RegisterProfile registerProfile,Response.Listener<RegisterProfileDetails> listener, Response.ErrorListener errorListener) {
		String profileUrl = Config.getApiServerUrl() + String.format("/v1/profile?api_key=%s", api_key);
		String requestJson = null;
		
		/**Removing the api_key from profile to create a Json format**/
		registerProfile.setAuthToken(null);
		try{
			// If Gson throws, requestJson stays null, the request is sent without a body and no
			// Content-Length is set below.
			requestJson = this.mGSON.toJson(registerProfile);
		}catch (Exception e) {
			HubbleLog.e(e.getMessage());
			
		}

		
		//Remove Header Content-Length

		mHeaders.remove("Content-Length");
		 // mHeaders is shared by every request from this manager. The old Content-Length is
		 // removed first and set again only when there is a body. Its value is the JSON string's
		 // UTF-8 byte count.
		 if(requestJson != null){
			 mHeaders.put("Content-Length",""+requestJson.getBytes(Charset.forName("UTF-8")).length);
		}
		

		// The JSON string is the POST body and the response is parsed into RegisterProfileDetails.
		GsonRequest<RegisterProfileDetails> request = new GsonRequest<RegisterProfileDetails>(Request.Method.POST, profileUrl, requestJson,
				RegisterProfileDetails.class, mHeaders, listener, errorListener);
		mNetworkManager.getRequestQueue().add(request);
	}

	/**
	 * Plain GET with no body, so the only header change is dropping a Content-Length left over
	 * from a previous call.
	 */
	public void getProfileDataRequest(String api_key, Response.Listener<ProfileDetails> listener,Response.ErrorListener errorListener){
		String profileUrl = Config.getApiServerUrl() + String.format("/v1/profile?api_key=%s", api_key);

		
		
		mHeaders.remove("Content-Length");

		GsonRequest<ProfileDetails> request = new GsonRequest<ProfileDetails>(profileUrl, ProfileDetails.class, mHeaders, listener, errorListener);
		mNetworkManager.getRequestQueue().add(request);
	}

	/**
	 * With a null ProfileID the URL is just the server base URL; otherwise it is /v1/profile/{id}
	 * with the api_key from the same object.
	 */
	public void deleteProfile(ProfileID ProfileID,Response.Listener<ProfileDeleteStatus> listener ,Response.ErrorListener errorListener){
		String deleteProfileIDUrl = Config.getApiServerUrl();
		
		if(ProfileID != null){
			deleteProfileIDUrl = Config.getApiServerUrl() + String.format("/v1/profile/%s?api_key=%s",ProfileID.getProfileID(),ProfileID.getAuthToken());
		}

		
		mHeaders.remove("Content-Length");

		GsonRequest<ProfileDeleteStatus> request = new GsonRequest<ProfileDeleteStatus>(Request.Method.DELETE, deleteProfileIDUrl, null,
				ProfileDeleteStatus.class, mHeaders, listener, errorListener);
		// Timeout is 60 seconds, converted to 60000 ms; retry count and backoff are Volley's
		// defaults.
		request
		.setRetryPolicy(new DefaultRetryPolicy(
				(int) TimeUnit.SECONDS.toMillis(60),
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mNetworkManager.getRequestQueue().add(request);

	}

	/**
	 * Sends a DELETE with a JSON body to /v1/profiles; the auth token is read into the URL first
	 * and then nulled, so that order keeps it out of the body.
	 */
	public void deleteAllProfile(MultiDeleteProfile multiDeleteProfile,Response.Listener<ProfileDeleteStatus> listener ,Response.ErrorListener errorListener){
		String deleteProfileIDUrl = Config.getApiServerUrl();
		if(multiDeleteProfile != null){
			deleteProfileIDUrl = Config.getApiServerUrl() + String.format("/v1/profiles?api_key=%s",multiDeleteProfile.getAuthToken());
		}

		String requestJson = null;
		
		    /**Removing the api_key from profile to create a Json format**/
			multiDeleteProfile.setAuthToken(null);
		try{
			requestJson = this.mGSON.toJson(multiDeleteProfile);
			// Logs the serialized body under the tag "TAG".
			Log.d("TAG", "responseBody "+requestJson);
		}catch (Exception e) {
			HubbleLog.e(e.getMessage());
		}

		//Remove Header Content-Length

		mHeaders.remove("Content-Length");
		
		 if(requestJson != null){
			 // This length is the string's char count, whereas register and update use the UTF-8
			 // byte count; the two agree whenever the JSON is all ASCII.
			 mHeaders.put("Content-Length",""+requestJson.length());
		}
		GsonRequest<ProfileDeleteStatus> request = new GsonRequest<ProfileDeleteStatus>(Request.Method.DELETE, deleteProfileIDUrl, requestJson,
				ProfileDeleteStatus.class, mHeaders, listener, errorListener);
		// TimeUnit converts 5000 seconds to 5,000,000 ms, which fits in an int; Volley gets 2
		// retries with a backoff multiplier of 2.0, doubling the timeout on each retry.
		request
		.setRetryPolicy(new DefaultRetryPolicy(
				(int) TimeUnit.SECONDS.toMillis(5000),
				2,
				2.0f));
		mNetworkManager.getRequestQueue().add(request);

	}
	
	/**
	 * PUTs to /v1/profile/{id}; the profile ID is read into the URL before it is nulled, so it is
	 * left out of the body. The auth token is not cleared here, unlike in register.
	 */
	public void updateProfileRequest(UpdateProfile updateProfile,Response.Listener<ProfileUpdateStatus> listener ,Response.ErrorListener errorListener){
		String updateProfileUrl = Config.getApiServerUrl();
		if(updateProfile != null){
			updateProfileUrl = Config.getApiServerUrl() + String.format("/v1/profile/%s?api_key=%s",updateProfile.getProfileID(),updateProfile.getAuthToken());
		}

		String requestJson = null;

		/**Removing the FeildValues profileID to create a Json format**/
		updateProfile.setProfileID(null);
		try{
			requestJson = this.mGSON.toJson(updateProfile);
		}catch (Exception e) {
			HubbleLog.e(e.getMessage());
		}

		//Remove Header Content-Length

		mHeaders.remove("Content-Length");
		
		 if(requestJson != null){
			 mHeaders.put("Content-Length",""+requestJson.getBytes(Charset.forName("UTF-8")).length);
		}
		GsonRequest<ProfileUpdateStatus> request = new GsonRequest<ProfileUpdateStatus>(Request.Method.PUT, updateProfileUrl, requestJson,
				ProfileUpdateStatus.class, mHeaders, listener, errorListener);
		
		mNetworkManager.getRequestQueue().add(request);

	}
	


	/**
	 * Sends a multipart request to /v1/profile/{id}/picture with two fixed string fields and the
	 * file at fileUri.
	 */
	public void uploadProfileImage(String fileUri,ProfileImage profileImage,Response.Listener<ProfileImageStatus> listener ,Response.ErrorListener errorListener){
		String uploadProfileImageUrl = Config.getApiServerUrl();
		if(profileImage != null){
			uploadProfileImageUrl = Config.getApiServerUrl() + String.format("/v1/profile/%s/picture?api_key=%s",profileImage.getProfileID(),profileImage.getAuthToken());
		}
		
		
		// The path is not checked here; a missing or unreadable file shows up as an exception
		// while the parts are built, which the catch below reports.
		final File uploadFile = new File(fileUri);

		try {
				Part[] parts = {
						new StringPart("device_id", "123" ),
						new StringPart("timestamp", "123" ),
						new FilePart("file", uploadFile )
				};

				MultipartEntity multipartEntity =
						new MultipartEntity(
								parts
								);

				// Overrides the entity's content type with plain multipart/form-data.
				multipartEntity.setContentType("multipart/form-data");

				//Remove Header Content-Length

				mHeaders.remove("Content-Length");
				
				// The entity's computed length covers the string parts, the file bytes and the
				// multipart framing, and is sent as Content-Length.
				mHeaders.put("Content-Length",""+ multipartEntity.getContentLength());

				MultiPartRequest<ProfileImageStatus> request = new MultiPartRequest<ProfileImageStatus>(uploadProfileImageUrl, ProfileImageStatus.class, mHeaders, listener, errorListener,multipartEntity);
				// Same long timeout as multi-delete: 5,000,000 ms, 2 retries, backoff 2.0.
				request
				.setRetryPolicy(new DefaultRetryPolicy(
						(int) TimeUnit.SECONDS.toMillis(5000),
						2,
						2.0f));
				
				mNetworkManager.getRequestQueue().add(request);
				
		} catch (Exception e) {
				// A failure while building the entity is printed. No request is queued and
				// the error listener is called.
				e.printStackTrace();
				if (errorListener != null) {
					errorListener.onErrorResponse(new VolleyError(e));
				}
		}
	}

	/**
	 * Same flow as uploadProfileImage, but the picture is posted under
	 * /v1/baby_tracker/{id}/picture instead of /v1/profile.
	 */
	public void uploadTrackerProfileImage(String fileUri,ProfileImage profileImage,Response.Listener<ProfileImageStatus> listener ,Response.ErrorListener errorListener){
		String uploadProfileImageUrl = Config.getApiServerUrl();
		if(profileImage != null){
			uploadProfileImageUrl = Config.getApiServerUrl() + String.format("/v1/baby_tracker/%s/picture?api_key=%s",profileImage.getProfileID(),profileImage.getAuthToken());
		}
		
		
		final File uploadFile = new File(fileUri);

		try {
				Part[] parts = {
						new StringPart("device_id", "123" ),
						new StringPart("timestamp", "123" ),
						new FilePart("file", uploadFile )
				};

				MultipartEntity multipartEntity =
						new MultipartEntity(
								parts
								);

				multipartEntity.setContentType("multipart/form-data");

				//Remove Header Content-Length

				mHeaders.remove("Content-Length");
				
				mHeaders.put("Content-Length",""+ multipartEntity.getContentLength());

				MultiPartRequest<ProfileImageStatus> request = new MultiPartRequest<ProfileImageStatus>(uploadProfileImageUrl, ProfileImageStatus.class, mHeaders, listener, errorListener,multipartEntity);
				request
				.setRetryPolicy(new DefaultRetryPolicy(
						(int) TimeUnit.SECONDS.toMillis(5000),
						2,
						2.0f));
				
				mNetworkManager.getRequestQueue().add(request);
				
		} catch (Exception e) {
				// Any failure while building the parts or entity reaches the caller only through
				// errorListener, and no request is queued.
				e.printStackTrace();
				if (errorListener != null) {
					errorListener.onErrorResponse(new VolleyError(e));
				}
		}
	}
	
	/**
	 * DELETE with no body on the profile's picture path, using a 60 second timeout with Volley's
	 * default retries.
	 */
	public void deleteProfileImage(ProfileID ProfileID,Response.Listener<ProfileDeleteStatus> listener ,Response.ErrorListener errorListener){
		String deleteProfileImageUrl = Config.getApiServerUrl();

		if(ProfileID != null){
			deleteProfileImageUrl = Config.getApiServerUrl() + String.format("/v1/profile/%s/picture?api_key=%s",ProfileID.getProfileID(),ProfileID.getAuthToken());
		}

		//Remove Header Content-Length

		mHeaders.remove("Content-Length");
		GsonRequest<ProfileDeleteStatus> request = new GsonRequest<ProfileDeleteStatus>(Request.Method.DELETE, deleteProfileImageUrl, null,
				ProfileDeleteStatus.class, mHeaders, listener, errorListener);
		request
		.setRetryPolicy(new DefaultRetryPolicy(
				(int) TimeUnit.SECONDS.toMillis(60),
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mNetworkManager.getRequestQueue().add(request);

	}


	/**
	 * Uses Volley's ImageRequest directly on the given URL, with none of the shared headers; the
	 * bitmap is decoded to fit maxWidth and maxHeight with the scale type, and a zero limit means
	 * that side is unconstrained.
	 */
	public void downloadProfileImage(String url,int maxWidth, int maxHeight,	ImageView.ScaleType scaleType, Bitmap.Config decodeConfig, 	Response.Listener<Bitmap> respListener, Response.ErrorListener errorListener) {
		ImageRequest imageRequest = new ImageRequest(url, respListener,maxWidth, maxHeight,scaleType,decodeConfig,errorListener);
		mNetworkManager.getRequestQueue().add(imageRequest);
	}

}

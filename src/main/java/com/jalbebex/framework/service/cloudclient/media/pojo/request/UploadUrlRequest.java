/*
 * Asks for an upload URL. The API key goes to the HubbleRequest base, and the registration ID and
 * file name are set afterwards.
 */
package com.jalbebex.framework.service.cloudclient.media.pojo.request;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;

public class UploadUrlRequest extends HubbleRequest {

	@SerializedName("registration_id")
	private String mRegistrationId;
	
	/**
	 * The key is camelCase "fileName", unlike the snake_case registration key above.
	 */
	@SerializedName("fileName")
	private String mFilename;
	
	public UploadUrlRequest(String apiKey) {
		super(apiKey);
	}
	public String getFilename() {
		return mFilename;
	}
	public void setFilename(String fileName) {
		this.mFilename = fileName;
	}
	public String getRegistrationId() {
		return mRegistrationId;
	}
	public void setRegistrationId(String registrationId) {
		this.mRegistrationId = registrationId;
	}
	
	
}

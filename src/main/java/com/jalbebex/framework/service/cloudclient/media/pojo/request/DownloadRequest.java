/*
 * Carries a media download request. The API key goes to the HubbleRequest base and the
 * registration ID is held alongside it. The file names, file type and content type form the JSON
 * body and are set through setters.
 */
package com.jalbebex.framework.service.cloudclient.media.pojo.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;

public class DownloadRequest extends HubbleRequest {

	@Expose(serialize = false, deserialize = false)
	private String mRegistrationID;
	
	@SerializedName("files")
	private String[] mFiles;
	
	@SerializedName("file_type")
	private String mFileType;

	@SerializedName("content_type")
	private String mContentType;
	
	public DownloadRequest(String apiKey,String registrationID) {
		super(apiKey);
		this.mRegistrationID = registrationID;
	}

	public String getRegistrationID() {
		return mRegistrationID;
	}

	public void setRegistrationID(String registrationID) {
		this.mRegistrationID = registrationID;
	}

	public String[] getFiles() {
		return mFiles;
	}

	public void setFiles(String[] files) {
		this.mFiles = files;
	}

	public String getFileType() {
		return mFileType;
	}

	public void setFileType(String fileType) {
		this.mFileType = fileType;
	}

	public String getContentType() {
		return mContentType;
	}

	public void setContentType(String contentType) {
		this.mContentType = contentType;
	}
}

package com.jalbebex.framework.service.cloudclient.media.pojo.response;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

/** The server's answer to an upload URL request: {"status": 200, "data": {"url": ...}}. */
public class UploadUrlResponse extends HubbleResponse {

	@SerializedName("data")
	private UploadUrl mData;

	public UploadUrl getData() {
		return mData;
	}

	public static class UploadUrl {
		@SerializedName("url")
		private String mUrl;

		public String getUrl() {
			return mUrl;
		}
	}
}

package com.jalbebex.framework.service.cloudclient.media.pojo.response;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

/**
 * The server's answer to a media download request: {"contents": [{"url": ...}]},
 * one entry per file asked for.
 */
public class DownloadResponse extends HubbleResponse {

	@SerializedName("contents")
	private Content[] mContents;

	public Content[] getContents() {
		return mContents;
	}

	public class Content {
		@SerializedName("url")
		private String mUrl;

		public String getUrl() {
			return mUrl;
		}
	}
}

/*
 * Parses one preloaded medium, keeping its type as a string so leading zeros such as "00" stay
 * intact.
 */
package com.jalbebex.framework.service.cloudclient.media.pojo.response;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

/** One medium preloaded on a device: {"name": file, "title": ..., "type": "00" or "02"}. */
public class PreloadedMediaResponse extends HubbleResponse {

	@SerializedName("name")
	private String mName;
	@SerializedName("title")
	private String mTitle;
	@SerializedName("type")
	private String mType;

	public String getName() {
		return mName;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getType() {
		return mType;
	}

	@Override
	public String toString() {
		// With type "02" and name "a.mp3" this gives "02:a.mp3"; a null field prints as "null".
		return mType + ":" + mName;
	}
}

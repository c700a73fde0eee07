/*
 * Bundles the parameters of one download-or-share request: a request code, action and share types
 * as ints, a URL list, a video, a device and an event code. Each setter stores its argument as
 * given, with no checks, and each getter returns it.
 */
package com.util;

import com.jalbebex.devcomm.Device;
import com.jalbebex.ui.EventVideo;

import java.util.List;

public class DownloadAndShareEvent {

	/**
	 * Until its setter runs, each int field reads 0 and each reference field reads null.
	 */
	private int mRequestCode;
	private int mActionType;
	private int mEventShareType;
	private List<String> mURLList;
	private EventVideo mEventVideo;
	private Device mSelectedDevice;
	private String mEventCode;

	public int getRequestCode() {
		return mRequestCode;
	}

	public void setRequestCode(int mRequestCode) {
		this.mRequestCode = mRequestCode;
	}

	public List<String> getUrlList() {
		return mURLList;
	}

	/**
	 * The caller's list reference is kept rather than copied, so later changes to that list show
	 * through getUrlList.
	 */
	public void setUrlList(List<String> mURLList) {
		this.mURLList = mURLList;
	}

	public int getEventShareType() {
		return mEventShareType;
	}

	public void setEventShareType(int mEventShareType) {
		this.mEventShareType = mEventShareType;
	}

	public int getActionType() {
		return mActionType;
	}

	public void setActionType(int mActionType) {
		this.mActionType = mActionType;
	}

	public Device getSelectedDevice() {
		return mSelectedDevice;
	}

	public void setSelectedDevice(Device mSelectedDevice) {
		this.mSelectedDevice = mSelectedDevice;
	}

	public EventVideo getEventVideo() {
		return mEventVideo;
	}

	public void setEventVideo(EventVideo mEventVideo) {
		this.mEventVideo = mEventVideo;
	}

	public String getEventCode() {
		return mEventCode;
	}

	public void setEventCode(String mEventCode) {
		this.mEventCode = mEventCode;
	}

}

package com.jalbebex.ui;

import java.util.Date;

/**
 * A video event as the event screens pass it on: its code (from Event), when it happened and
 * where the camera keeps the clip (storage mode 1: on the camera's own storage).
 */
public class EventVideo extends Event {

	private int mStorageMode;
	private Date mEventTime;

	public int getStorageMode() {
		return mStorageMode;
	}

	public Date getEventTime() {
		return mEventTime;
	}
}

/*
 * Serializable holder for one event code string, read and replaced through a plain getter and
 * setter.
 */
package com.jalbebex.ui;

import java.io.Serializable;

public class Event implements Serializable {

	protected String eventCode;
	
	
	public String getEventCode() {
		return eventCode;
	}
	public void setEventCode(String eventCode) {
		this.eventCode = eventCode;
	}

	
	
	
}

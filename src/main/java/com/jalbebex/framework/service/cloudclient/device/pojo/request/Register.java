/*
 * Holds the fields of a device registration request, each mapped by Gson's @SerializedName to a
 * snake_case JSON key such as registration_id. The constructors fill name, registration ID,
 * firmware version and time zone. Mode, parent, host network details and the attributes map are
 * filled only through setters or the public fields, so they stay null until then.
 */
package com.jalbebex.framework.service.cloudclient.device.pojo.request;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;

import java.util.HashMap;

public class Register extends HubbleRequest {

	@SerializedName( "name" )
	public String mName;
	@SerializedName("registration_id")
	public String mRegistrationID;
	@SerializedName("firmware_version")
	public String mFirmwareVersion;
	@SerializedName("time_zone")
	public String mTimeZone;
	@SerializedName("mode")
	public String mMode;
	@SerializedName("parent_id")
	public String mParentID;
	@SerializedName("host_ssid")
	public String mHostSSID;
	@SerializedName("local_ip")
	public String mLocalIP;
	@SerializedName("host_router")
	public String mHostRouter;
	/**
	 * Free-form string pairs written as a JSON object under "attributes"; null unless given to the
	 * five-argument constructor or set through setAttributes.
	 */
	@SerializedName("attributes")
	public HashMap<String, String> attributes;

	/**
	 * Only constructor that passes an access token up to HubbleRequest; use it when this request
	 * must carry a token.
	 */
	public Register( String accessToken, String name, String registrationID, String firmwareVersion, String timeZone ) {
		super( accessToken );
		mName = name;
		mRegistrationID = registrationID;
		mFirmwareVersion = firmwareVersion;
		mTimeZone = timeZone;
	}

	/**
	 * With no explicit super call, HubbleRequest's no-argument constructor runs, so no token is
	 * set from here.
	 */
	public Register( String name, String registrationID, String firmwareVersion, String timeZone ) {

		mName = name;
		mRegistrationID = registrationID;
		mFirmwareVersion = firmwareVersion;
		mTimeZone = timeZone;
	}

	/**
	 * Like the four-argument form, but it also stores the given map by reference, so later changes
	 * the caller makes to that map show up in this request.
	 */
	public Register( String name, String registrationID, String firmwareVersion, String timeZone, HashMap<String, String> attributes ) {
		mName = name;
		mRegistrationID = registrationID;
		mFirmwareVersion = firmwareVersion;
		mTimeZone = timeZone;
		this.attributes = attributes;
	}

	/**
	 * @return the mName
	 */
	public String getName() {
		return mName;
	}

	/**
	 * @param name the mName to set
	 */
	public void setName( String name ) {
		this.mName = name;
	}

	/**
	 * @return the mRegistrationID
	 */
	public String getRegistrationID() {
		return mRegistrationID;
	}

	/**
	 * @param registrationID the mRegistrationID to set
	 */
	public void setRegistrationID( String registrationID ) {
		this.mRegistrationID = registrationID;
	}

	/**
	 * @return the mFirmwareVersion
	 */
	public String getFirmwareVersion() {
		return mFirmwareVersion;
	}

	/**
	 * @param firmwareVersion the mFirmwareVersion to set
	 */
	public void setFirmwareVersion( String firmwareVersion ) {
		this.mFirmwareVersion = firmwareVersion;
	}

	/**
	 * @return the mTimeZone
	 */
	public String getTimeZone() {
		return mTimeZone;
	}

	/**
	 * @param timeZone the mTimeZone to set
	 */
	public void setTimeZone( String timeZone ) {
		this.mTimeZone = timeZone;
	}

	/**
	 * @return the mMode
	 */
	public String getMode() {
		return mMode;
	}

	/**
	 * @param mode the mMode to set
	 */
	public void setMode( String mode ) {
		this.mMode = mode;
	}

	/**
	 * @param parentID the mParentID to set
	 */
	public void setParentID( String parentID ) {
		this.mParentID = parentID;
	}

	/**
	 * @return the mParentID
	 */
	public String getParentID() {
		return mParentID;
	}

	/**
	 * @return the SSID
	 */
	public String getHostSSID() {
		return mHostSSID;
	}

	/**
	 * @param ssid the mHostSSID to set
	 */
	public void setHostSSID( String ssid ) {
		this.mHostSSID = ssid;
	}

	public String getLocalIP() {
		return mLocalIP;
	}

	public void setLocalIP( String ipAddress ) {
		this.mLocalIP = ipAddress;
	}

	public String getHostRouter() {
		return mHostRouter;
	}

	public void setHostRouter( String hostRouter ) {
		this.mHostRouter = hostRouter;
	}

	public HashMap<String, String> getAttributes() {
		return attributes;
	}

	/**
	 * Replaces the whole map rather than merging entries into the current one; passing null clears
	 * it.
	 */
	public void setAttributes( HashMap<String, String> attributes ) {
		this.attributes = attributes;
	}
}

/*
 * Collects the filter and paging values for a request that lists device events, built around an
 * access token handed to HubbleRequest; callers set only the filters they need through the
 * setters. Of its fields, only the device model list and its include flag carry Gson key
 * annotations, as models and include.
 */
package com.jalbebex.framework.service.cloudclient.device.pojo.request;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;

/**
 * Request pojo class for constructing get all device events API request.
 *
 */
public class AllDeviceEvent extends HubbleRequest{

    private String mBeforeTime;

    private String mEventCode;

    private String mAlerts;

    private String mRegistrationIDs;

    /**
     * Page and size both start at -1, and getPage and getSize return -1 until a setter replaces
     * it.
     */
    private int mPage = -1;

    private int mSize = -1;

    private boolean isEventDataRequired = false;


    /**
     * The token goes straight to the HubbleRequest constructor; this class keeps no copy of its
     * own.
     */
    public AllDeviceEvent(String token) {
        super(token);
    }

    @SerializedName("models")
    private String mDeviceModels;

    @SerializedName("include")
    private boolean isInclude;


    public String getBeforeStartTime() {
        return mBeforeTime;
    }

    /**
     * Stores into mBeforeTime, the same field that getBeforeStartTime reads.
     */
    public void setBeforeStartTime(String startTime) {
        this.mBeforeTime = startTime;
    }

    public String getEventCode() {
        return mEventCode;
    }

    public void setEventCode(String mEventCode) {
        this.mEventCode = mEventCode;
    }

    public String getAlerts() {
        return mAlerts;
    }

    public void setAlerts(String mAlerts) {
        this.mAlerts = mAlerts;
    }

    public String getRegistrationIDs() {
        return mRegistrationIDs;
    }

    /**
     * Sets the same mRegistrationIDs field that getRegistrationIDs returns, despite the singular
     * method name.
     */
    public void setRegistrationID(String mRegistrationIDs) {
        this.mRegistrationIDs = mRegistrationIDs;
    }

    public boolean isEventDataRequired() {
        return isEventDataRequired;
    }

    public void setEventDataRequired(boolean eventDataRequired) {
        isEventDataRequired = eventDataRequired;
    }

    public int getPage() {
        return mPage;
    }

    public void setPage(int mPage) {
        this.mPage = mPage;
    }

    public int getSize() {
        return mSize;
    }

    public void setSize(int mSize) {
        this.mSize = mSize;
    }

    public String getDeviceModel() {
        return mDeviceModels;
    }

    public void setDeviceModel(String deviceModel) {
        this.mDeviceModels = deviceModel;
    }

    /**
     * isIncludeDeviceModel
     *
     * @return the value of the "include" flag sent with the list of models
     */
    public boolean isIncludeDeviceModel() {
        return isInclude;
    }

    public void setIncludeDeviceModel(boolean isInclude) {
        this.isInclude = isInclude;
    }
}

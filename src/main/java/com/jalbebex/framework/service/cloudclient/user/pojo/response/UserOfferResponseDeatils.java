/*
 * Describes one user offer sent by the server. Unlike its sibling responses, it is a plain value
 * object that does not extend HubbleResponse. Gson maps each JSON key to an m-prefixed field
 * through @SerializedName. Each field has a getter and setter whose names keep the m prefix.
 */
package com.jalbebex.framework.service.cloudclient.user.pojo.response;

import com.google.gson.annotations.SerializedName;

public class UserOfferResponseDeatils {

    @SerializedName("context")
    private String mContext;

    @SerializedName("presentationType")
    private String mPresentationType;

    /**
     * A primitive int, so a missing maxTimes key reads as 0 rather than null.
     */
    @SerializedName("maxTimes")
    private int mMaxTimes;

    @SerializedName("frequency")
    private String mFrequency;


    /**
     * A boxed Long, so a missing expires_at stays null. The number is kept as sent, with no unit
     * conversion.
     */
    @SerializedName("expires_at")
    private Long mExpiresAt;

    @SerializedName("url")
    private String mUrl;

    @SerializedName("id")
    private String mId;

    public String getmContext() {
        return mContext;
    }

    public void setmContext(String mContext) {
        this.mContext = mContext;
    }

    public void setmPresentationType(String mPresentationType) {
        this.mPresentationType = mPresentationType;
    }

    public String getmPresentationType() {
        return this.mPresentationType;
    }

    public int getmMaxTimes() {
        return mMaxTimes;
    }

    public void setmMaxTimes(int mMaxTimes) {
        this.mMaxTimes = mMaxTimes;
    }

    public String getmFrequency() {
        return mFrequency;
    }

    public void setmFrequency(String mFrequency) {
        this.mFrequency = mFrequency;
    }

    public String getmUrl() {
        return mUrl;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    /**
     * Declared between the accessors, yet Gson maps it by its annotation wherever it sits in the
     * class. The same holds for filterValue and deviceType below.
     */
    @SerializedName("filterType")
    private String mFilterType;

    public String getmFilterType() {
        return mFilterType;
    }

    public void setmFilterType(String mFilterType) {
        this.mFilterType = mFilterType;
    }

    public String getmFilterValue() {
        return mFilterValue;
    }

    public void setmFilterValue(String mFilterValue) {
        this.mFilterValue = mFilterValue;
    }

    public String getmDeviceType() {
        return mDeviceType;
    }

    public void setmDeviceType(String mDeviceType) {
        this.mDeviceType = mDeviceType;
    }

    @SerializedName("filterValue")
    private String mFilterValue;


    @SerializedName("deviceType")
    private String mDeviceType;


    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public Long getmExpiresAt() {
        return mExpiresAt;
    }

    public void setmExpiresAt(Long mExpiresAt) {
        this.mExpiresAt = mExpiresAt;
    }
}

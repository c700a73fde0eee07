/*
 * Maps one smart zone, reading its fields from the top level of the JSON rather than from a "data"
 * wrapper, on top of what HeaderHttpResponse carries. A zone has an id, registration id, name,
 * user id, plan and an original resolution string. It also has a rectangle of integer coordinates,
 * a numeric type and status, and integer arrays of notification channels and detectors. Every
 * field has a setter as well, so code can fill or edit a zone after parsing.
 */
package com.jalbebex.framework.service.cloudclient.device.pojo.response;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HeaderHttpResponse;

public class SmartZoneResponse extends HeaderHttpResponse {


    /**
     * Zone id from "id", kept as text.
     */
    @SerializedName("id")
    private String mZoneId;


    @SerializedName("originalResolution")
    private String mResolution;

    public String getResolution() {
        return mResolution;
    }

    public void setResolution(String mResolution) {
        this.mResolution = mResolution;
    }

    public String getZoneId() {
        return mZoneId;
    }

    public void setZoneId(String mZoneId) {
        this.mZoneId = mZoneId;
    }

    public String getRegistrationId() {
        return mRegistrationId;
    }

    public void setRegistrationId(String mRegistrationId) {
        this.mRegistrationId = mRegistrationId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public Coordinates getCoordinate() {
        return mCoordinate;
    }

    public void setCoordinate(Coordinates mCoordinate) {
        this.mCoordinate = mCoordinate;
    }

    public int getType() {
        return mType;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int mStatus) {
        this.mStatus = mStatus;
    }

    /**
     * Returns the stored array itself, so changes made by a caller alter this object; the setter
     * likewise keeps the array it is given.
     */
    public int[] getNotificationChannel() {
        return mNotificationChannel;
    }

    public void setNotificationChannel(int[] mNotificationChannel) {
        this.mNotificationChannel = mNotificationChannel;
    }

    public int[] getDetectors() {
        return mDetectors;
    }

    public void setDetectors(int[] mDetectors) {
        this.mDetectors = mDetectors;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    public String getPlan() {
        return mPlan;
    }

    public void setPlan(String mPlan) {
        this.mPlan = mPlan;
    }

    @SerializedName("registrationId")
    private String mRegistrationId;

    @SerializedName("name")
    private String mName;

    @SerializedName("coordinate")
    private Coordinates mCoordinate;

    /**
     * Primitive fields such as type and status stay 0 when their keys are missing.
     */
    @SerializedName("type")
    private int mType;

    @SerializedName("status")
    private int mStatus;

    @SerializedName("notification_channel")
    private int[] mNotificationChannel;

    @SerializedName("detectors")
    private int[] mDetectors;

    @SerializedName("userId")
    private String mUserId;

    @SerializedName("plan")
    private String mPlan;

    /**
     * Rectangle read from "xCord", "yCord", "height" and "width". The accessors for the two
     * coordinates are named getxCord and getyCord, with a lower-case letter after "get".
     */
    public class Coordinates {
        @SerializedName("xCord")
        private int xCord;

        @SerializedName("yCord")
        private int yCord;

        @SerializedName("height")
        private int height;

        @SerializedName("width")
        private int width;

        public int getxCord() {
            return xCord;
        }

        public void setxCord(int xCord) {
            this.xCord = xCord;
        }

        public int getyCord() {
            return yCord;
        }

        public void setyCord(int yCord) {
            this.yCord = yCord;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }
}

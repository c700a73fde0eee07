/*
 * Builds a motion zone for Gson to serialize: callers fill it through setters after the default
 * constructor, so any field left unset keeps its default, 0 for the ints and null for the rest,
 * and Gson by default omits null fields from the output.
 */
package com.jalbebex.framework.service.cloudclient.device.pojo.request;

import com.google.gson.annotations.SerializedName;

/** A motion zone of a camera as it is sent to the server: its place, size and detectors. */
public class SmartZoneRequest {

    @SerializedName("name")
    private String mName;

    @SerializedName("type")
    private int mType;

    @SerializedName("status")
    private int mStatus;

    @SerializedName("coordinate")
    private Coordinates mCoordinate;

    /**
     * Sent under originalResolution, the resolution that the coordinates refer to.
     */
    @SerializedName("originalResolution")
    private String mResolution;

    @SerializedName("detectors")
    private int[] mDetectors;

    @SerializedName("notification_channel")
    private int[] mNotificationChannel;

    public void setName(String name) {
        mName = name;
    }

    public void setType(int type) {
        mType = type;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public void setCoordinate(Coordinates coordinate) {
        mCoordinate = coordinate;
    }

    public void setResolution(String resolution) {
        mResolution = resolution;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show up when the request is
     * serialized.
     */
    public void setDetectors(int[] detectors) {
        mDetectors = detectors;
    }

    public void setNotificationChannel(int[] notificationChannel) {
        mNotificationChannel = notificationChannel;
    }

    /** The zone's top-left corner and size, in the camera's resolution. */
    public static class Coordinates {
        @SerializedName("xCord")
        private final int mXCord;
        @SerializedName("yCord")
        private final int mYCord;
        @SerializedName("width")
        private final int mWidth;
        @SerializedName("height")
        private final int mHeight;

        /**
         * Takes the values with no checks, so negative or zero sizes pass through; for example new
         * Coordinates(10, 20, 100, 50) serializes to
         * {"xCord":10,"yCord":20,"width":100,"height":50}.
         */
        public Coordinates(int xCord, int yCord, int width, int height) {
            mXCord = xCord;
            mYCord = yCord;
            mWidth = width;
            mHeight = height;
        }
    }
}

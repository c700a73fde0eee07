/*
 * Holds the attributes of one P2P session for a summary event named by EVENT_NAME, with the ATTR_
 * constants as its attribute keys. Values go in through setters and come back through getters with
 * no checks or derived values, so each field stays null or false until it is set.
 * getConnectionTypeSuffix and toString turn values into text.
 */
package com.jalbebex.framework.service.p2p;

public class P2pSessionSummary {

    public static final String EVENT_NAME = "P2P Session Summary";
    public static final String ATTR_CONNECTION_TYPE = "Connection Type";
    public static final String ATTR_MOBILE_DATA = "Mobile Data";
    public static final String ATTR_FAILURE_REASON = "Failure Reason";
    public static final String ATTR_SUCCESS = "Success";
    public static final String ATTR_CAMERA_MODEL = "Camera Model";
    public static final String ATTR_CAMERA_P2P_VERSION = "P2P Version";
    public static final String ATTR_CAMERA_FW_VERSION = "Firmware Version";

    private String mRegistrationId;
    private String mConnectionType;
    private boolean mIsMobileDataEnabled;
    /**
     * Success is kept as a String, unlike the boolean mobile-data flag, so callers pass and read
     * text.
     */
    private String mIsSuccess;
    private String mFailureReason;
    private String mCameraModel;
    private String mP2pVersion;
    private String mFwVersion;

    public String getRegistrationId() {
        return mRegistrationId;
    }

    public void setRegistrationId(String registrationId) {
        this.mRegistrationId = registrationId;
    }


    public String getConnectionType() {
        return mConnectionType;
    }

    public void setConnectionType(String connectionMode) {
        this.mConnectionType = connectionMode;
    }

    public boolean isMobileDataEnabled() {
        return mIsMobileDataEnabled;
    }

    public void setIsMobileDataEnabled(boolean isMobileDataEnabled) {
        this.mIsMobileDataEnabled = isMobileDataEnabled;
    }

    public String getFailureReason() {
        return mFailureReason;
    }

    public void setFailureReason(String failureReason) {
        this.mFailureReason = failureReason;
    }

    public String getIsSuccess() {
        return mIsSuccess;
    }

    public void setIsSuccess(String isSuccess) {
        this.mIsSuccess = isSuccess;
    }

    public String getCameraModel() {
        return mCameraModel;
    }

    public void setCameraModel(String cameraModel) {
        this.mCameraModel = cameraModel;
    }

    public String getP2pVersion() {
        return mP2pVersion;
    }

    public void setP2pVersion(String p2pVersion) {
        this.mP2pVersion = p2pVersion;
    }

    public String getFwVersion() {
        return mFwVersion;
    }

    public void setFwVersion(String fwVersion) {
        this.mFwVersion = fwVersion;
    }

    /**
     * Picks the suffix by network: true gives /Data and false gives /WiFi.
     */
    public static String getConnectionTypeSuffix(boolean isMobileData) {
        return isMobileData ? "/Data" : "/WiFi";
    }

    @Override
    public String toString() {
        // The mobile-data flag prints as 1 or 0 through %d, and fields never set print as the text
        // null.
        return String.format("Reg id %s, connection type %s, isMobileData? %d, " +
                "isSuccess? %s, failure reason %s, camera model %s, p2p ver %s, fw ver %s",
                mRegistrationId, mConnectionType, mIsMobileDataEnabled ? 1 : 0,
                mIsSuccess, mFailureReason, mCameraModel, mP2pVersion, mFwVersion);
    }
}

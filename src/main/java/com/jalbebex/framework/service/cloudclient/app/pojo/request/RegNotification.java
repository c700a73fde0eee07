/*
 * Request carrying an app id, a notification type and, depending on which constructor is used,
 * either a registration id or a user-and-channel id pair, plus an optional cert type and unique
 * id. Each constructor fills only its own subset of fields, and the rest stay null. setAppId
 * returns this so calls can be chained, while the other setters return void.
 */
package com.jalbebex.framework.service.cloudclient.app.pojo.request;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;

public class RegNotification extends HubbleRequest {

    @SerializedName("id")
    private int appId;

    public int getAppId() {
        return appId;
    }

    /**
     * Returns this, unlike the other setters, so it can be chained.
     */
    public RegNotification setAppId(int appId) {
        this.appId = appId;
        return this;
    }

    /**
     * Fills the registration id and the unique id, and leaves the user and channel fields null.
     */
    public RegNotification(String securityAuthToken, int appId, String notificationType, String appId_regId,
            String appUniqueId) {
        super(securityAuthToken);
        this.appId = appId;
        this.mNotificationType = notificationType;
        this.mAppRegID = appId_regId;
        this.mAppUniqueID = appUniqueId;
    }

    /**
     * Fills id, notification type and registration id; app_unique_id stays null.
     */
    public RegNotification(String securityAuthToken, int appId, String notificationType, String appId_regId) {
        super(securityAuthToken);
        this.appId = appId;
        this.mNotificationType = notificationType;
        this.mAppRegID = appId_regId;
    }

    @SerializedName("notification_type")
    private String mNotificationType;

    @SerializedName("registration_id")
    private String mAppRegID;

    /**
     * No constructor sets this field, so it stays null unless setCertType is called.
     */
    @SerializedName("cert_type")
    private String mCertType;
    @SerializedName("app_unique_id")
    private String mAppUniqueID;

    /**
     * Filled only by the six-argument constructor or setUserID.
     */
    @SerializedName("baidu_user_id")
    private String mUserID;
    @SerializedName("baidu_channel_id")
    private String mChannelID;

    /**
     * Sets the user and channel ids instead of a registration id, which stays null. Argument order
     * is userID then channelID, so swapping them silently sends each value under the wrong key.
     */
    public RegNotification(String securityAuthToken, int appId1, String notificationType, String userID,
            String channelID, String appUniqueId) {
        super(securityAuthToken);
        this.appId = appId1;
        this.mNotificationType = notificationType;
        this.mAppUniqueID = appUniqueId;
        this.mChannelID = channelID;
        this.mUserID = userID;
    }

    public String getNotificationType() {
        return mNotificationType;
    }

    public void setNotificationType(String mNotificationType) {
        this.mNotificationType = mNotificationType;
    }

    public String getAppRegID() {
        return mAppRegID;
    }

    public void setAppRegID(String mAppRegID) {
        this.mAppRegID = mAppRegID;
    }

    public String getCertType() {
        return mCertType;
    }

    public void setCertType(String mCertType) {
        this.mCertType = mCertType;
    }

    public String getAppUniqueID() {
        return mAppUniqueID;
    }

    public void setAppUniqueID(String mAppUniqueID) {
        this.mAppUniqueID = mAppUniqueID;
    }

    /**
     * @return the mUserID
     */
    public String getUserID() {
        return mUserID;
    }

    /**
     * @param mUserID
     *            the mUserID to set
     */
    public void setUserID(String mUserID) {
        this.mUserID = mUserID;
    }

    /**
     * @return the mChannelID
     */
    public String getChannelID() {
        return mChannelID;
    }

    /**
     * @param mChannelID
     *            the mChannelID to set
     */
    public void setChannelID(String mChannelID) {
        this.mChannelID = mChannelID;
    }
}

/*
 * Parcelable holder for an app's identity (access token, name, version, unique ids) and its push
 * settings. The fields can be carried between Android components. writeToParcel and the Parcel
 * constructor must handle the same eight strings in the same order, with mProjectID ahead of
 * mToken in both. The first five setters return this for chaining, while the token, project and
 * notification-type setters return nothing.
 */
package com.jalbebex.framework.service.notification;

import android.os.Parcel;
import android.os.Parcelable;

public class AppInfo implements Parcelable {

    private String accessToken;
    private String appName;
    private String appVersion;
    private String appUniqueId;
    private String deviceUniqueId;
    //to store push token and projectID
    private String mToken;
    private String mProjectID;
    private String mNotificationType;

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Returns this, so calls can be chained, for example new
     * AppInfo().setAppName(n).setAppVersion(v).
     */
    public AppInfo setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public String getAppName() {
        return appName;
    }

    public AppInfo setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public AppInfo setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public String getAppUniqueId() {
        return appUniqueId;
    }

    public AppInfo setAppUniqueId(String appUniqueId) {
        this.appUniqueId = appUniqueId;
        return this;
    }

    public String getDeviceUniqueId() {
        return deviceUniqueId;
    }

    public AppInfo setDeviceUniqueId(String deviceUniqueId) {
        this.deviceUniqueId = deviceUniqueId;
        return this;
    }

    public String getToken() {
        return mToken;
    }

    /**
     * Unlike the setters above, this returns void and cannot be chained.
     */
    public void setToken(String mToken) {
        this.mToken = mToken;
    }

    public void setProjectID(String id) {
        this.mProjectID = id;
    }

    public String getProjectID() {
        return this.mProjectID;
    }

    public String getNotificationType() {
        return mNotificationType;
    }

    public void setNotificationType(String notificationType) {
        this.mNotificationType = notificationType;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.accessToken);
        dest.writeString(this.appName);
        dest.writeString(this.appVersion);
        dest.writeString(this.appUniqueId);
        dest.writeString(this.deviceUniqueId);
        dest.writeString(this.mProjectID);
        dest.writeString(this.mToken);
        dest.writeString(this.mNotificationType);
    }

    /**
     * An explicit no-argument constructor is needed because declaring the Parcel constructor
     * removes the default one.
     */
    public AppInfo() {
    }

    /**
     * Reads mirror the write order exactly; swapping the two reads below would put the push token
     * into mProjectID.
     */
    protected AppInfo(Parcel in) {
        this.accessToken = in.readString();
        this.appName = in.readString();
        this.appVersion = in.readString();
        this.appUniqueId = in.readString();
        this.deviceUniqueId = in.readString();
        this.mProjectID = in.readString();
        this.mToken = in.readString();
        this.mNotificationType = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild AppInfo objects from a parcel.
     */
    public static final Parcelable.Creator<AppInfo> CREATOR = new Parcelable.Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel source) {
            return new AppInfo(source);
        }

        @Override
        public AppInfo[] newArray(int size) {
            // Returns an array of nulls for the framework to fill.
            return new AppInfo[size];
        }
    };

}

/*
 * Receives a bootstrap record from JSON. The record holds metadata (id, creation and update times
 * and authors, name, email, discriminator) and twelve endpoint URLs. Each field is matched by its
 * @SerializedName key, so Java names can differ from the JSON keys. Every value is kept as a raw
 * string; no timestamp is parsed and no URL is checked here. Setters allow the object to be built
 * in code without JSON.
 */
package com.jalbebex.framework.service.cloudclient.bootstrap.pojo.response;

import com.google.gson.annotations.SerializedName;

public class BootStrapURLResponse {
    @SerializedName("id")
    private String mID;

    /**
     * Kept as text; turning it into a Date is left to callers.
     */
    @SerializedName("createdAt")
    private String mCreatedAt;

    /**
     * Declared ahead of its field, which does not matter because mapping goes by key, not by
     * position.
     */
    public String getOtaURL() {
        return mOtaURL;
    }

    public void setOtaURL(String otaURL) {
        this.mOtaURL = otaURL;
    }

    @SerializedName("otaUrl")
    private String mOtaURL;

    /**
     * The JSON key updatedAt maps to mUpdateAt, whose accessors are getUpdateAt and setUpdateAt.
     */
    @SerializedName("updatedAt")
    private String mUpdateAt;

    /**
     * Stored as a plain string; nothing in this class branches on its value.
     */
    @SerializedName("discriminator")
    private String mDiscriminator;

    @SerializedName("createdBy")
    private String mCreatedBy;

    @SerializedName("updatedBy")
    private String mUpdatedBy;

    @SerializedName("name")
    private String mName;

    @SerializedName("email")
    private String mEmail;

    @SerializedName("identityUrl")
    private String mIdentityURL;

    /**
     * The response carries a bootstrap URL of its own, beside the other endpoints.
     */
    @SerializedName("bootstrapUrl")
    private String mBootStrapURL;

    /**
     * Config keeps its own API base URL; nothing in this class writes this value there.
     */
    @SerializedName("apiUrl")
    private String mApiURL;

    @SerializedName("csUrl")
    private String mCSURL;

    @SerializedName("stunUrl")
    private String mStunURL;

    @SerializedName("mqttUrl")
    private String mMqttURL;

    /**
     * Like every URL field here, it is null when its key is missing from the JSON.
     */
    @SerializedName("wowzaUrl")
    private String mWowzaURL;

    @SerializedName("uploadUrl")
    private String mUploadURL;

    @SerializedName("ntpUrl")
    private String mNtpURL;

    @SerializedName("pingUrl")
    private String mPingURL;

    @SerializedName("talkbackUrl")
    private String mTalkbackURL;

    public String getID() {
        return mID;
    }

    public void setID(String mID) {
        this.mID = mID;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public void setCreatedAt(String mCreatedAt) {
        this.mCreatedAt = mCreatedAt;
    }

    public String getUpdateAt() {
        return mUpdateAt;
    }

    public void setUpdateAt(String mUpdateAt) {
        this.mUpdateAt = mUpdateAt;
    }

    public String getCreatedBy() {
        return mCreatedBy;
    }

    public void setCreatedBy(String mCreatedBy) {
        this.mCreatedBy = mCreatedBy;
    }

    public String getUpdatedBy() {
        return mUpdatedBy;
    }

    public void setUpdatedBy(String mUpdatedBy) {
        this.mUpdatedBy = mUpdatedBy;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    public String getDiscriminator() {
        return mDiscriminator;
    }

    public void setDiscriminator(String mDiscriminator) {
        this.mDiscriminator = mDiscriminator;
    }

    public String getIdentityURL() {
        return mIdentityURL;
    }

    public void setIdentityURL(String mIdentityURL) {
        this.mIdentityURL = mIdentityURL;
    }

    public String getBootStrapURL() {
        return mBootStrapURL;
    }

    public void setBootStrapURL(String mBootStrapURL) {
        this.mBootStrapURL = mBootStrapURL;
    }

    public String getApiURL() {
        return mApiURL;
    }

    public void setApiURL(String mApiURL) {
        this.mApiURL = mApiURL;
    }

    public String getCSURL() {
        return mCSURL;
    }

    public void setCSURL(String mCSURL) {
        this.mCSURL = mCSURL;
    }

    public String getStunURL() {
        return mStunURL;
    }

    public void setStunURL(String mStunURL) {
        this.mStunURL = mStunURL;
    }

    public String getMqttURL() {
        return mMqttURL;
    }

    public void setMqttURL(String mMqttURL) {
        this.mMqttURL = mMqttURL;
    }

    public String getWowzaURL() {
        return mWowzaURL;
    }

    public void setWowzaURL(String mWowzaURL) {
        this.mWowzaURL = mWowzaURL;
    }

    public String getUploadURL() {
        return mUploadURL;
    }

    public void setUploadURL(String mUploadURL) {
        this.mUploadURL = mUploadURL;
    }

    public String getNtpURL() {
        return mNtpURL;
    }

    public void setNtpURL(String mNtpURL) {
        this.mNtpURL = mNtpURL;
    }

    public String getPingURL() {
        return mPingURL;
    }

    public void setPingURL(String mPingURL) {
        this.mPingURL = mPingURL;
    }

    public String getTalkbackURL() {
        return mTalkbackURL;
    }

    public void setTalkbackURL(String mTalkbackURL) {
        this.mTalkbackURL = mTalkbackURL;
    }
}

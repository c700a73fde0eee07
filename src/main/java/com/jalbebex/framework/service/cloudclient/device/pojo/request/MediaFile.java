/*
 * Carries the details of one media file for a request: an access token given to HubbleRequest,
 * plus a registration ID, file name and content type that are set at construction and can be
 * changed through the setters.
 */
package com.jalbebex.framework.service.cloudclient.device.pojo.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;

/**
 * POJO class for constructing media file details API request.
 *
 */
public class MediaFile extends HubbleRequest {

    @Expose(serialize = false, deserialize = false)
    @SerializedName("registrationId")
    private String mRegistrationID;

    @SerializedName("file")
    private String mFileName;

    @SerializedName("contentType")
    private String mContentType;


    public MediaFile(String accessToken, String registrationID , String fileName, String contentType) {
        super(accessToken);
        this.mRegistrationID = registrationID;
        this.mFileName = fileName;
        this.mContentType = contentType;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String mFileName) {
        this.mFileName = mFileName;
    }

    public String getContentType() {
        return mContentType;
    }

    /**
     * This is the setter for the content type that getContentType reads back.
     */
    public void setmContentType(String mContentType) {
        this.mContentType = mContentType;
    }

    public String getRegistrationID() {
        return mRegistrationID;
    }

    public void setRegistrationID(String mRegistrationID) {
        this.mRegistrationID = mRegistrationID;
    }
}

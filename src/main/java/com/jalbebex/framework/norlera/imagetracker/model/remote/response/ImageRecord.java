/*
 * Holds one record of an image server response, filled by Gson from the JSON keys images, value
 * and updatedAt; the constructor and setters also let callers build or change records in code.
 */
package com.jalbebex.framework.norlera.imagetracker.model.remote.response;

import com.google.gson.annotations.SerializedName;

public class ImageRecord {

    @SerializedName("images")
    private ImageData[] imageDataList;
    @SerializedName("value")
    private String value;
    @SerializedName("updatedAt")
    private long updatedAt;

    public ImageRecord(String value, long updatedAt, ImageData[] imageDataList) {
        this.value = value;
        this.updatedAt = updatedAt;
        this.imageDataList = imageDataList;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public ImageData[] getImageDataList() {
        return imageDataList;
    }

    public void setImageDataList(ImageData[] imageDataList) {
        this.imageDataList = imageDataList;
    }
}

package com.jalbebex.framework.norlera.imagetracker.model.remote.response;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

/** One stored image of a tracker entry, as the server lists it. */
public class ImageData {

    @SerializedName("id")
    private UUID id;
    @SerializedName("updatedAt")
    private String updatedAt;
    @SerializedName("file_link")
    private String fileLink;
    @SerializedName("thumbnail_link")
    private String thumbnailLink;
    /** When the image was deleted (milliseconds as text), or null. */
    @SerializedName("deletedAt")
    private String deleteAt;

    public UUID getId() {
        return id;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getFileLink() {
        return fileLink;
    }

    public String getThumbnailLink() {
        return thumbnailLink;
    }

    public String getDeleteAt() {
        return deleteAt;
    }
}

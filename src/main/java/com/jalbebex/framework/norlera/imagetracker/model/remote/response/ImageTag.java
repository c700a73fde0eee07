package com.jalbebex.framework.norlera.imagetracker.model.remote.response;

import com.google.gson.annotations.SerializedName;

/** The image records of one tracker (tag), each an entry "profileId:epoch" with its images. */
public class ImageTag {

    @SerializedName("records")
    private ImageRecord[] imageRecords;

    public ImageRecord[] getImageRecords() {
        return imageRecords;
    }
}

package com.jalbebex.framework.norlera.imagetracker.model.remote.response;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/** The server's answer about tracker images: the records by tracker tag. */
public class ImageServerResponse {

    @SerializedName("tags")
    private Map<String, ImageTag> tag;

    public Map<String, ImageTag> getTag() {
        return tag;
    }
}

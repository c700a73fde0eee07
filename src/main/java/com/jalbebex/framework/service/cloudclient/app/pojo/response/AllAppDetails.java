/*
 * Gson reply that lists the user's app registrations, each in the same shape that AppDetails uses.
 */
package com.jalbebex.framework.service.cloudclient.app.pojo.response;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

import java.util.List;

/**
 * The user's app registrations.
 */
public class AllAppDetails extends HubbleResponse {

    /**
     * Filled from the JSON array under data. It has no getter.
     */
    @SerializedName("data")
    private List<AppDetails.AppResponse> mApps;
}

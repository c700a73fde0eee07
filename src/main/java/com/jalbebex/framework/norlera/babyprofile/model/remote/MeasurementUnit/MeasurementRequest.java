package com.jalbebex.framework.norlera.babyprofile.model.remote.MeasurementUnit;

import com.google.gson.annotations.SerializedName;

/**
 * Request class will take the measurement data which needs to be sent to the server.
 */
public class MeasurementRequest {

    /**
     * Wraps the unit values so the body becomes {"data": {"Weight": ..., "Volume": ..., "Length":
     * ...}}.
     */
    public MeasurementRequest(MeasurementKeyValue value) {
        this.value = value;
    }

    @SerializedName("data")
    private MeasurementKeyValue value;

}

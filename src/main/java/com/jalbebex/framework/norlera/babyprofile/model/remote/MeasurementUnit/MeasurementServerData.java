package com.jalbebex.framework.norlera.babyprofile.model.remote.MeasurementUnit;

import com.google.gson.annotations.SerializedName;

/**
 * MeasurementServerData class will refer to the data model for server responses that hold
 * measurement types and the values selected for each type.
 */
public class MeasurementServerData{

    /**
     * In responses, "data" is an array of key/value pairs, while the request sends a single object
     * under the same key. It is null if the server omits it.
     */
    @SerializedName("data")
    private MeasurementValue[] mMeasurementValues;

    public MeasurementServerData(MeasurementValue[] mMeasurementValues){
        this.mMeasurementValues = mMeasurementValues;
    }

    public MeasurementValue[] getMeasurementValues() {
        return mMeasurementValues;
    }

    public void setMeasurementValues(MeasurementValue[] mMeasurementValues) {
        this.mMeasurementValues = mMeasurementValues;
    }
}

package com.jalbebex.framework.norlera.babyprofile.model.remote.MeasurementUnit;

import com.google.gson.annotations.SerializedName;

/**
 * MeasurementValue class will refer to the measurement unit that has been selected by client
 * as a pair of measurement type (key) and its value.
 */
public class MeasurementValue {

    /**
     * One selected preference as received from the server. Either field may be null if the server
     * omits it.
     */
    public MeasurementValue(String mKey, String mValue){
        this.mKey = mKey;
        this.mValue = mValue;
    }

    @SerializedName("key")
    public String mKey;

    @SerializedName("value")
    public String mValue;

}

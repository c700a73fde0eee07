package com.jalbebex.framework.norlera.babyprofile.model.remote.MeasurementUnit;

import com.google.gson.annotations.SerializedName;

/**
 * MeasurementKeyValue class will hold the measurement unit data that is used inside MeasurementRequest
 */
public class MeasurementKeyValue {

    /**
     * Argument order is weight, volume, length. The strings are sent exactly as given.
     */
    public MeasurementKeyValue(String weight, String volume, String length){
        this.mWeight = weight;
        this.mVolume = volume;
        this.mLength = length;
    }

    /**
     * Capitalized keys are what the server expects inside the request's data object.
     */
    @SerializedName("Weight")
    public String mWeight;

    @SerializedName("Volume")
    public String mVolume;

    @SerializedName("Length")
    public String mLength;
}

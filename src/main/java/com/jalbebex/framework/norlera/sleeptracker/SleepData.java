/*
 * Value object holding one profile's record for one day: a raw sleep byte array, optional
 * heart-rate and breath-rate arrays, and a metadata string, keyed by profile id and an int date.
 * SleepUtil matches the date against UTC midnights in epoch seconds and reads the arrays through
 * the getters; constructors and setters keep the given references without copying.
 */
package com.jalbebex.framework.norlera.sleeptracker;

import java.io.Serializable;

public class SleepData implements Serializable {

    private static final long serialVersionUID = -7060110434600464481L;
    private String mProfileId;
    /**
     * SleepUtil compares this with UTC-midnight epoch seconds using exact equality, so a value
     * even one second off midnight never matches its day.
     */
    private int mSleepDate;
    private int[] mBreathRate;
    private int[] mHeartRate;
    private byte[] mSleepData;
    private String mSleepMetaDataList;


    public SleepData(String profileId, int sleepDate, String sleepData){
        mProfileId = profileId;
        mSleepDate = sleepDate;
        // getBytes() with no charset encodes with the platform default, so the stored bytes depend
        // on the device charset.
        mSleepData = sleepData.getBytes();
    }

    public SleepData(String profileId, int sleepDate, byte[] sleepData){
        mProfileId = profileId;
        mSleepDate = sleepDate;
        mSleepData = sleepData;
    }

    /**
     * Leaves the sleep, heart-rate and breath-rate arrays null until their setters are called.
     */
    public SleepData(String profileId, int sleepDate) {
         mProfileId = profileId;
         mSleepDate = sleepDate;
    }

    public String getProfileId() {
        return mProfileId;
    }

    public void setProfileId(String mProfileId) {
        this.mProfileId = mProfileId;
    }

    public int getSleepDate() {
        return mSleepDate;
    }

    public void setSleepDate(int mSleepDate) {
        this.mSleepDate = mSleepDate;
    }

    public byte[] getSleepData() {
        return mSleepData;
    }

    public void setSleepData(byte[] sleepData) {
        this.mSleepData = sleepData;
    }

    public int[] getBreathRate() {
        return mBreathRate;
    }

    public void setBreatRate(int[] breathRate) {
        this.mBreathRate = breathRate;
    }

    public int[] getHeartRate() {
        return mHeartRate;
    }

    public void setHeartRate(int[] heartRate) {
        this.mHeartRate = heartRate;
    }

    public String getSleepMetaDataString() {
        return mSleepMetaDataList;
    }

    public void setSleepMetaDataString(String mSleepMetaDataList) {
        this.mSleepMetaDataList = mSleepMetaDataList;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

}

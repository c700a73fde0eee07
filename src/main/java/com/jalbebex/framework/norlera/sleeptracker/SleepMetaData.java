/*
 * Describes one sleep session with start and end times, a duration, a quality score and free-text
 * notes; SleepUtil.getSleepMetaDataFromString builds lists of these from JSON through Gson.
 */
package com.jalbebex.framework.norlera.sleeptracker;

import java.io.Serializable;

public class SleepMetaData implements Serializable {

    private static final long serialVersionUID = -7060110434600464481L;

    /**
     * Gson maps JSON keys to these field names, so input must use startTime and endTime even
     * though the accessors speak of epoch values.
     */
    private int startTime;
    private int endTime;
    private int duration;
    private String notes;
    private float sleepQuality;


    /**
     * Quality comes before notes in the argument order; duration is stored as given, with no check
     * against end minus start.
     */
    public SleepMetaData(int startEpochValue, int endEpochValue, int duration, float sleepQuality, String notes) {
        this.startTime = startEpochValue;
        this.endTime = endEpochValue;
        this.duration = duration;
        this.notes = notes;
        this.sleepQuality = sleepQuality;

    }

    public int getStartEpochValue() {
        return startTime;
    }

    public void setStartEpochValue(int startEpochValue) {
        this.startTime = startEpochValue;
    }

    public int getEndEpochValue() {
        return endTime;
    }

    public void setEndEpochValue(int endEpochValue) {
        this.endTime = endEpochValue;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public float getSleepQuality() {
        return sleepQuality;
    }

    public void setSleepQuality(float sleepQuality) {
        this.sleepQuality = sleepQuality;
    }
}

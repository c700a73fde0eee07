/*
 * Holds the values of one sleep insight: a list of raw integer readings, a start time, a duration,
 * counts of baby activity and other events, and a comfort score. Each value has a getter and a
 * setter, and toString prints all of them on one line.
 */
package com.jalbebex.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class SleepInsightDetails {

    /**
     * Stored by reference by both the constructor and setRawData. Changes the caller makes to the
     * list later also show up here and in toString.
     */
    private ArrayList<Integer> rawData;
    private Date startTime;
    private int duration;
    private int babyActivityCount;
    private int otherEventCount;
    private double babyComfort;

    public SleepInsightDetails(ArrayList<Integer> rawData, Date startTime, int duration, int babyActivityCount,
            int otherEventCount, double babyComfort) {
        this.rawData = rawData;
        this.startTime = startTime;
        this.duration = duration;
        this.babyActivityCount = babyActivityCount;
        this.otherEventCount = otherEventCount;
        this.babyComfort = babyComfort;
    }

    public ArrayList<Integer> getRawData() {
        return rawData;
    }

    public void setRawData(ArrayList<Integer> rawData) {
        this.rawData = rawData;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getBabyActivityCount() {
        return babyActivityCount;
    }

    public void setBabyActivityCount(int babyActivityCount) {
        this.babyActivityCount = babyActivityCount;
    }

    public int getOtherEventCount() {
        return otherEventCount;
    }

    public void setOtherEventCount(int otherEventCount) {
        this.otherEventCount = otherEventCount;
    }

    public double getBabyComfort() {
        return babyComfort;
    }

    public void setBabyComfort(double babyComfort) {
        this.babyComfort = babyComfort;
    }

    /**
     * rawData must be non-null before this is called, because its size() is read first. For a list
     * [3, 5] the output starts "SleepInsightDetails{rawDataList=[3, 5], startTime=".
     */
    @Override
    public String toString() {
        Integer[] dataArray = new Integer[rawData.size()];
        dataArray = rawData.toArray(dataArray);

        return "SleepInsightDetails" + "{" + "rawDataList=" + Arrays.toString(dataArray) +

                ", startTime=" + startTime + ", duration=" + duration + ", babyActivityCount=" + babyActivityCount
                + ", otherEventCount=" + otherEventCount + ", babyComfort=" + babyComfort + '}';
    }
}

/*
 * Holds one day's sleep summary for the list: the day's date, its timeline entries, the peak
 * activity time and length, and nappy and feed counts. Equality and hashing look only at the date,
 * so two summaries for the same day compare equal whatever their timelines or counts hold.
 */
package com.jalbebex.ui;

import base.hubble.database.ActivityDayTimeLineData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class SleepSummaryData {
    /**
     * Set only through setTotalDuration. Neither constructor sets it, and toString leaves it out.
     */
    private long totalDuration;
    private Date date;
    private List<ActivityDayTimeLineData> activityDayTimeLineDataList;
    private Date peakActivityTime;
    private long peakActivityDuration;
    private int nappyCount;
    private int feedCount;

    /**
     * Leaves every field at its default: null date and list, and zero counts. fetchTimelineData
     * fills in the date and timeline through the setters.
     */
    public SleepSummaryData(){

    }

    /**
     * Keeps the given list reference as is, so later changes to that list show through
     * getActivityDayTimeLineDataList. totalDuration stays zero.
     */
    public SleepSummaryData(Date date, ArrayList<ActivityDayTimeLineData> activityDayTimeLineDataList, Date peakActivityTime, long peakActivityDuration, int nappyCount, int feedCount) {
        this.date = date;
        this.activityDayTimeLineDataList = activityDayTimeLineDataList;
        this.peakActivityTime = peakActivityTime;
        this.peakActivityDuration = peakActivityDuration;
        this.nappyCount = nappyCount;
        this.feedCount = feedCount;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public List<ActivityDayTimeLineData> getActivityDayTimeLineDataList() {
        return activityDayTimeLineDataList;
    }

    public void setActivityDayTimeLineDataList(List<ActivityDayTimeLineData> activityDayTimeLineDataList) {
        this.activityDayTimeLineDataList = activityDayTimeLineDataList;
    }

    public Date getPeakActivityTime() {
        return peakActivityTime;
    }

    public void setPeakActivityTime(Date peakActivityTime) {
        this.peakActivityTime = peakActivityTime;
    }

    public long getPeakActivityDuration() {
        return peakActivityDuration;
    }

    public void setPeakActivityDuration(long peakActivityDuration) {
        this.peakActivityDuration = peakActivityDuration;
    }

    public int getNappyCount() {
        return nappyCount;
    }

    public void setNappyCount(int nappyCount) {
        this.nappyCount = nappyCount;
    }

    public int getFeedCount() {
        return feedCount;
    }

    public void setFeedCount(int feedCount) {
        this.feedCount = feedCount;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    /**
     * Compares only date, matching hashCode, so summaries for the same date are equal even with
     * different timelines or counts.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SleepSummaryData that = (SleepSummaryData) o;
        return date.equals(that.date);
    }

    @Override
    public int hashCode() {

        return Objects.hash(date);
    }

    @Override
    public String toString() {
        // Arrays.asList wraps the timeline list as a single element, so it prints inside an extra
        // pair of brackets.
        return "SleepSummaryData{" +
                "date=" + date +
                ", activityDayTimeLineDataList :" + Arrays.asList(activityDayTimeLineDataList) +
                ", peakActivityTime=" + peakActivityTime +
                ", peakActivityDuration=" + peakActivityDuration +
                ", nappyCount=" + nappyCount +
                ", feedCount=" + feedCount +
                '}';
    }
}

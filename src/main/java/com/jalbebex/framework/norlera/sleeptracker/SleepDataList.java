/*
 * Pairs a list of SleepData with a string token; both stay null until their setters are called.
 */
package com.jalbebex.framework.norlera.sleeptracker;

import java.io.Serializable;
import java.util.List;

public class SleepDataList implements Serializable {

    private List<SleepData> mSleepDataList;
    private String nextToken;

    public List<SleepData> getSleepTrackerDataList() {
        return mSleepDataList;
    }

    public void setSleepTrackerDataList(List<SleepData> mSleepDataList) {
        this.mSleepDataList = mSleepDataList;
    }

    public String getNextToken() {
        return nextToken;
    }

    public void setNextToken(String nextToken) {
        this.nextToken = nextToken;
    }
}

/*
 * Holds one page of pumping records and a token carried alongside them, which callers of
 * getPumpingDataForProfile can pass back as its nextToken argument.
 */
package com.jalbebex.framework.norlera.PumpingTracker;

import java.io.Serializable;
import java.util.List;

public class PumpingDataList implements Serializable {
    private String mNextToken;
    private List<PumpingData> mPumpingList;

    public List<PumpingData> getPumpingList() {
        return mPumpingList;
    }

    public void setPumpingList(List<PumpingData> pumpingList) {
        this.mPumpingList = pumpingList;
    }

    public String getNextToken() {
        return mNextToken;
    }

    public void setNextToken(String getNextToken) {
        this.mNextToken = getNextToken;
    }
}

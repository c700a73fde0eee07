/*
 * Wraps one page of growth measurements, as emitted by getGrowthDataForProfile, with the token to
 * send back as nextToken for the following page.
 */
package com.jalbebex.framework.norlera.growthtracker;

import java.io.Serializable;
import java.util.List;

public class GrowthDataList implements Serializable {

    private List<GrowthData> growthDataList;
    private String nextToken;

    public List<GrowthData> getGrowthDataList() {
        return growthDataList;
    }

    public void setGrowthDataList(List<GrowthData> mGrowthDatasList) {
        this.growthDataList = mGrowthDatasList;
    }

    public String getNextToken() {
        return nextToken;
    }

    public void setNextToken(String mNextToken) {
        this.nextToken = mNextToken;
    }
}

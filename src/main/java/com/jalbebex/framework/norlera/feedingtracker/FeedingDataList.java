/*
 * Carries one page of feeding entries together with the token that a caller passes back as
 * nextToken to fetch the following page. The list is kept by reference, so later changes to the
 * caller's list show through.
 */
package com.jalbebex.framework.norlera.feedingtracker;

import java.io.Serializable;
import java.util.List;

public class FeedingDataList implements Serializable {

    private List<FeedingData> mFeedingDataList;
    private String mNextToken;

    public List<FeedingData> getFeedingDataList() {
        return mFeedingDataList;
    }

    public void setFeedingDataList(List<FeedingData> mFeedingDatasList) {
        this.mFeedingDataList = mFeedingDatasList;
    }

    public String getNextToken() {
        return mNextToken;
    }

    public void setNextToken(String mNextToken) {
        this.mNextToken = mNextToken;
    }
}

/*
 * Carries one page of nappy entries together with the token for fetching the next page, as
 * returned by the paged profile query.
 */
package com.jalbebex.framework.norlera.nappytracker;

import java.io.Serializable;
import java.util.List;

public class NappyDataList implements Serializable {
    private List<NappyData> mNappyDataList;
    /**
     * Stays null until setNextToken is called, just as the list does until setNappyDataList.
     */
    private String mNextToken;

    public List<NappyData> getNappyDataList() {
        return mNappyDataList;
    }

    public void setNappyDataList(List<NappyData> nappyDataList) {
        mNappyDataList = nappyDataList;
    }

    public String getNextToken() {
        return mNextToken;
    }

    public void setNextToken(String nextToken) {
        mNextToken = nextToken;
    }
}

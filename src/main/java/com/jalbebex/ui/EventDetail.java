/*
 * Groups a list of event responses with total page and event counts, all set by the constructor or
 * setters; nothing checks that the counts agree with the list size.
 */
package com.jalbebex.ui;

import com.jalbebex.framework.service.cloudclient.device.pojo.response.EventResponse;

import java.util.ArrayList;

public class EventDetail {
    private int mTotalPages;
    private int mTotalEvents;
    private ArrayList<EventResponse> mEvents;

    public EventDetail(int TotalPages, int TotalEvents, ArrayList<EventResponse> Events) {
        this.mTotalPages = TotalPages;
        this.mTotalEvents = TotalEvents;
        // The list is stored by reference, so later changes made by the caller show up here.
        this.mEvents = Events;
    }

    public java.util.ArrayList<com.jalbebex.framework.service.cloudclient.device.pojo.response.EventResponse> getEvents() {
        // Returns the stored list itself, not a copy.
        return mEvents;
    }

    public void setEvents(ArrayList<EventResponse> mEvents) {
        this.mEvents = mEvents;
    }

    public int getTotalEvents() {
        return mTotalEvents;
    }

    public void setTotalEvents(int mTotalEvents) {
        this.mTotalEvents = mTotalEvents;
    }

    public int getTotalPages() {
        return mTotalPages;
    }

    public void setTotalPages(int mTotalPages) {
        this.mTotalPages = mTotalPages;
    }
}

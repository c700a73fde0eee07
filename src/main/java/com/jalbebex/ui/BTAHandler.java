/*
 * Callbacks for moving among timeline, detail and summary views and for starting playback at a
 * date for a duration.
 */
package com.jalbebex.ui;

import android.widget.ImageView;

import java.util.Date;

import org.joda.time.DateTime;

public interface BTAHandler {
    void gotoTimelineView(DateTime fromDateTime);
    void gotoDetailView(DateTime fromDateTime, ImageView eventPin);
    void gotoSummaryView(DateTime dateTimeUTC);
    void playEvent(Date playDate, int duration);
}

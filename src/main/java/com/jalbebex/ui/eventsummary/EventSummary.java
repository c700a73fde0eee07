package com.jalbebex.ui.eventsummary;

/**
 * One daily summary of a camera's events, as the summary list hands it to
 * IEventSummaryActionCallBack.onSummaryVideoPlay. Nothing reads a member of it yet.
 */
public class EventSummary {
}

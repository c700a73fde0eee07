package com.jalbebex.ui.calendar;

/**
 * An event shown in the week view, as WeekViewLoader.onLoad lists them. Nothing reads a member
 * of it yet.
 */
public class WeekViewEvent {
}

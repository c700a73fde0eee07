package com.jalbebex.ui.calendar;

import java.util.Calendar;
import java.util.List;

/**
 * Interface used to provide events to WeekView.
 */
public interface WeekViewLoader {
	/**
	 * Maps a date to a period index, which may be fractional. onLoad is called with an integer
	 * index.
	 */
	double toWeekViewPeriodIndex(Calendar instance);
	List<? extends WeekViewEvent> onLoad(int periodIndex);
}

package com.jalbebex.bta;

import org.joda.time.DateTime;

/**
 * One row of the sleep insight week spinner: a week's first and last day and the text shown for
 * them.
 */
public class WeekDate {

	private final DateTime mStartWeekDateTime;
	private final DateTime mEndWeekDateTime;
	private final String mDateRange;

	public WeekDate(DateTime startWeekDateTime, DateTime endWeekDateTime, String dateRange) {
		mStartWeekDateTime = startWeekDateTime;
		mEndWeekDateTime = endWeekDateTime;
		mDateRange = dateRange;
	}

	public DateTime getStartWeekDateTime() {
		return mStartWeekDateTime;
	}

	public DateTime getEndWeekDateTime() {
		return mEndWeekDateTime;
	}

	public String getDateRange() {
		return mDateRange;
	}
}

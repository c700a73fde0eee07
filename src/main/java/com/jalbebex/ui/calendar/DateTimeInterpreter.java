/*
 * Declares how calendar dates and hours become display text.
 */
package com.jalbebex.ui.calendar;

import java.util.Calendar;

public interface DateTimeInterpreter {
	String interpretDate(Calendar date);
	String interpretTime(int hour);
}

package devs.mulham.horizontalcalendar.utils;

import java.util.Calendar;

/**
 * Stand-in for the horizontal calendar library's listener (the library is not served by the
 * registry): told the day the user picks and its position in the calendar's range.
 */
public abstract class HorizontalCalendarListener {
    public abstract void onDateSelected(Calendar date, int position);
}

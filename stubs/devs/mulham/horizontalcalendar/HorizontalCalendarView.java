package devs.mulham.horizontalcalendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Stand-in for the horizontal calendar library's view (not served by the registry): the row that
 * HorizontalCalendar fills with one cell a day.
 */
public class HorizontalCalendarView extends LinearLayout {
    public HorizontalCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }
}

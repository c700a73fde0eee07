/*
 * Records, for each calendar day, how many events it had and whether its query has finished. Dates
 * are moved to local midnight before storing, so any two times on the same day map to one unique
 * date. Saving a second entry for that day replaces the first.
 */
package base.hubble.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Calendar;
import java.util.GregorianCalendar;

@Table(name = "DeviceEventDate")
public class DeviceEventDate extends Model {

    @Column(name = "date", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    long date;

    @Column(name = "event_count")
    int eventCount;

    @Column(name = "query_completed")
    boolean queryCompleted;

    public DeviceEventDate() {
    }

    public DeviceEventDate(long _date, int _eventCount, boolean _queryCompleted) {
        this.date = adjustDateToBeginningOfDay(_date);
        this.eventCount = _eventCount;
        this.queryCompleted = _queryCompleted;
    }

    /* Pass in a date and get that date to 12 midnight */
    private long adjustDateToBeginningOfDay(long date) {
        GregorianCalendar newDate = new GregorianCalendar();
        newDate.setTimeInMillis(date);
        int YY = newDate.get(Calendar.YEAR);
        int MM = newDate.get(Calendar.MONTH);
        int DD = newDate.get(Calendar.DATE);
        GregorianCalendar calBeginningOfDay = new GregorianCalendar(YY, MM, DD);
        return calBeginningOfDay.getTimeInMillis();
    }

    public long getEventDate() {
        return date;
    }

    public boolean getQueryCompleted() {
        return queryCompleted;
    }

    public void setQueryCompleted(boolean _queryCompleted) {
        queryCompleted = _queryCompleted;
    }

    /**
     * This overloads equals with a long argument rather than overriding equals(Object), so
     * collections do not use it. It returns true when _date falls in the range from date
     * (inclusive) to date + 86400000 (exclusive), where 86400000 = 24 × 60 × 60 × 1000 ms.
     */
    public boolean equals(long _date) {
        /* check if the parameter _date is at or after this.date and before this.date plus one day */
        return date <= _date && date + 86400000 > _date;
    }
}

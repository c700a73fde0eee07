package base.hubble.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A notification the app received, kept so that the notification list can show it (message in
 * simple HTML: the title in bold, then the text).
 */
@Table(name = "Notification")
public class Notification extends Model {

    @Column(name = "event_message")
    String eventMessage;

    public Notification() {
    }

    public Notification(String eventMessage) {
        this.eventMessage = eventMessage;
    }

    public String getEventMessage() {
        return eventMessage;
    }
}

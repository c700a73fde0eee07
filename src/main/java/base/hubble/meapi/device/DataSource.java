/*
 * Describes a recorded clip whose metadata is encoded in its file path. The constructor stores
 * only the path, and the mac, event type, timestamp and split index stay unset until ParseData()
 * is called. Start offset, duration and label are never assigned here.
 */
package base.hubble.meapi.device;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DataSource {
    private String mac;
    private int eventType;
    private Date dateTime;
    private int splitIndex;
    private int startOffset;
    private int duration;
    private String filePath;
    private String label;

    public DataSource (String filePath) {
        this.filePath = filePath;
    }
    public String getMac() {
        return mac;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public int getSplitIndex() {
        return splitIndex;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getDuration() {
        return duration;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Reads fixed character positions and skips the separators at indexes 12, 15 and 33, so the
     * path needs at least 39 characters. A shorter path throws StringIndexOutOfBoundsException,
     * and non-digit fields throw NumberFormatException.
     */
    public void ParseData() throws ParseException {
        // fixed-position fields: mac, event type, timestamp, split index
        mac = filePath.substring(0, 12);
        eventType = Integer.parseInt(filePath.substring(13, 15));
        String dateTimeStr = filePath.substring(16, 33);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
        dateTime = dateFormat.parse(dateTimeStr);
        splitIndex = Integer.parseInt(filePath.substring(34, 39));
    }

    public int getEventType() {
        return eventType;
    }
}

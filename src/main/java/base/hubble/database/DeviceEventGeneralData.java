/*
 * Stores one data item (title, file, image and checksum) of a cached DeviceEvent. Items are linked
 * to their event only through event_id, and that column is not unique, so one event can have many
 * rows.
 */
package base.hubble.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "DeviceEventGeneralData")
public class DeviceEventGeneralData extends Model {

    @Column(name = "event_id")
    int eventID;

    @Column(name = "title")
    String title;

    @Column(name = "file")
    String file;

    @Column(name = "image")
    String image;

    @Column(name = "md5_sum")
    String md5;

    public DeviceEventGeneralData() {
    }

    /**
     * generalData must not be null, since its getters are called directly. The id given here
     * becomes the event_id that DeviceEvent.getData queries by.
     */
    public DeviceEventGeneralData(int id, GeneralData generalData) {
        this.eventID = id;
        this.title = generalData.getTitle();
        this.file = generalData.getFile();
        this.image = generalData.getImage();
        this.md5 = generalData.getMD5Sum();
    }

    /**
     * Equality depends only on the title, compared against either another DeviceEventGeneralData
     * or a GeneralData. Two items with the same title are therefore equal even if they belong to
     * different events or files.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DeviceEventGeneralData) {
            String title = ((DeviceEventGeneralData) obj).getTitle();
            return this.title.equals(title);
        }
        if (obj instanceof GeneralData) {
            String title = ((GeneralData) obj).getTitle();
            return this.title.equals(title);
        }
        return super.equals(obj);
    }

    public int getEventID() {
        return eventID;
    }

    public String getTitle() {
        return title;
    }

    public String getFile() {
        return file;
    }

    public String getImage() {
        return image;
    }

    public String getMd5() {
        return md5;
    }
}

/*
 * Acts as both an ActiveAndroid row and a Gson target: fields with SerializedName are filled from
 * JSON and stored under columns of the same names.
 */
package base.hubble.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

/** One media item of a timeline event (a clip or a snapshot with its checksum). */
@Table(name = "GeneralData")
public class GeneralData extends Model {

    /**
     * Has no SerializedName, so Gson never fills it; it stays 0 unless code sets it before the row
     * is saved.
     */
    @Column(name = "timeline_event_id")
    int timelineEventId;

    @SerializedName("title")
    @Column(name = "title")
    String title;

    @SerializedName("file")
    @Column(name = "file")
    String file;

    @SerializedName("image")
    @Column(name = "image")
    String image;

    @SerializedName("md5_sum")
    @Column(name = "md5_sum")
    String md5Sum;

    /**
     * No-argument constructor used by ActiveAndroid and Gson to create instances.
     */
    public GeneralData() {
    }

    public String getTitle() { return title; }
    public String getFile() { return file; }
    public String getImage() { return image; }
    public String getMD5Sum() { return md5Sum; }
}

/*
 * Records one media item of a device as an ActiveAndroid row: its registration id, firmware
 * version, name, file, type and thumbnail URL. The registration id and media name together form
 * one unique group, so stored rows are keyed on that pair and the other fields carry the rest.
 */
package base.hubble.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;

public class MediaDetail extends Model {

    /**
     * Both columns belong to group_unique with REPLACE on conflict. Saving a row whose
     * registration id and media name both match an existing row replaces that row, while a match
     * on only one of them adds a new row.
     */
    @Column(name = "registrationId", onUniqueConflicts = Column.ConflictAction.REPLACE, uniqueGroups = {"group_unique"})
    public String registrationId;

    @Column(name = "firmwareVersion")
    public String firmwareVersion;

    @Column(name = "mediaName", onUniqueConflicts = Column.ConflictAction.REPLACE, uniqueGroups = {"group_unique"})
    public String mediaName;

    @Column(name = "mediaFile")
    public String mediaFile;

    @Column(name = "mediaType")
    public String mediaType;

    @Column(name = "mediaThumbnailUrl")
    public String mediaThumbnailUrl;



    public MediaDetail() {
        super();
    }

    public MediaDetail(String registrationId, String firmwwareVersion, String mediaName, String mediaFileName, String mediaType, String mediaThumbnail){

        this.registrationId = registrationId;
        this.firmwareVersion = firmwwareVersion;
        this.mediaName = mediaName;
        this.mediaFile = mediaFileName;
        this.mediaType = mediaType;
        this.mediaThumbnailUrl = mediaThumbnail;
    }


    public String getRegistrationId(){ return registrationId; }
    public void setRegistrationId(String registrationId) { this.registrationId = registrationId; }
    public String getFirmwareVersion() { return firmwareVersion; }
    public void setFirmwareVersion(String firmwareVersion) {this.firmwareVersion = firmwareVersion; }
    public String getMediaName() { return mediaName; }
    public void setMediaName(String mediaName) {this.mediaName = mediaName; }
    public String getMediaType(){ return mediaType; }
    public void setMediaType(String mediaType) { this.mediaType = mediaType; }
    public String getMediaThumbnailUrl(){ return mediaThumbnailUrl; }
    /**
     * This setter is named setMediaThumbnail, unlike the getter, but it writes the same
     * mediaThumbnailUrl field.
     */
    public void setMediaThumbnail(String mediaThumbnailUrl){ this.mediaThumbnailUrl = mediaThumbnailUrl; }
    public String getMediaFile(){ return mediaFile; }
    public void setMediaFile(String mediaFile) { this.mediaFile = mediaFile; }

}

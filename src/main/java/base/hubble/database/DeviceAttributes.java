/*
 * Holds a device's backup, live-stream and cry add-on settings as one ActiveAndroid row in the
 * Device_Attributes table, and Gson can read or write the same fields through their
 * @SerializedName keys. Column names and JSON keys match the field names everywhere except
 * isTrueCry, which uses "true_cry". The class is Serializable, so a whole instance can be passed
 * around as one object. The copy constructor is the only place that writes to the database: it
 * saves a fresh copy of the nested CryAddOnDetails.
 */
package base.hubble.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Table(name = "Device_Attributes")
public class DeviceAttributes extends Model implements Serializable {

    /**
     * Backup flags are stored as ints rather than booleans, so every value the server sends is
     * kept as-is.
     */
    @SerializedName("backup_enabled")
    @Column(name = "backup_enabled")
    int backupEnabled;

    @Column(name = "backup_video_recordings")
    @SerializedName("backup_video_recordings")
    int backupVideoRecordings;

    @Column(name = "liveStreamStatus")
    @SerializedName("liveStreamStatus")
    String liveStreamStatus;

    @Column(name = "backup_photos")
    @SerializedName("backup_photos")
    int backupPhotos;

    @Column(name = "backup_motion_videos")
    @SerializedName("backup_motion_videos")
    int backupMotionVideos;

    @Column(name = "backup_summary")
    @SerializedName("backup_summary")
    int backupSummary;

    @Column(name = "storageSpaceAllocatedTimes")
    @SerializedName("storageSpaceAllocatedTimes")
    int storageSpaceAllocatedTimes;

    /**
     * ActiveAndroid stores a Model-typed column as a reference to another row, so a
     * CryAddOnDetails needs its own saved row before this object can point at it.
     */
    @Column(name = "cryAddonDetails")
    @SerializedName("cryAddonDetails")
    CryAddOnDetails cryAddonDetails;

    /**
     * The field is named isTrueCry, but its column and JSON key are both "true_cry".
     */
    @Column(name = "true_cry")
    @SerializedName("true_cry")
    int isTrueCry;

    /**
     * The four live-stream fields from here down are not set by the nine-argument or single-int
     * constructors, so they stay 0 unless set by setters, Gson or the copy constructor.
     */
    @Column(name = "liveStreamBlockedFrom")
    @SerializedName("liveStreamBlockedFrom")
    long liveStreamBlockedFrom;

    @Column(name = "liveStreamBlockedPrice")
    @SerializedName("liveStreamBlockedPrice")
    double liveStreamBlockedPrice;

    @Column(name = "liveStreamPlanPrice")
    @SerializedName("liveStreamPlanPrice")
    double liveStreamPlanPrice;

    @Column(name = "liveStreamInGrace")
    @SerializedName("liveStreamInGrace")
    int liveStreamInGrace;

    /**
     * ActiveAndroid and Gson both need this no-argument constructor to create an instance before
     * filling its fields.
     */
    public DeviceAttributes() {
    }

    /**
     * The parameter order differs from the field order, with backupPhotos first and backupEnabled
     * second, so check positions when calling it. liveStreamBlockedFrom, both prices and
     * liveStreamInGrace keep their defaults of 0.
     */
    public DeviceAttributes(int backupPhotos, int backupEnabled, int backupSummary, int backupMotionVideos, int backupVideoRecordings, int storageSpaceAllocatedTimes, String liveStreamStatus, int isTrueCry, CryAddOnDetails cryAddonDetails) {
        this.backupEnabled = backupEnabled;
        this.backupVideoRecordings = backupVideoRecordings;
        this.liveStreamStatus = liveStreamStatus;
        this.backupPhotos = backupPhotos;
        this.backupMotionVideos = backupMotionVideos;
        this.backupSummary = backupSummary;
        this.storageSpaceAllocatedTimes = storageSpaceAllocatedTimes;
        this.isTrueCry = isTrueCry;
        this.cryAddonDetails = cryAddonDetails;
    }

    /**
     * Copies every column field from another instance through its getters, so the new object has
     * the same values but is a separate Model instance.
     */
    public DeviceAttributes(DeviceAttributes attributes) {

        // A null source leaves every field at its default (0, 0.0 or null) instead of throwing.
        if (attributes == null) {
            return;
        }

        this.backupEnabled = attributes.getBackupEnabled();
        this.backupVideoRecordings = attributes.getBackupVideoRecordings();
        this.liveStreamStatus = attributes.getLiveStreamStatus();
        this.backupPhotos = attributes.getBackupPhotos();
        this.backupMotionVideos = attributes.getBackupMotionVideos();
        this.backupSummary = attributes.getBackupSummary();
        this.storageSpaceAllocatedTimes = attributes.getStorageSpaceAllocatedTimes();
        this.liveStreamBlockedFrom = attributes.getLiveStreamBlockedFrom();
        this.liveStreamBlockedPrice = attributes.getLiveStreamBlockedPrice();
        this.liveStreamPlanPrice = attributes.getLiveStreamPlanPrice();
        this.liveStreamInGrace = attributes.getLiveStreamInGrace();
        // The add-on is deep-copied rather than shared, and the copy is saved right away so it has
        // its own row. As a result, building this object writes to the database even if the new
        // attributes are never saved.
        if (attributes.cryAddonDetails != null) {
            this.cryAddonDetails = new CryAddOnDetails(attributes.getCryAddonDetails());
            this.cryAddonDetails.save();
        }
        this.isTrueCry = attributes.getIsTrueCry();

    }

    /**
     * Sets only the cry flag; all backup and live-stream fields keep their defaults.
     */
    public DeviceAttributes(int isTrueCry) {
        this.isTrueCry = isTrueCry;
    }

    public int getBackupEnabled() {
        return backupEnabled;
    }

    public int getBackupMotionVideos() {
        return backupMotionVideos;
    }

    public int getBackupPhotos() {
        return backupPhotos;
    }

    public int getBackupSummary() {
        return backupSummary;
    }

    public int getBackupVideoRecordings() { return backupVideoRecordings; }

    public int getStorageSpaceAllocatedTimes() { return storageSpaceAllocatedTimes; }

    public  String getLiveStreamStatus() { return liveStreamStatus; }

    public void setBackupEnabled(int backupEnabled) {
        this.backupEnabled = backupEnabled;
    }

    public void setBackupMotionVideos(int backupMotionVideos) {
        this.backupMotionVideos = backupMotionVideos;
    }

    public void setBackupPhotos(int backupPhotos) {
        this.backupPhotos = backupPhotos;
    }

    public void setBackupSummary(int backupSummary) {
        this.backupSummary = backupSummary;
    }

    public void setBackupVideoRecordings(int backupVideoRecordings) { this.backupVideoRecordings = backupVideoRecordings; }

    public void setLiveStreamStatus(String liveStreamStatus) {
        this.liveStreamStatus = liveStreamStatus;
    }

    public void setStorageSpaceAllocatedTimes(int storageSpaceAllocatedTimes) {
        this.storageSpaceAllocatedTimes = storageSpaceAllocatedTimes;
    }

    public long getLiveStreamBlockedFrom() {
        return liveStreamBlockedFrom;
    }

    public double getLiveStreamBlockedPrice() {
        return liveStreamBlockedPrice;
    }

    public double getLiveStreamPlanPrice() {
        return liveStreamPlanPrice;
    }

    public int getLiveStreamInGrace() {
        return liveStreamInGrace;
    }

    public void setLiveStreamBlockedFrom(long liveStreamBlockedFrom) {
        this.liveStreamBlockedFrom = liveStreamBlockedFrom;
    }

    public void setLiveStreamBlockedPrice(double liveStreamBlockedPrice) {
        this.liveStreamBlockedPrice = liveStreamBlockedPrice;
    }

    public void setLiveStreamInGrace(int liveStreamInGrace) {
        this.liveStreamInGrace = liveStreamInGrace;
    }

    public void setLiveStreamPlanPrice(double liveStreamPlanPrice) {
        this.liveStreamPlanPrice = liveStreamPlanPrice;
    }

    public CryAddOnDetails getCryAddonDetails() {
        return this.cryAddonDetails;
    }

    public int getIsTrueCry() {
        return isTrueCry;
    }

    public void setCryAddonDetails(CryAddOnDetails cryAddonDetails) {
        this.cryAddonDetails = cryAddonDetails;
    }

    public void setIsTrueCry(int isTrueCry) {
        this.isTrueCry = isTrueCry;
    }

}

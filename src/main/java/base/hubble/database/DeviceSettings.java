/*
 * Holds one device's settings and readings as a plain in-memory bean. Every value except the zone
 * settings and the sync time is kept as a String. Each setter stores its argument as given, and
 * each getter hands it back unchanged. Nothing here parses, validates or persists the values, and
 * no setter depends on another, so they can be filled in any order. A field that was never set
 * reads as null, and the sync time reads as 0.
 */
package base.hubble.database;

/**
 * Does not extend the ActiveAndroid Model and has no column annotations, so the library cannot
 * save or load it as a table row.
 */
public class DeviceSettings {
    /**
     * Motion, sound and temperature fields hold their status and level values as text. A caller
     * that compares them or does arithmetic must parse them itself, and must handle null for any
     * value not yet set.
     */
    private String mMotionStatus;
    private String mMotionSensitivity;
    private String mMotionRecording;
    private String mMotionDetectionScheduler;
    private String mSoundStatus;
    private String mSoundSensitivity;
    private String mHighTempStatus;
    /**
     * Thresholds are Strings, not numbers, so "30" and "30.0" are different values here, and no
     * range is enforced.
     */
    private String mHighTempThreshold;
    private String mLowTempStatus;
    private String mLowTempThreshold;
    /**
     * Firmware version strings are stored as given. Comparing two versions needs a parser, because
     * a plain String comparison puts "10" before "9".
     */
    private String mMCUVersion;
    private String mSocVersion;
    private String mTimeZone;
    /**
     * Signal strength is text rather than a number, like brightness, volume, battery value and
     * free space below. A null value means the setter was never called or was passed null.
     */
    private String mWifiSigStrength;
    private String mCeilingMount;
    private String mNightVision;
    private String mBrightness;
    private String mVolume;
    private String mLensCorrection;
    private String mMotionRecordingDuration;
    private String mViewMode;
    private String mOverLayDate;
    private String mSnapStatus;
    private String mBatteryValue;
    private String mBatteryStatus;
    private String mFreeStorageSpace;
    /**
     * The only reference field that is not a String. The getter returns the same object the setter
     * received, so a change made through either reference is seen by both.
     */
    private ZoneSettings mZoneSettings;
    /**
     * Stays 0 until setLastSyncTime is called, so a 0 reading can mean that no sync has been
     * recorded. The class itself never updates this field.
     */
    private long lastSyncTime;

    public String getMotionStatus() {
        return mMotionStatus;
    }

    public void setMotionStatus(String motionStatus) {
        this.mMotionStatus = motionStatus;
    }

    public String getMotionSensitivity() {
        return mMotionSensitivity;
    }

    public void setMotionSensitivity(String motionSensitivity) {
        this.mMotionSensitivity = motionSensitivity;
    }

    public String getMotionRecording() {
        return mMotionRecording;
    }

    public void setMotionRecording(String motionRecording) {
        this.mMotionRecording = motionRecording;
    }

    public String getMotionDetectionScheduler() {
        return mMotionDetectionScheduler;
    }

    public void setMotionDetectionScheduler(String motionDetectionScheduler) {
        this.mMotionDetectionScheduler = motionDetectionScheduler;
    }

    public String getSoundStatus() {
        return mSoundStatus;
    }

    public void setSoundStatus(String soundStatus) {
        this.mSoundStatus = soundStatus;
    }

    public String getSoundSensitivity() {
        return mSoundSensitivity;
    }

    public void setSoundSensitivity(String soundSensitivity) {
        this.mSoundSensitivity = soundSensitivity;
    }

    public String getHighTempStatus() {
        return mHighTempStatus;
    }

    public void setHighTempStatus(String highTempStatus) {
        this.mHighTempStatus = highTempStatus;
    }

    public String getHighTempThreshold() {
        return mHighTempThreshold;
    }

    public void setHighTempThreshold(String highTempThreshold) {
        this.mHighTempThreshold = highTempThreshold;
    }

    public String getLowTempStatus() {
        return mLowTempStatus;
    }

    public void setLowTempStatus(String lowTempStatus) {
        this.mLowTempStatus = lowTempStatus;
    }

    public String getLowTempThreshold() {
        return mLowTempThreshold;
    }

    public void setLowTempThreshold(String lowTempThreshold) {
        this.mLowTempThreshold = lowTempThreshold;
    }

    public String getMCUVersion() {
        return mMCUVersion;
    }

    public void setMCUVersion(String MCUVersion) {
        this.mMCUVersion = MCUVersion;
    }

    public String getSocVersion() {
        return mSocVersion;
    }

    public void setSocVersion(String socVersion) {
        this.mSocVersion = socVersion;
    }

    public String getTimeZone() {
        return mTimeZone;
    }

    public void setTimeZone(String timeZone) {
        this.mTimeZone = timeZone;
    }

    public String getWifiSigStrength() {
        return mWifiSigStrength;
    }

    public void setWifiSigStrength(String wifiSigStrength) {
        this.mWifiSigStrength = wifiSigStrength;
    }

    public String getCeilingMount() {
        return mCeilingMount;
    }

    public void setCeilingMount(String ceilingMount) {
        this.mCeilingMount = ceilingMount;
    }

    public String getNightVision() {
        return mNightVision;
    }

    public void setNightVision(String nightVision) {
        this.mNightVision = nightVision;
    }

    public String getBrightness() {
        return mBrightness;
    }

    public void setBrightness(String brightness) {
        this.mBrightness = brightness;
    }

    public String getVolume() {
        return mVolume;
    }

    public void setVolume(String volume) {
        this.mVolume = volume;
    }

    public String getLensCorrection() {
        return mLensCorrection;
    }

    public void setLensCorrection(String lensCorrection) {
        this.mLensCorrection = lensCorrection;
    }

    public String getMotionRecordingDuration() {
        return mMotionRecordingDuration;
    }

    public void setMotionRecordingDuration(String motionRecordingDuration) {
        this.mMotionRecordingDuration = motionRecordingDuration;
    }

    public String getViewMode() { return mViewMode; }

    public void setViewMode(String viewMode) { this.mViewMode = viewMode; }

    public String getOverLayDate() { return mOverLayDate; }

    public void setOverLayDate(String overLayDate) { this.mOverLayDate = overLayDate; }

    public String getSnapStatus() { return mSnapStatus; }

    public void setSnapStatus(String snapStatus) { this.mSnapStatus = snapStatus; }

    public String getBatteryValue() { return mBatteryValue; }

    public void setBatteryValue(String batteryValue) { this.mBatteryValue = batteryValue; }

    public String getBatteryStatus() { return mBatteryStatus; }

    public void setBatteryStatus(String batteryStatus) { this.mBatteryStatus = batteryStatus; }

    public String getFreeStorageSpace() { return mFreeStorageSpace; }

    public void setFreeStorageSpace(String freeStorageSpace) { this.mFreeStorageSpace = freeStorageSpace; }

    public ZoneSettings getZoneSettings() {
        return mZoneSettings;
    }

    /**
     * The parameter shadows the field name, so the this qualifier is what makes the assignment
     * reach the field. Without it, the parameter would be assigned to itself.
     */
    public void setZoneSettings(ZoneSettings mZoneSettings) {
        this.mZoneSettings = mZoneSettings;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }
}

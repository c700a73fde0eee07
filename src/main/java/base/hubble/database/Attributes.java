/*
 * Holds one device's settings as an ActiveAndroid table row that Gson can also fill from or write
 * to JSON, each field carrying both a column name and a JSON key. Every value is kept as a String,
 * so thresholds and sensitivities are never parsed or range-checked here. Beyond the fields, the
 * class has a no-arg constructor, a copy constructor and plain getters and setters. The copy
 * constructor reads the source through the same getters that callers use.
 */
package base.hubble.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * This class is used for holding the attributes values
 */
@Table(name = "Attributes")
public class Attributes extends Model   implements Serializable {


    /**
     * Gson maps this field to the short JSON key shown, not to the column name, so a payload must
     * use that key for the value to land here; the same holds for the other short keys below.
     */
    @Column(name = "sound_status" )
    @SerializedName("vs")
    String sound_status;

    @Column(name = "sound_sensitivity" )
    @SerializedName("vt")
    String sound_sensitivity;

    @Column(name = "high_temp_status" )
    @SerializedName("hs")
    String high_temp_status;

    @Column(name = "high_tem_threshold" )
    @SerializedName("ht")
    String high_tem_threshold;

    @Column(name = "low_temp_status" )
    @SerializedName("ls")
    String low_temp_status;

    @Column(name = "low_temp_threshold" )
    @SerializedName("lt")
    String low_temp_threshold;

    @Column(name = "motion_status" )
    @SerializedName("ms")
    String motion_status;

    @Column(name = "motion_sensitivity" )
    @SerializedName("me")
    String motion_sensitivity;

    @Column(name = "human_detection" )
    @SerializedName("hm")
    String human_detection;

    @Column(name = "temperature_detection" )
    @SerializedName("ts")
    String temperature_detection;

    @Column(name = "storage_mode")
    @SerializedName("storage_mode")
    String storage_mode;

    @Column(name = "p2p_protocol")
    @SerializedName("p2p_protocol")
    String p2p_protocol;

    @Column(name = "streammode")
    @SerializedName("streammode")
    String streammode;

    @Column(name = "privacy_mode_enabled")
    @SerializedName("privacy_mode_enabled")
    String privacy_mode_enabled;

    @Column(name = "user_settings_choice")
    @SerializedName("user_settings_choice")
    String user_settings_choice;

    /**
     * The JSON key is camel-case while the column uses underscores, so the two names must be
     * changed separately and each change affects only its own side.
     */
    @Column(name = "discoverable_name")
    @SerializedName("discoverableName")

    String discoverableName;


    @Column(name = "baby_profile_id")
    @SerializedName("babyProfileId")
    String babyProfileId;

    /**
     * Gson matches keys case-sensitively, so the payload must use this capitalized key for the
     * value to be read.
     */
    @Column(name = "device_added_date")
    @SerializedName("DeviceAddedDate")
    String deviceAddedDate;

    /**
     * Leaves every field null until a database load or a JSON parse fills it.
     */
    public Attributes(){
        super();
    }

    /**
     * This constructor is a copy constructor.
     *
     * @param srcAttributes {@link Attributes}
     */
    public Attributes(Attributes srcAttributes) {
        // super() gives the copy its own Model state; no row id is taken from the source, so only
        // the eighteen column values carry over.
        super();

        // A null source yields a copy with every field null instead of throwing.
        if(null != srcAttributes){
            // Strings are immutable, so sharing the references keeps the copy independent of later
            // changes to the source's fields.
            this.motion_status = srcAttributes.getMotionStatus();
            this.motion_sensitivity = srcAttributes.getMotionSensitivity();
            this.sound_status = srcAttributes.getSoundStatus();
            this.sound_sensitivity = srcAttributes.getSoundSensitivity();

            this.high_temp_status =srcAttributes.getHighTempStatus();
            this.high_tem_threshold =srcAttributes.getHighTemThreshold();
            this.low_temp_status =srcAttributes.getLow_temp_status();
            this.low_temp_threshold =srcAttributes.getLowTempThreshold();
            this.storage_mode = srcAttributes.getStorageMode();
            this.p2p_protocol = srcAttributes.getP2pProtocol();
            this.streammode = srcAttributes.getStreammode();
            this.privacy_mode_enabled =  srcAttributes.getPrivacyMode();
            this.user_settings_choice = srcAttributes.getUserSettingsChoice();
            this.temperature_detection = srcAttributes.getTemperatureDetection();
            this.human_detection = srcAttributes.getHumanDetectionStatus();
            this.discoverableName = srcAttributes.getDiscoverableName();
            this.babyProfileId = srcAttributes.getBabyProfileId();
            this.deviceAddedDate = srcAttributes.getDeviceAddedDate();
        }
    }

    /**
     * Of the getters from here through stream mode, only storage mode has a setter; the rest are
     * filled by JSON parsing, database loading, the copy constructor or same-package code through
     * the package-private fields.
     */
    public String getMotionStatus(){
        return this.motion_status;
    }

    public  String getMotionSensitivity(){
        return this.motion_sensitivity;
    }

    public String getSoundStatus(){
        return this.sound_status;
    }

    public String getSoundSensitivity(){
        return  this.sound_sensitivity;
    }

    public String getHighTempStatus(){
        return  this.high_temp_status;
    }

    public String getHighTemThreshold(){
        return  this.high_tem_threshold;
    }

    public String getLow_temp_status(){
        return this.low_temp_status;
    }

    public String getLowTempThreshold(){
        return  this.low_temp_threshold;
    }

    public String getStorageMode() {
        return storage_mode;
    }

    public String getP2pProtocol() {
        return p2p_protocol;
    }

    public String getStreammode() {
        return streammode;
    }

    public void setStorageMode(String storageMode){
        this.storage_mode = storageMode;
    }
    /**
     * Privacy mode is read and written as raw text; no particular value is checked or required.
     */
    public String getPrivacyMode(){return  this.privacy_mode_enabled;}
    public void setPrivacyMode(String privacyMode){this.privacy_mode_enabled =  privacyMode;}

    public String getUserSettingsChoice(){return this.user_settings_choice;}
    public void setUserSettingsChoice(String userSettingsChoice){this.user_settings_choice = userSettingsChoice;}


    public String getHumanDetectionStatus() {

        return human_detection;
    }

    public void setHumanDetectionStatus(String mHumanDetectionStatus) {

        this.human_detection = mHumanDetectionStatus;
    }

    public String getTemperatureDetection() {
        return temperature_detection;
    }

    public void setTemperatureDetection(String value) {
        this.temperature_detection = value;
    }
    public String getDiscoverableName() {
        return discoverableName;
    }

    public void setDiscoverableName(String discoverableName) {
        this.discoverableName = discoverableName;
    }

    public String getBabyProfileId() {
        return babyProfileId;
    }

    public void setBabyProfileId(String babyProfileId) {
        this.babyProfileId = babyProfileId;
    }

    public String getDeviceAddedDate() {
        return deviceAddedDate;
    }

    public void setDeviceAddedDate(String deviceAddedDate) {
        this.deviceAddedDate = deviceAddedDate;
    }
}

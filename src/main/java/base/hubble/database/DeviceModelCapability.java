/*
 * Stores, for each device registration id, which detection features its model supports. Because
 * registrationId is unique with REPLACE, saving capabilities again for the same device replaces
 * its earlier row. The class has no @Table annotation, so ActiveAndroid uses its default table
 * name taken from the class. The fields are private and are read and written by reflection and
 * through the getters and setters.
 */
package base.hubble.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;

public class DeviceModelCapability extends Model {

    /**
     * The key for each row; a second save with the same id overwrites every capability column of
     * the first.
     */
    @Column(name = "registrationId", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private String registrationId;

    /**
     * The detection capabilities are ints except smart-zone support, which is a boolean. The code
     * shown does not say what the int values mean.
     */
    @Column(name = "faceDetection")
    private int faceDetection;

    @Column(name = "faceRecognition")
    private int faceRecognition;

    @Column(name = "motionDetection")
    private int motionDetection;

    @Column(name = "personDetection")
    private int personDetection;

    @Column(name = "smartZoneSupported")
    private boolean isSmartZoneSupported;

    /**
     * Motion detection on enter and on exit are stored as two separate columns next to the general
     * motionDetection value.
     */
    @Column(name = "motionDetectionEnter")
    private int motionDetectionEnter;

    @Column(name = "motionDetectionExit")
    private int motionDetectionExit;

    public DeviceModelCapability() {
    }

    /**
     * The parameters are in the same order as the field declarations, and every column is set,
     * including both motion enter and exit.
     */
    public DeviceModelCapability(String registrationId, int faceDetection, int faceRecognition, int motionDetection, int personDetection, boolean isSmartZoneSupported, int motionDetectionEnter, int motionDetectionExit) {
        this.registrationId = registrationId;
        this.faceDetection = faceDetection;
        this.faceRecognition = faceRecognition;
        this.motionDetection = motionDetection;
        this.personDetection = personDetection;
        this.isSmartZoneSupported = isSmartZoneSupported;
        this.motionDetectionEnter = motionDetectionEnter;
        this.motionDetectionExit = motionDetectionExit;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public int getFaceDetection() {
        return faceDetection;
    }

    public void setFaceDetection(int faceDetection) {
        this.faceDetection = faceDetection;
    }

    public int getFaceRecognition() {
        return faceRecognition;
    }

    public void setFaceRecognition(int faceRecognition) {
        this.faceRecognition = faceRecognition;
    }

    public int getMotionDetection() {
        return motionDetection;
    }

    public void setMotionDetection(int motionDetection) {
        this.motionDetection = motionDetection;
    }

    public int getPersonDetection() {
        return personDetection;
    }

    public void setPersonDetection(int personDetection) {
        this.personDetection = personDetection;
    }

    /**
     * The getter and setter for the field isSmartZoneSupported are named isSmartZoneSupported and
     * setSmartZoneSupported.
     */
    public boolean isSmartZoneSupported() {
        return isSmartZoneSupported;
    }

    public void setSmartZoneSupported(boolean smartZoneSupported) {
        isSmartZoneSupported = smartZoneSupported;
    }

    public int getMotionDetectionEnter() {
        return motionDetectionEnter;
    }

    public void setMotionDetectionEnter(int motionDetectionEnter) {
        this.motionDetectionEnter = motionDetectionEnter;
    }

    public int getMotionDetectionExit() {
        return motionDetectionExit;
    }

    public void setMotionDetectionExit(int motionDetectionExit) {
        this.motionDetectionExit = motionDetectionExit;
    }

    /**
     * The text starts with the label "DeviceModel", not the class name, so log searches need that
     * label. It lists every column field in declaration order.
     */
    @Override
    public String toString() {
        return "DeviceModel{" +
                "registrationId='" + registrationId + '\'' +
                ", faceDetection=" + faceDetection +
                ", faceRecognition=" + faceRecognition +
                ", motionDetection=" + motionDetection +
                ", personDetection=" + personDetection +
                ", isSmartZoneSupported=" + isSmartZoneSupported +
                ", motionDetectionEnter=" + motionDetectionEnter +
                ", motionDetectionExit=" + motionDetectionExit +
                '}';
    }
}

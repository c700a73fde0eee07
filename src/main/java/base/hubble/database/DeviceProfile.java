/*
 * Keeps one camera's profile as an ActiveAndroid row and answers feature questions from its
 * four-character modelId and its firmwareVersion. Data arrives through updateProfile, which copies
 * a SerializableDeviceProfile field by field, cuts modelId out of registrationId and saves each
 * nested record, but does not save the profile row itself. Most capability checks test modelId
 * against fixed lists, and many also read firmwareVersion as one integer by deleting its dots,
 * either directly or through compareVersion. Device settings live twice, as a JSON string column
 * and a cached parsed object, and getDeviceSettings must run before saveDeviceSettings can write
 * changes back.
 */
package base.hubble.database;

import android.text.TextUtils;
import android.util.Log;

import base.hubble.devices.SerializableDeviceProfile;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Update;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.regex.Pattern;

/**
 * Rows of this table are matched by registrationId: saveDeviceSettings updates by it, and equals
 * and hashCode below use it, so collections treat two objects for the same device as one.
 */
@Table(name = "DeviceProfile")
public class DeviceProfile extends Model {

    @Column(name = "name")
    public String name;
    /**
     * Unique with REPLACE: inserting a row whose registrationId already exists makes SQLite remove
     * the old row and insert the new one, so one device never has two rows.
     */
    @Column(name = "registrationId", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public String registrationId;
    @Column(name = "created_at")
    public String createdAt;
    @Column(name = "macAddress")
    public String macAddress;
    /**
     * Package-private, unlike most columns; code outside this package reaches it through
     * getTimeZone and setTimeZone.
     */
    @Column(name = "timeZone")
    double timeZone;
    @Column(name = "isAvailable")
    boolean isAvailable;
    @Column(name = "snapshotUrl")
    public String snapshotUrl;
    @Column(name = "snapshotModifiedAt")
    public String snapshotModifiedAt;
    @Column(name = "modelId")
    public String modelId;
    @Column(name = "mode")
    public String mode;
    @Column(name = "firmwareVersion")
    public String firmwareVersion;
    @Column(name = "firmwareStatus")
    int firmwareStatus;
    @Column(name = "planId")
    public String planId;
    @Column(name = "planChangedAt")
    public String planChangedAt;
    @Column(name = "registration_at")
    public String registrationAt;
    @Column(name = "lastAccessedDate")
    public String lastAccessedDate;
    @Column(name = "hostSSID")
    public String hostSSID;
    @Column(name = "hostRouter")
    public String hostRouter;
    @Column(name = "parentId")
    public String parentId;
    @Column(name = "parentName")
    public String parentName;
    @Column(name = "parentRegistrationId")
    public String parentRegistrationId;
    /**
     * Null until set; resetNeoP2PConfig and updateProfile for an unavailable device write the
     * string "-1", so both null and "-1" can mean no port.
     */
    @Column(name = "neoPortCommand")
    public String neoPortCommand;
    @Column(name = "neoPortAudio")
    public String neoPortAudio;
    /**
     * -1 is the no-status value; resetNeoP2PConfig and updateProfile for an unavailable device
     * both set it back to -1.
     */
    @Column(name = "neoP2PStatus")
    public int neoP2PStatus = -1;
    /**
     * Starts at -1 and, unlike neoP2PStatus, is not reset by resetNeoP2PConfig or by
     * updateProfile.
     */
    @Column(name = "neoP2PType")
    public int neoP2PType = -1;
    @Column(name = "neoP2PLocal")
    public boolean neoP2PLocal = false;
    @Column(name = "neoPortTroubleshooting")
    public String neoPortTroubleshooting;
    /**
     * Model-typed columns: ActiveAndroid stores the referenced row's id here, which is why
     * updateProfile saves each nested record before the profile itself can be saved.
     */
    @Column(name = "deviceLocation")
    public DeviceLocation deviceLocation;
    @Column(name = "deviceStatus")
    public DeviceStatus deviceStatus;
    @Column(name = "deviceEnvironment")
    public DeviceEnvironment deviceEnvironment;
    @Column(name = "deviceStatusDetail")
    public DeviceStatusDetail deviceStatusDetail;
    @Column(name = "deviceP2pCredentials")
    public DeviceP2pCredentials deviceP2pCredentials;
    @Column(name = "deviceZenviVio")
    public DeviceZenviVio deviceZenviVio;
    @Column(name = "deviceFreeTrial")
    public FreeTrial deviceFreeTrial;
    @Column(name = "deviceAttributes")
    public DeviceAttributes deviceAttributes;
    @Column(name = "attributes")
    public Attributes attributes;
    @Column(name = "status")
    public String status;
    @Column(name = "urlRTSP")
    public String urlRTSP;
    @Column(name = "uuid")
    public String uuid;
    /**
     * Filled straight from the raw profile's public field in updateProfile.
     */
    @Column(name = "free_trial_quota")
    public int free_trial_quota;
    /**
     * The column name differs from the field name: the database calls it free_trial_days_left
     * while the code uses pending_free_trial_days.
     */
    @Column(name = "free_trial_days_left")
    public int pending_free_trial_days;
    /**
     * Not a column, so this int status is lost when the profile is reloaded; it starts at -1 and
     * is reached through getDeviceStatus and setDeviceStatus(int), not through the DeviceStatus
     * column.
     */
    private int mDeviceStatus = -1;
    /**
     * Stored even though private; the copying constructor and updateProfile set it true, while the
     * plain constructor leaves it false.
     */
    @Column(name = "liveStatus")
    private boolean isLiveStatus = false;

    /**
     * Parsed cache of the deviceSettings column, not stored itself; filled lazily by
     * getDeviceSettings.
     */
    private DeviceSettings mDeviceSettings;
    /**
     * JSON text of mDeviceSettings; saveDeviceSettings rewrites it and updates only this column in
     * the stored row.
     */
    @Column(name = "deviceSettings")
    private String deviceSettings;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public boolean isLiveStatus() {
        return isLiveStatus;
    }

    public void setLiveStatus(boolean isLiveStatus) {
        this.isLiveStatus = isLiveStatus;
    }

    /**
     * rawDevice must not be null here: updateProfile skips a null argument, but getUuid is then
     * called on it. uuid is set only by this constructor and setUuid, never by updateProfile.
     */
    public DeviceProfile(SerializableDeviceProfile rawDevice) {

        this.updateProfile(rawDevice);
        isLiveStatus = true;
        uuid = rawDevice.getUuid();
    }

    /**
     * ActiveAndroid builds objects from query rows through a no-argument constructor; such objects
     * start with isLiveStatus false and the P2P fields at their declared defaults.
     */
    public DeviceProfile() {
    }

    /**
     * Copies every server field into this profile and replaces each nested record with a new one
     * built from the raw data, saving each as it goes. A null argument changes nothing. The
     * profile row itself is not saved here, so the caller has to save it for these values to
     * persist.
     */
    public void updateProfile(SerializableDeviceProfile rawDevice) {

        if (rawDevice != null) {
            name = rawDevice.getName();
            registrationId = rawDevice.getRegistrationId();
            createdAt = rawDevice.getCreatedAt();
            macAddress = rawDevice.getMacAddress();
            timeZone = rawDevice.getTimeZone();
            isAvailable = rawDevice.isAvailable();
            snapshotUrl = rawDevice.getSnapsUrl();
            snapshotModifiedAt = rawDevice.getSnapsModifiedAt();
            // modelId is the four characters at indexes 2 to 5 of registrationId, so "AB0931XYZ"
            // gives "0931"; registrationId must be non-null and at least six characters long, or
            // substring throws.
            modelId = rawDevice.getRegistrationId().substring(2, 6);
            mode = rawDevice.getMode();
            firmwareVersion = rawDevice.getFirmwareVersion();
            firmwareStatus = rawDevice.getFirmwareStatus();
            planId = rawDevice.getPlanId();
            planChangedAt = rawDevice.getPlanChangedAt();
            registrationAt = rawDevice.getRegistrationAt();
            lastAccessedDate = rawDevice.getLastAccessedDate();
            hostSSID = rawDevice.getHostSsid();
            hostRouter = rawDevice.getHostRouter();

            // Each nested record is saved right after it is built so it has a row id before the
            // profile refers to it. This method deletes no earlier nested rows; each update
            // creates new ones.
            deviceLocation = new DeviceLocation(rawDevice.getDeviceLocation());
            deviceLocation.save();

            deviceFreeTrial = new FreeTrial(rawDevice.getDeviceFreeTrial());
            deviceFreeTrial.save();

            attributes = new Attributes(rawDevice.getAttributes());
            attributes.save();

            deviceAttributes = new DeviceAttributes(rawDevice.getDeviceAttributes());
            deviceAttributes.save();

            // Without a parent the three parent fields keep whatever values they already had.
            // parentId and parentRegistrationId both receive the parent's registration id.
            if (rawDevice.getParentProfile() != null) {
                parentId = rawDevice.getParentProfile().getRegistrationId();
                parentName = rawDevice.getParentProfile().getName();
                parentRegistrationId = rawDevice.getParentProfile().getRegistrationId();
            }

            status = rawDevice.getStatus();

            deviceStatus = new DeviceStatus(rawDevice.getDeviceStatus());
            deviceStatus.save();

            // DeviceEnvironment and DeviceStatusDetail are built from the same getDeviceStatus()
            // object as deviceStatus, not from separate raw fields.
            deviceEnvironment = new DeviceEnvironment(rawDevice.getDeviceStatus());
            deviceEnvironment.save();

            deviceStatusDetail = new DeviceStatusDetail(rawDevice.getDeviceStatus());
            deviceStatusDetail.save();

            deviceP2pCredentials = new DeviceP2pCredentials(rawDevice.getDeviceP2pCredentials());
            deviceP2pCredentials.save();

            deviceZenviVio = new DeviceZenviVio(rawDevice.getDeviceZenviVio());
            deviceZenviVio.save();

            free_trial_quota = rawDevice.free_trial_quota;
            pending_free_trial_days = rawDevice.pending_free_trial_days;

            // Marks the data as fresh from the server; it stays true until setLiveStatus changes
            // it.
            isLiveStatus = true;

            // For an unavailable device the stream URL, both ports and the P2P status go back to
            // their reset values; unlike resetNeoP2PConfig, this keeps neoPortTroubleshooting.
            if (!isAvailable) {
                urlRTSP = null;
                neoPortCommand = "-1";
                neoPortAudio = "-1";
                neoP2PStatus = -1;
            }
        }
    }

    /**
     * Puts each P2P connection field except neoP2PType and neoP2PLocal back to its initial value,
     * with the ports as the string "-1"; it changes only memory, not the stored row.
     */
    public void resetNeoP2PConfig() {
        urlRTSP = null;
        neoPortCommand = "-1";
        neoPortAudio = "-1";
        neoP2PStatus = -1;
        neoPortTroubleshooting = null;
    }

    /**
     * Reads the number before the underscore of a protocol such as "04_00", giving 4. Returns -1
     * for null, for text that does not split into exactly two parts such as "4" or "04_", and for
     * a part that is not a number.
     */
    public static int getP2pProtocolMajor(String protocol) {
        int major = -1;
        if (protocol != null) {
            String[] versions = protocol.split("_");
            if (versions != null && versions.length == 2) {
                try {
                    major = Integer.parseInt(versions[0]);
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return major;
    }

    /**
     * Same parsing as getP2pProtocolMajor but returns the number after the underscore, so "04_10"
     * gives 10 and "1_x" gives -1 after the stack trace is printed.
     */
    public static int getP2pProtocolMinor(String protocol) {
        int minor = -1;
        if (protocol != null) {
            String[] versions = protocol.split("_");
            if (versions != null && versions.length == 2) {
                try {
                    minor = Integer.parseInt(versions[1]);
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return minor;
    }

    @Override
    public boolean equals(Object o) {

        // Profiles match on registrationId alone, against either a stored DeviceProfile or a raw
        // SerializableDeviceProfile, so profile.equals(rawProfile) is true for the same device.
        // Any other type falls back to Model equality.
        if (o instanceof DeviceProfile) {
            return this.registrationId.equals(((DeviceProfile) o).registrationId);
        } else if (o instanceof SerializableDeviceProfile) {
            return this.registrationId.equals(((SerializableDeviceProfile) o).getRegistrationId());
        }

        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Uses the same key as equals, so two profiles for one device share a hash code; without a
        // registrationId it falls back to Model's hash.
        return registrationId != null ? registrationId.hashCode() : super.hashCode();
    }

    /**
     * Result type of getCenterMode, which chooses among NONE, V_AND_H and H_ONLY.
     */
    public enum CENTER_MODE {
        NONE, V_AND_H, H_ONLY, V_ONLY
    }

    /**
     * This camera have Talkback
     *
     * @return TRUE for Supported and FALSE for not supported
     */
    public boolean doesHaveTalkback() {
        // Like the other capability checks, this compares modelId with a fixed list, so modelId
        // must already be set by updateProfile or setModelId, or equals on null throws.
        return modelId.equals("0066") || modelId.equals("0662") || modelId.equals("1662") ||
                modelId.equals("0083") || modelId.equals("0085") || modelId.equals("0086") || modelId.equals("0096") || modelId.equals("0113")
                || modelId.equals("0204") || modelId.equals("0112") || modelId.equals("0288") || modelId.equals("0836")
                || modelId.equals("0854") || modelId.equals("1854") || modelId.equals("0931") || modelId.equals("0877")
                || modelId.equals("0855") || modelId.equals("0081") || modelId.equals("0667") || modelId.equals("0081")
                || modelId.equals("0080") || modelId.equals("0180") || modelId.equals("0280") || modelId.equals("1855")
                || modelId.equals("2855") || modelId.equals("3855") || modelId.equals("4855") || modelId.equals("0068")
                || modelId.equals("0168") || modelId.equals("1667") || modelId.equals("0945") || modelId.equals("3667")
                || modelId.equals("0328") || modelId.equals("0335") || modelId.equals("0571") || modelId.equals("0591")
                || modelId.equals("0589") || modelId.equals("0599") || modelId.equals("0588") || modelId.equals("0598")
                || modelId.equals("3669") || modelId.equals("0664") || modelId.equals("0644")
                || modelId.equals("6335");
    }

    /**
     * This camera is VTECH
     *
     * @return TRUE for Vtech and FALSE for not VTECH
     */
    public boolean isVTechCamera() {
        // Both model ids here also pass canUseP2p and canUseP2pRelay, because those methods check
        // isVTechCamera before any other rule.
        return modelId.equals("0921") || modelId.equals("0931");
    }

    /**
     * This camera is V931 or V877
     *
     * @return TRUE for V931 and V877 and FALSE for not V931 or V877
     */
    public boolean isSupportPreset() {
        // Model id only; the firmware is not consulted.
        return modelId.equals("0931") || modelId.equals("0877");
    }

    /**
     * This camera have LAN setup
     *
     * @return TRUE for Supported and FALSE for not supported
     */
    public boolean doesHaveLANSetup() {
        // Besides 0931, these are the models hasNoSpeaker lists, where 0921 is added.
        return modelId.equals("0931") ||
                modelId.equals("0073") ||
                modelId.equals("0173") ||
                modelId.equals("0072") ||
                modelId.equals("0172")
        ;
    }

    /**
     * This camera have microSD
     *
     * @return TRUE for Supported and FALSE for not supported
     */
    public boolean doesHaveSDStorage() {
        // A single model; doesSupportManualRecording2SdCard follows this result, while
        // doesSupportSDCardAccess uses its own wider list.
        return modelId.equals("0931");
    }

    /** A recording started from the live view can be saved on the camera's microSD card. */
    public boolean doesSupportManualRecording2SdCard() {
        return doesHaveSDStorage();
    }

    /**
     * This camera have Full HD
     *
     * @return TRUE for Supported and FALSE for not supported
     */
    public boolean doesSupportFullHD() {
        // Firmware plays no part; only the five listed model ids return true.
        return modelId.equals("0086") ||
                "0877".equals(modelId) ||
                "0080".equals(modelId) ||
                "0180".equals(modelId) ||
                "0280".equals(modelId);
    }

    /**
     * This camera have Pan & tilt
     *
     * @return TRUE for Supported and FALSE for not supported
     */
    public boolean doesHavePanTilt() {
        // Every model in doesLeftRightPanTiltOnly is also in this list, so that method narrows
        // this one to horizontal movement.
        return modelId.equals("0073") ||
                modelId.equals("0083") ||
                modelId.equals("0085") ||
                modelId.equals("0836") ||
                modelId.equals("0854") ||
                modelId.equals("1854") ||
                modelId.equals("0931") ||
                modelId.equals("0877") ||
                modelId.equals("0173") ||
                modelId.equals("0855") ||
                modelId.equals("1855") ||
                modelId.equals("0821") ||
                modelId.equals("2855") ||
                modelId.equals("3855") ||
                modelId.equals("4855") ||
                modelId.equals("0589") ||
                modelId.equals("0599") ||
                modelId.equals("0588") ||
                modelId.equals("0598") ||
                modelId.equals("0335") ||
                modelId.equals("0375") ||
                modelId.equals("3669") ||
                modelId.equals("6335")
        ;
    }

    /**
     * This camera tilt and pan has duration?
     *
     * @return TRUE for Supported and FALSE for not supported
     */
    public boolean doesSupportPanTiltDuration() {
        // these devices never support a duration
        if (modelId.equals("0877") ||
                modelId.equals("0821") ||
                modelId.equals("3855") ||
                modelId.equals("4855")) {
            return false;
        }
        // && binds tighter than ||, so 0173 needs firmware above 01.19.14 and any other model not
        // excluded above needs firmware above 01.19.20. For 0173 at "01.19.16", 11916 minus 11914
        // is positive and it qualifies; 0073, 0836 and 0083 qualify at any firmware. An unparsable
        // version yields ERROR and fails both tests.
        return modelId.equals("0073") ||
                modelId.equals("0836") ||
                modelId.equals("0083") ||

                // for some devices with specific firmware version
                modelId.equals("0173") && compareVersion(firmwareVersion, "01.19.14") == COMPARE.LARGER ||

                // for all other devices
                compareVersion(firmwareVersion, "01.19.20") == COMPARE.LARGER;
    }

    /**
     * This camera have only left, right pan&tilt.
     *
     * @return TRUE for left-right only and FALSE for all other.
     */
    public boolean doesLeftRightPanTiltOnly() {
        return modelId.equals("0821") ||
                modelId.equals("0589") ||
                modelId.equals("0599") ||
                modelId.equals("0588") ||
                modelId.equals("0598") ||
                modelId.equals("0335") ||
                modelId.equals("0375") ||
                modelId.equals("3669");
    }

    /**
     * This camera have pan & tilt return function
     *
     * @return TRUE for Supported and FALSE for not supported
     */
    public boolean isSupportMoveToCenter() {
        // True for any mode other than NONE, so it shares getCenterMode's firmware rule for 1854.
        return getCenterMode() != CENTER_MODE.NONE;
    }

    /**
     * This camera have pan & tilt return function
     *
     * @return NONE for Nothing , V_AND_H for Vertical and Horizontal and H_ONLY
     * for Horizontal Only
     */
    public CENTER_MODE getCenterMode() {

        // Checks run in order and a later match overwrites an earlier one. 1854 needs firmware
        // above 01.19.06, such as "01.19.07" giving 11907 against 11906; 1855 matches the second
        // check anyway, so its firmware does not matter. 0821 and 0822 get H_ONLY and every other
        // model NONE.
        CENTER_MODE res = CENTER_MODE.NONE;

        if ((modelId.equals("1854") || modelId.equals("1855")) &&
                compareVersion(firmwareVersion, "01.19.06") == COMPARE.LARGER) {
            res = CENTER_MODE.V_AND_H;
        }

        if (modelId.equals("1855") || modelId.equals("2855")
                || modelId.equals("3855")
                || modelId.equals("4855")) {
            res = CENTER_MODE.V_AND_H;
        }

        if (modelId.equals("0821") || modelId.equals("0822")) {
            res = CENTER_MODE.H_ONLY;
        }

        return res;
    }

    /**
     * This camera have microSD card capability and need to access
     *
     * @return TRUE for Support and FALSE for not support
     */
    public boolean doesSupportSDCardAccess() {
        // Only the model id decides; this list is wider than doesHaveSDStorage, which accepts 0931
        // alone.
        return modelId.equals("0086") ||
                modelId.equals("0931") ||
                modelId.equals("0877") ||
                modelId.equals("0081") ||
                modelId.equals("0082") ||
                modelId.equals("0080") ||
                modelId.equals("0180") ||
                modelId.equals("0280") ||
                modelId.equals("0571") ||
                modelId.equals("0591") ||
                modelId.equals("0589") ||
                modelId.equals("0599") ||
                modelId.equals("0588") ||
                modelId.equals("0598")
        ;
    }

    /**
     * This camera can support BLE tag
     *
     * @return TRUE for supporting and FALSE for not support
     */
    public boolean doesSupportBleTag() {
        return modelId.equals("0086");
    }

    /**
     * This camera have speaker or not
     *
     * @return TRUE for Supported and FALSE for not supported
     */
    public boolean hasNoSpeaker() {
        // True for the five listed model ids and false for every other one, with no firmware
        // check.
        return modelId.equals("0921") ||
                modelId.equals("0073") ||
                modelId.equals("0173") ||
                modelId.equals("0072") ||
                modelId.equals("0172")
        ;
    }

    /**
     * This camera have Microphone or not
     *
     * @return TRUE for Supported and FALSE for not supported
     */
    public boolean doesHaveMicrophone() {
        // Unlike doesHaveTalkback, this list includes 0921, so that model reports a microphone but
        // no talkback.
        return modelId.equals("0066") ||
                modelId.equals("0662") ||
                modelId.equals("1662") ||
                modelId.equals("0083") ||
                modelId.equals("0085") ||
                modelId.equals("0086") ||
                modelId.equals("0096") ||
                modelId.equals("0113") ||
                modelId.equals("0204") ||
                modelId.equals("0112") ||
                modelId.equals("0288") ||
                modelId.equals("0836") ||
                modelId.equals("0854") ||
                modelId.equals("1854") ||
                modelId.equals("1855") ||
                modelId.equals("0921") ||
                modelId.equals("0931") ||
                modelId.equals("0877") ||
                modelId.equals("0855") ||
                modelId.equals("0667") ||
                modelId.equals("0877") ||
                modelId.equals("0080") ||
                modelId.equals("0180") ||
                modelId.equals("0280") ||
                modelId.equals("0068") ||
                modelId.equals("0168") ||
                modelId.equals("2855") ||
                modelId.equals("3855") ||
                modelId.equals("4855") ||
                modelId.equals("1667") ||
                modelId.equals("0945") ||
                modelId.equals("3667") ||
                modelId.equals("3669") ||
                modelId.equals("0328") ||
                modelId.equals("0335") ||
                modelId.equals("0571") ||
                modelId.equals("0591") ||
                modelId.equals("0589") ||
                modelId.equals("0599") ||
                modelId.equals("0588") ||
                modelId.equals("0598") ||
                modelId.equals("0664") ||
                modelId.equals("0644") ||
                modelId.equals("6335")
        ;
    }

    /**
     * This camera have audio stream or not
     *
     * @return TRUE for Supported and FALSE for not supported
     */
    public boolean doesHaveAudio() {
        // Firmware is parsed only for 0072 and 0172, because || stops at the first true term; for
        // them "02.10.15" becomes 21015 and keeps audio, while "02.10.16" or later turns it off.
        return !(modelId.equals("0072") || modelId.equals("0172")) ||
                Integer.valueOf(firmwareVersion.replace(".", "")) < 21016;
    }

    /**
     * This camera can be parked or not
     *
     * @return TRUE for parking support and FALSE for no support
     */
    public boolean canPark() {
        // Both must hold: model 0931 and firmware of at least 11622 once the dots are gone, for
        // example "01.16.22". Other models return false without parsing firmware.
        return modelId.equals("0931") &&
                Integer.valueOf(firmwareVersion.replace(".", "")) >= 11622;
    }

    /**
     * This camera have temperature sensor
     *
     * @return TRUE for Supported and FALSE for not supported
     */
    public boolean doesHaveTemperature() {
        // The fixed list is checked first; a listed model returns true without looking at
        // attributes.
        if (modelId.equals("0066") ||
                modelId.equals("0662") ||
                modelId.equals("1662") ||
                modelId.equals("0083") ||
                modelId.equals("0085") ||
                modelId.equals("0086") ||
                modelId.equals("0096") ||
                modelId.equals("0204") ||
                modelId.equals("0112") ||
                modelId.equals("0288") ||
                modelId.equals("0836") ||
                modelId.equals("1854") ||
                modelId.equals("1855") ||
                modelId.equals("0854") ||
                modelId.equals("0877") ||
                modelId.equals("0855") ||
                modelId.equals("0667") ||
                modelId.equals("0068") ||
                modelId.equals("0168") ||
                modelId.equals("2855") ||
                modelId.equals("3855") ||
                modelId.equals("4855") ||
                modelId.equals("0664") ||
                modelId.equals("0644") ||
                modelId.equals("1667") ||
                modelId.equals("3667") ||
                modelId.equals("3669") ||
                modelId.equals("0328") ||
                modelId.equals("0335") ||
                modelId.equals("0588") ||
                modelId.equals("0598") ||
                modelId.equals("6335")
        ) {
            return true;
        }

        // this model reports its temperature detection level in its attributes
        if (modelId.equals("0945") && attributes != null && attributes.getTemperatureDetection() != null) {
            try {
                // A detection level of "1" or more counts and "0" does not; text that is not a
                // number is logged and treated as unsupported.
                return Integer.parseInt(attributes.getTemperatureDetection()) >= 1;
            } catch (Exception e) {
                Log.e("DeviceProfile", e.getMessage());
                return false;
            }
        }
        return false;
    }

    /**
     * This camera have humidity sensor
     *
     * @return TRUE for Supported and FALSE for not supported
     */
    public boolean doesHaveHumidity() {
        // One model only, with no firmware check.
        return modelId.equals("0877");
    }

    /**
     * This camera have Ceiling mount or not
     *
     * @return TRUE for Supported and FALSE for not supported
     */
    public boolean doesHaveCeilingMount() {

        // Every model except 0066 and 0662 has a ceiling mount; those two need firmware above
        // 11623, so "01.16.23" is still false and "01.16.24" is true.
        return !(modelId.equals("0066") ||
                modelId.equals("0662")) ||
                Integer.valueOf(firmwareVersion.replace(".", "")) > 11623;
    }

    /**
     * This camera light need setup default brightness or not
     *
     * @return TRUE for set and FALSE for skip
     */
    public boolean shouldSetDefaultBrightness() {
        // 0086 and 0877 get false without parsing; every other model parses its firmware, which
        // must be above 11610, such as "01.16.11".
        return !(modelId.equals("0086") ||
                modelId.equals("0877")) &&

                Integer.valueOf(firmwareVersion.replace(".", "")) > 11610;
    }

    /**
     * This camera should set duration in second or not IN minutes
     *
     * @return TRUE for set in seconds , FALSE for min
     */
    public boolean shouldSetDurationInSeconds() {
        // The model is not checked: firmware of 11646 or higher, such as "01.16.46", means seconds
        // and anything lower means minutes. firmwareVersion must be digits and dots, or
        // Integer.valueOf throws.
        return Integer.valueOf(firmwareVersion.replace(".", "")) >= 11646;
    }

    /**
     * Can this device use P2P circuit
     *
     * @return TRUE for capable and FALSE for not
     */
    public boolean canUseP2p() {
        // Order decides the result. VTech models are always allowed. After that, any device on the
        // ZenviVio library is refused, even if a later rule would accept it.
        if (isVTechCamera())
            return true;
        if (useZenviVioLibrary(attributes, deviceZenviVio)) {
            return false;
        }
        // 0080, 0180 and 0280 have their own firmware gate and skip the relay and protocol rules:
        // "02.10.00" gives 21000 and passes, while a version that fails to parse leaves 0 and the
        // method returns false.
        if (modelId.equals("0080") || modelId.equalsIgnoreCase("0180") || modelId.equalsIgnoreCase("0280")) {
            int currentVersion = 0;
            try {
                currentVersion = Integer.parseInt(firmwareVersion.replace(".", ""));
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
            Log.d("DeviceProfile", "currentVersion :" + currentVersion);
            if (currentVersion >= 21000) {
                return true;
            }
        } else if (canUseP2pRelay()) {
            // Any other model whose relay check passes, which outside the isVTechCamera shortcut
            // means firmware of 21000 or more, is allowed P2P here.
            return true;
        } else if (attributes != null && attributes.getP2pProtocol() != null &&
                getP2pProtocolMajor(attributes.getP2pProtocol()) >= 1) {
            // Reached only when the protocol major is 1 or more, as in "01_02". A non-null
            // streammode decides alone and only "6" passes; a missing streammode falls back to
            // mode "p2p" in any letter case.
            if (attributes.getStreammode() != null) {
                if (attributes.getStreammode().equalsIgnoreCase("6")) {
                    return true;
                }
            } else if (mode != null && mode.equalsIgnoreCase("p2p")) {
                return true;
            }
        }
        // Every path that does not return true above ends here, including the 0080 group below
        // 21000 and streammode values other than "6".
        return false;
    }

    /**
     * Can this device use P2P Relay circuit
     *
     * @return TRUE for capable and FALSE for not
     */
    public boolean canUseP2pRelay() {
        // Same isVTechCamera shortcut as canUseP2p, so for those two model ids the firmware is
        // never read.
        if (isVTechCamera())
            return true;
        // Both branches apply the same 21000 threshold; they differ only in the value left after a
        // parse failure, 0 here and -1 below, and both of those fail the test.
        if (modelId.equals("0080") || modelId.equals("0180") || modelId.equals("0280")) {

            int currentVersion = 0;
            try {
                currentVersion = Integer.parseInt(firmwareVersion.replace(".", ""));
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
            Log.d("DeviceProfile", "currentVersion :" + currentVersion);
            if (currentVersion >= 21000) {
                return true;
            }
        } else {
            // For "02.09.99" this gives "020999", parsed as 20999, below 21000 and so false;
            // firmwareVersion must be non-null because replace runs before the try.
            final String FW_VERSION = firmwareVersion.replace(".", "");
            int version = -1;
            try {
                version = Integer.parseInt(FW_VERSION);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }

            if (version >= 21000) {
                return true;
            }
        }

        return false;
    }

    /**
     * firmwareVersion is stripped for every model, but parseInt runs only for 0877, whose firmware
     * must reach 12000, as in "01.20.00".
     */
    public boolean isSupportViewMode() {
        final String FW_VERSION = firmwareVersion.replace(".", "");
        return modelId.equals("0877") && Integer.parseInt(FW_VERSION) >= 12000;
    }

    public boolean isSupportLedFlicker() {
        return modelId.equals("0571") || modelId.equals("6335");
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public double getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(double timeZone) {
        this.timeZone = timeZone;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public void setAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    public String getSnapshotUrl() {
        return snapshotUrl;
    }

    public void setSnapshotUrl(String snapshotUrl) {
        this.snapshotUrl = snapshotUrl;
    }

    public String getSnapshotModifiedAt() {
        return snapshotModifiedAt;
    }

    public void setSnapshotModifiedAt(String snapshotModifiedAt) {
        this.snapshotModifiedAt = snapshotModifiedAt;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public int getFirmwareStatus() {
        return firmwareStatus;
    }

    public void setFirmwareStatus(int firmwareStatus) {
        this.firmwareStatus = firmwareStatus;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getPlanChangedAt() {
        return planChangedAt;
    }

    public void setPlanChangedAt(String planChangedAt) {
        this.planChangedAt = planChangedAt;
    }

    public String getRegistrationAt() {
        return registrationAt;
    }

    public void setRegistrationAt(String registrationAt) {
        this.registrationAt = registrationAt;
    }

    public String getLastAccessedDate() {
        return lastAccessedDate;
    }

    public void setLastAccessedDate(String lastAccessedDate) {
        this.lastAccessedDate = lastAccessedDate;
    }

    public String getHostSSID() {
        return hostSSID;
    }

    public void setHostSSID(String hostSSID) {
        this.hostSSID = hostSSID;
    }

    public String getHostRouter() {
        return hostRouter;
    }

    public void setHostRouter(String hostRouter) {
        this.hostRouter = hostRouter;
    }

    public DeviceLocation getDeviceLocation() {
        return deviceLocation;
    }

    public void setDeviceLocation(DeviceLocation deviceLocation) {
        this.deviceLocation = deviceLocation;
    }

    public DeviceStatusDetail getDeviceStatusDetail() {
        return deviceStatusDetail;
    }

    public void setDeviceStatusDetail(DeviceStatusDetail deviceStatusDetail) {
        this.deviceStatusDetail = deviceStatusDetail;
    }

    public DeviceEnvironment getDeviceEnvironment() {
        return deviceEnvironment;
    }

    public void setDeviceEnvironment(DeviceEnvironment deviceEnvironment) {
        this.deviceEnvironment = deviceEnvironment;
    }

    /**
     * Overload of setDeviceStatus(int): this one replaces the DeviceStatus record, the other sets
     * the in-memory int.
     */
    public void setDeviceStatus(DeviceStatus deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    /**
     * Returns the DeviceStatus column object; getDeviceStatus below returns the unstored int
     * status instead.
     */
    public DeviceStatus getDevStatus() {
        return deviceStatus;
    }

    public DeviceP2pCredentials getDeviceP2pCredentials() {
        return deviceP2pCredentials;
    }

    public void setDeviceP2pCredentials(DeviceP2pCredentials deviceP2pCredentials) {
        this.deviceP2pCredentials = deviceP2pCredentials;
    }

    public DeviceZenviVio getDeviceZenviVio() {
        return deviceZenviVio;
    }

    public void setDeviceZenviVio(DeviceZenviVio deviceZenviVio) {
        this.deviceZenviVio = deviceZenviVio;
    }


    public FreeTrial getDeviceFreeTrial() {
        return deviceFreeTrial;
    }

    public void setDeviceFreeTrial(FreeTrial deviceFreeTrial) {
        this.deviceFreeTrial = deviceFreeTrial;
    }

    /**
     * Returns the attributes field, the Attributes record, not deviceAttributes, which
     * getDeviceAttributesDetails returns.
     */
    public Attributes getDeviceAttributes() {
        return attributes;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getParentName() {
        return parentName;
    }

    public String getParentRegistrationId() {
        return parentRegistrationId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getFreeTrialQuota() {
        return free_trial_quota;
    }

    public int getPendingFreeTrialDays() {
        return pending_free_trial_days;
    }

    public String getNeoPortTroubleshooting() {
        return neoPortTroubleshooting;
    }

    public void setNeoPortTroubleshooting(String neoPortTroubleshooting) {
        this.neoPortTroubleshooting = neoPortTroubleshooting;
    }

    /**
     * 0921, 0931, 0080, 0180 and 0280 get false before firmware is parsed; any other model needs
     * at least 11902, such as "01.19.02".
     */
    public boolean isSupportMvrScheduling() {
        return !modelId.equals("0921") &&
                !modelId.equals("0931") && !modelId.equals("0080") && !modelId.equals("0180") && !modelId.equals("0280") &&
                (Integer
                        .valueOf(firmwareVersion.replace(".",
                                "")) >= 11902);
    }

    public boolean isStandBySupported() {
        return modelId.equals("0080") ||
                modelId.equals("0180") || modelId.equals("0280");
    }

    public boolean melodyNotSupported() {
        return modelId.equals("0080") ||
                modelId.equals("0180") ||
                modelId.equals("0280") ||
                modelId.equals("0072") ||
                modelId.equals("0172") ||
                modelId.equals("0073") ||
                modelId.equals("0173");
    }

    public boolean isDeviceBatteryOperated() {
        return modelId.equals("0080") ||
                modelId.equals("0180") ||
                modelId.equals("0280") ||
                modelId.equals("0877") ||
                modelId.equals("1855");
    }

    /**
     * Same four models as isDeviceSupportTLSDynamicKey, with no firmware check.
     */
    public boolean isDeviceSupportLocalTLSComm() {
        return modelId.equals("0068") ||
                modelId.equals("0072") ||
                modelId.equals("0172") ||
                modelId.equals("0168");
    }

    public boolean isDeviceSupportTLSDynamicKey() {
        return modelId.equals("0068") ||
                modelId.equals("0072") ||
                modelId.equals("0172") ||
                modelId.equals("0168");
    }

    /**
     * True for every model not listed, with no firmware check; each excluded model appears in
     * shouldAdjustNeoVideoBitRate instead.
     */
    public boolean shouldAdjustVideoBitRate() {
        return !modelId.equals("0068") &&
                !modelId.equals("0168") &&
                !modelId.equals("0072") &&
                !modelId.equals("0172") &&
                !modelId.equals("0945") &&
                !modelId.equals("3855") &&
                !modelId.equals("4855") &&
                !modelId.equals("3667") &&
                !modelId.equals("3669");
    }

    public boolean shouldAdjustNeoVideoBitRate() {
        // && binds tighter than ||. The first list of models qualifies only while the device is on
        // the ZenviVio library. Each model in the later terms needs its own firmware minimum.
        // Firmware is parsed only after a model matches, and it must then be digits and dots or
        // Integer.valueOf throws. 2855 appears with both 31018 and 31020, so the lower bound
        // decides.
        return (modelId.equals("0945") ||
                modelId.equals("3855") ||
                modelId.equals("4855") ||
                modelId.equals("3669") ||
                modelId.equals("3667") ||
                modelId.equals("0571") ||
                modelId.equals("0591") ||
                modelId.equals("0335") ||
                modelId.equals("0328") ||
                modelId.equals("0589") ||
                modelId.equals("0599") ||
                modelId.equals("0664") ||
                modelId.equals("0644") ||
                modelId.equals("0588") ||
                modelId.equals("6335") ||
                modelId.equals("0598")) &&
                useZenviVioLibrary(attributes, deviceZenviVio) ||
                (modelId.equals("1854") && Integer.valueOf(firmwareVersion.replace(".", "")) >= 31028) ||
                (modelId.equals("2855") && Integer.valueOf(firmwareVersion.replace(".", "")) >= 31018) ||
                (modelId.equals("0854") && Integer.valueOf(firmwareVersion.replace(".", "")) >= 31020) ||
                (modelId.equals("0066") && Integer.valueOf(firmwareVersion.replace(".", "")) >= 31018) ||
                (modelId.equals("0073") && Integer.valueOf(firmwareVersion.replace(".", "")) >= 31018) ||
                (modelId.equals("0173") && Integer.valueOf(firmwareVersion.replace(".", "")) >= 31018) ||
                (modelId.equals("1855") && Integer.valueOf(firmwareVersion.replace(".", "")) >= 31020) ||
                (modelId.equals("2855") && Integer.valueOf(firmwareVersion.replace(".", "")) >= 31020) ||
                (modelId.equals("0667") && Integer.valueOf(firmwareVersion.replace(".", "")) >= 31022) ||
                (modelId.equals("1667") && Integer.valueOf(firmwareVersion.replace(".", "")) >= 31022) ||
                (modelId.equals("0662") && Integer.valueOf(firmwareVersion.replace(".", "")) >= 31020) ||
                (modelId.equals("1662") && Integer.valueOf(firmwareVersion.replace(".", "")) >= 31022) ||
                (modelId.equals("0068") && Integer.valueOf(firmwareVersion.replace(".", "")) >= 31014) ||
                (modelId.equals("0168") && Integer.valueOf(firmwareVersion.replace(".", "")) >= 31014) ||
                (modelId.equals("0072") && Integer.valueOf(firmwareVersion.replace(".", "")) >= 31014) ||
                (modelId.equals("0172") && Integer.valueOf(firmwareVersion.replace(".", "")) >= 31014);
    }

    /**
     * The first four models each need their own firmware minimum, so 2855 at "03.10.18" gives
     * 31018 and passes; the other listed models pass on model id alone and parse no firmware.
     */
    public boolean showViewFinderNeoVideoBitRate() {
        return (modelId.equals("1854") && Integer.valueOf(firmwareVersion.replace(".", "")) >= 31028) ||
                (modelId.equals("1667") && Integer.valueOf(firmwareVersion.replace(".", "")) >= 31020) ||
                (modelId.equals("2855") && Integer.valueOf(firmwareVersion.replace(".", "")) >= 31018) ||
                (modelId.equals("0073") && Integer.valueOf(firmwareVersion.replace(".", "")) >= 31018) ||
                modelId.equals("0571") ||
                modelId.equals("0591") ||
                modelId.equals("0589") ||
                modelId.equals("0599") ||
                modelId.equals("0588") ||
                modelId.equals("0598") ||
                modelId.equals("0335") ||
                modelId.equals("0664") ||
                modelId.equals("0644");
    }

    /**
     * Returns the in-memory int status, -1 until setDeviceStatus(int) is called; it is not stored
     * and is not the DeviceStatus column.
     */
    public int getDeviceStatus() {
        return mDeviceStatus;
    }

    public void setDeviceStatus(int deviceStatus) {
        this.mDeviceStatus = deviceStatus;
    }

    /**
     * Compares two versions as integers after deleting their dots, so "01.19.20" against
     * "01.19.14" is 11920 minus 11914, which is 6, giving LARGER. Leading zeros drop out, and
     * versions with different digit counts compare by numeric size. Null, letters such as an "RC"
     * suffix, or a number beyond int range give ERROR, which no caller here accepts.
     */
    public static COMPARE compareVersion(String version1, String version2) {
        try {
            int difference = Integer.valueOf(version1.replace(".", ""))
                    - Integer.valueOf(version2.replace(".", ""));
            // The three branches cover every int difference, so the final return is reached only
            // when parsing threw.
            if (difference == 0) {
                return COMPARE.EQUAL;
            } else if (difference < 0) {
                return COMPARE.SMALLER;
            } else if (difference > 0) {
                return COMPARE.LARGER;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return COMPARE.ERROR;
    }

    /**
     * Only 0068 and 0168 can return true, when firmware is 21000 or more; a firmware that fails to
     * parse is caught and gives false.
     */
    public boolean shouldUseP2PTalkbackInLocal() {
        try {
            if (modelId.equalsIgnoreCase("0068") ||
                    modelId.equals("0168")) {
                return Integer.valueOf(firmwareVersion.replace(".", "")) >= 21000;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Strictly above "02.00.25", that is above 20025, so "02.00.25" itself gives false and
     * "02.00.26" gives true.
     */
    public boolean shouldUseExtendedTalkbackCommand() {
        if (modelId.equalsIgnoreCase("0068") ||
                modelId.equals("0168")) {
            if (compareVersion(firmwareVersion, "02.00.25") == COMPARE.LARGER) {
                return true;
            }
        }
        return false;
    }

    public boolean isShowerHeadSupported() {
        if (modelId.equalsIgnoreCase("0945")) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isMediaLibrarySupported() {
        return modelId.equals("0945") ||
                modelId.equals("3855") ||
                modelId.equals("4855") ||
                modelId.equals("3667") ||
                modelId.equals("3669") ||
                modelId.equals("0328") ||
                modelId.equals("0335") ||
                modelId.equals("0588") ||
                modelId.equals("0598") ||
                modelId.equals("0664") ||
                modelId.equals("0644") ||
                modelId.equals("6335");
    }

    public boolean isNightLightColorPickerSupported() {
        return modelId.equalsIgnoreCase("0335") ||
                modelId.equalsIgnoreCase("0328") ||
                modelId.equalsIgnoreCase("0588") ||
                modelId.equalsIgnoreCase("0598");
    }

    /**
     * True for every model id outside the nine listed, with no firmware check.
     */
    public boolean isSOCSupported() {
        return !modelId.equalsIgnoreCase("0662") &&
                !modelId.equalsIgnoreCase("1662") &&
                !modelId.equalsIgnoreCase("0667") &&
                !modelId.equalsIgnoreCase("1667") &&
                !modelId.equalsIgnoreCase("0066") &&
                !modelId.equalsIgnoreCase("0072") && !modelId.equalsIgnoreCase("0172") &&
                !modelId.equalsIgnoreCase("0068") && !modelId.equalsIgnoreCase("0168");
    }

    public boolean isDeviceSupportPrivacyMode() {
        return modelId.equals("0589") || modelId.equals("0599") ||
                modelId.equals("0588") || modelId.equals("0598");
    }

    public String getUrlRTSP() {
        return urlRTSP;
    }

    public void setUrlRTSP(String urlRTSP) {
        this.urlRTSP = urlRTSP;
    }

    public String getNeoPortAudio() {
        return neoPortAudio;
    }

    public void setNeoPortAudio(String neoPortAudio) {
        this.neoPortAudio = neoPortAudio;
    }

    public String getNeoPortCommand() {
        return neoPortCommand;
    }

    public void setNeoPortCommand(String neoPortCommand) {
        this.neoPortCommand = neoPortCommand;
    }

    public int getNeoP2PStatus() {
        return neoP2PStatus;
    }

    public void setNeoP2PStatus(int neoP2PStatus) {
        this.neoP2PStatus = neoP2PStatus;
    }

    public int getNeoP2PType() {
        return neoP2PType;
    }

    public void setNeoP2PType(int neoP2PType) {
        this.neoP2PType = neoP2PType;
    }

    public boolean isNeoP2PLocal() {
        return neoP2PLocal;
    }

    public void setNeoP2PLocal(boolean neoP2PLocal) {
        this.neoP2PLocal = neoP2PLocal;
    }

    /**
     * Takes the attributes and ZenviVio credentials as arguments; callers here pass this profile's
     * own fields. True only when the sid and password are non-empty and the P2P protocol is
     * exactly two digits, an underscore and two digits. The protocol is then read as one number:
     * "04_00" gives 400 and qualifies, while "03_99" gives 399 and does not. The regex runs before
     * parseInt, so the parse cannot fail.
     */
    public boolean useZenviVioLibrary(Attributes attributes, DeviceZenviVio zenviVio) {
        return attributes != null && attributes.getP2pProtocol() != null &&
                zenviVio != null && !TextUtils.isEmpty(zenviVio.getSid()) &&
                !TextUtils.isEmpty(zenviVio.getPassword()) &&
                Pattern.compile("\\d\\d_\\d\\d")
                        .matcher(attributes.getP2pProtocol()).matches() &&
                Integer.parseInt(attributes.getP2pProtocol().replace("_", "")) >= 400;
    }

    /**
     * Each group has its own firmware floor and the version must be strictly above it, so 1854 at
     * "01.19.40" gives false and at "01.19.41" true. Models in no group return false.
     */
    public boolean supportBlinkLEDSetting() {
        if (modelId.equals("0085")
                || modelId.equals("0854")
                || modelId.equals("1854")
                || modelId.equals("0845")
                || modelId.equals("1845")
                || modelId.equals("3855")
                || modelId.equals("4855")
                || modelId.equals("2855")
                || modelId.equals("1855")
                || modelId.equals("0335")
                || modelId.equals("0328")
                || modelId.equals("0664")
                || modelId.equals("6335")
        ) {
            return compareVersion(firmwareVersion, "01.19.40") == COMPARE.LARGER;
        } else if (modelId.equals("0667") ||
                modelId.equals("1667") ||
                modelId.equals("3667") ||
                modelId.equals("3669")) {
            return compareVersion(firmwareVersion, "02.10.07") == COMPARE.LARGER;
        } else if (modelId.equals("0068") ||
                modelId.equals("0168") ||
                modelId.equals("0072") ||
                modelId.equals("0172")) {
            return compareVersion(firmwareVersion, "03.10.13") == COMPARE.LARGER;
        } else if (modelId.equals("0066")) {
            return compareVersion(firmwareVersion, "03.10.17") == COMPARE.LARGER;
        }

        return false;
    }

    /**
     * Parses the JSON column once and caches the result; later changes to the deviceSettings
     * string are not re-read while the cache is set. With no stored JSON a default DeviceSettings
     * is made, so callers get a non-null object.
     */
    public DeviceSettings getDeviceSettings() {
        Gson gson = new GsonBuilder().create();
        if (mDeviceSettings == null && deviceSettings != null && deviceSettings.length() > 0) {
            mDeviceSettings = gson.fromJson(deviceSettings, DeviceSettings.class);
        }
        // Runs after parsing too, so a null result from Gson is also replaced by a default.
        if (mDeviceSettings == null) {
            mDeviceSettings = new DeviceSettings();
        }
        return mDeviceSettings;
    }

    /**
     * Writes the cached object back only when getDeviceSettings has created it; changes made to a
     * DeviceSettings object reach the database only through this call.
     */
    public void saveDeviceSettings() {// save DeviceSettings(Gson type) to deviceSettings(String type)
        Gson gson = new GsonBuilder().create();
        if (mDeviceSettings != null) {
            deviceSettings = gson.toJson(mDeviceSettings, DeviceSettings.class);
            // Updates just the deviceSettings column of the row with this registrationId through a
            // direct SQL update, leaving other columns untouched; with no matching row nothing is
            // written.
            new Update(DeviceProfile.class).set("deviceSettings = ?", deviceSettings).where("registrationId = ?",registrationId).execute();
        }
    }

    public String getCreatedAt() {

        return createdAt;
    }

    public void setCreatedAt(String createdAt) {

        this.createdAt = createdAt;
    }

    /**
     * Only 0664 can be a transition device, and only at firmware 03.40.08 or later, 34008 once the
     * dots go; switching on modelId needs it non-null.
     */
    public boolean isTransitonDevice() {
        boolean isTrasitionDevice = false;
        switch (modelId) {
            case "0664":
                if (compareVersion(firmwareVersion, "03.40.08") == COMPARE.EQUAL
                        || compareVersion(firmwareVersion, "03.40.08") == COMPARE.LARGER) {
                    isTrasitionDevice = true;
                }
                break;
            default:
                isTrasitionDevice = false;
                break;
        }
        return isTrasitionDevice;
    }

    /**
     * Unlike isTransitonDevice, firmware is not checked: every 0664 returns true and every other
     * model false.
     */
    public boolean isUpgradeForTransitionRequired() {
        boolean isOTARequired = false;
        switch (modelId) {
            case "0664":
                isOTARequired = true;
                break;
            default:
                isOTARequired = false;
                break;
        }
        return isOTARequired;
    }

    /**
     * Not a column, so it is back to true whenever the profile is rebuilt or reloaded;
     * setLocalHttpSupported changes it.
     */
    private boolean isLocalHttpSupported = true; // default true
    /**
     * Not a column; it starts false on each new or reloaded object until setServerOtaSupported is
     * called.
     */
    private boolean isServerOtaSupported = false; // default false

    /**
     * Check whether this device supports local http communication.
     *
     * @return true if the device supports http communication protocol
     */
    public boolean isLocalHttpCommunicationSupported() {
        // The RC suffix is cut first so "03.50.06RC2" becomes "03.50.06"; for 0945 at 35006 or
        // more the answer is false whatever setLocalHttpSupported stored.
        String modifiedFwVersion = removeRCFromVersion(firmwareVersion);

        if (modelId.equals("0945") && Integer.valueOf(modifiedFwVersion.replace(".", "")) >= 35006)
            // Device supports server side OTA
            // from firmware 3.50.06 onwards.
            return false;

        return isLocalHttpSupported;
    }

    /**
     * Sets the queried local http capability value for this device.
     *
     * @param isSupportLocalHttp true, if device supports local http communication
     */
    public void setLocalHttpSupported(boolean isSupportLocalHttp) {
        // Has no effect for 0945 at firmware 35006 or higher, where the firmware rule wins.
        isLocalHttpSupported = isSupportLocalHttp;
    }

    /**
     * Sets whether the device supports server side OTA
     *
     * @param isServerOtaSupported true, if the device supports server side OTA
     */
    public void setServerOtaSupported(boolean isServerOtaSupported) {
        this.isServerOtaSupported = isServerOtaSupported;
    }

    /**
     * Check whether this device supports server side OTA.
     *
     * @return true if the device supports server side OTA
     */
    public boolean isServerOtaSupported() {

        // Mirrors isLocalHttpCommunicationSupported: for 0945 at 35006 or more this returns true
        // and that one false, whatever the stored flags say.
        String modifiedFwVersion = removeRCFromVersion(firmwareVersion);

        if (modelId.equals("0945") &&
                Integer.parseInt(modifiedFwVersion.replace(".", "")) >= 35006)
            // Device supports server side OTA
            // from firmware 3.50.06 onwards.
            return true;

        return isServerOtaSupported;
    }

    /**
     * Returns the text before the first "RC", or the input unchanged, null included, when there is
     * none; "03.50.06RC2" gives "03.50.06".
     */
    private String removeRCFromVersion(String firmwareVersion) {

        String modifiedVersion = firmwareVersion;

        if (firmwareVersion != null && firmwareVersion.contains("RC"))
            modifiedVersion = firmwareVersion.split("RC")[0];

        return modifiedVersion;
    }

    public boolean isRtspStreamingOutdated() {
        return false;
    }

    public boolean isSupportMotionCalibration() {
        return false;
    }

    /**
     * Returns deviceAttributes, the DeviceAttributes record, whereas getDeviceAttributes returns
     * attributes.
     */
    public DeviceAttributes getDeviceAttributesDetails() {
        return deviceAttributes;
    }

    /**
     * Results of compareVersion; ERROR marks a version that could not be parsed.
     */
    public enum COMPARE {
        LARGER, SMALLER, EQUAL, ERROR;
    }
}

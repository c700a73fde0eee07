/*
 * Models one device's profile as exchanged in JSON: identity and registration, firmware and plan
 * data, per-method connection usage counters, timestamps kept as strings, the host network, and
 * nested location, settings, free trial, attributes, status, credentials and a parent profile of
 * the same type. The short constructor builds a placeholder from a name, location, settings and
 * attributes and fills everything else with fixed defaults, while the long constructor copies a
 * full set of values. Nested objects and the settings list are stored and returned by reference,
 * never copied. Java serialization walks these nested objects too, so each of their types must be
 * serializable as well.
 */
package base.hubble.devices;

import base.hubble.database.Attributes;
import base.hubble.database.DeviceAttributes;
import base.hubble.subscriptions.FreeTrial;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SerializableDeviceProfile implements Serializable {

    @SerializedName("id")
    int id;

    @SerializedName("name")
    String name;

    @SerializedName("registration_id")
    String registrationId;

    @SerializedName("mac_address")
    String macAddress;

    /**
     * A double, so fractional values are kept as given; nothing here converts or checks it.
     */
    @SerializedName("time_zone")
    double timeZone;

    @SerializedName("is_available")
    boolean isAvailable;

    @SerializedName("snaps_url")
    String snapsUrl;

    @SerializedName("snaps_modified_at")
    String snapsModifiedAt;

    @SerializedName("device_model_id")
    int deviceModelId;

    /**
     * Free text; the short constructor sets it to relay, and nothing here checks it against a
     * fixed set of modes.
     */
    @SerializedName("mode")
    String mode;

    @SerializedName("firmware_version")
    String firmwareVersion;

    @SerializedName("firmware_status")
    int firmwareStatus;

    @SerializedName("plan_id")
    String planId;

    @SerializedName("plan_changed_at")
    String planChangedAt;

    @SerializedName("last_accessed_date")
    String lastAccessedDate;

    @SerializedName("deactivate")
    boolean deactivate;

    @SerializedName("target_deactivate_date")
    String targetDeactivateDate;

    /**
     * Usage and count fields come in pairs for upnp, stun and relay; they are stored as received,
     * and nothing here derives one from another.
     */
    @SerializedName("upnp_usage")
    int upnpUsage;

    @SerializedName("stun_usage")
    int stunUsage;

    @SerializedName("relay_usage")
    int relayUsage;

    @SerializedName("upnp_count")
    int upnpCount;

    @SerializedName("stun_count")
    int stunCount;

    @SerializedName("relay_count")
    int relayCount;

    /**
     * A flag stored on its own, not computed from relayUsage or latestRelayUsage.
     */
    @SerializedName("high_relay_usage")
    boolean highRelayUsage;

    @SerializedName("relay_usage_reset_date")
    String relayUsageResetDate;

    @SerializedName("latest_relay_usage")
    int latestRelayUsage;

    @SerializedName("created_at")
    String createdAt;

    @SerializedName("updated_at")
    String updatedAt;

    @SerializedName("registration_at")
    String registrationAt;

    @SerializedName("user_id")
    int userId;

    @SerializedName("host_ssid")
    String hostSsid;

    @SerializedName("host_router")
    String hostRouter;

    @SerializedName("device_location")
    DeviceLocation deviceLocation;

    @SerializedName("device_settings")
    List<DeviceSetting> deviceSettings;

    @SerializedName("device_free_trial")
    FreeTrial deviceFreeTrial;

    @SerializedName("attributes")
    Attributes attributes;

    /**
     * Same type as this class, so profiles can nest; the chain has to end in null because Gson
     * follows it recursively and does not handle circular references.
     */
    @SerializedName("parent")
    SerializableDeviceProfile parentProfile;

    @SerializedName("status")
    String status;

    /**
     * One of the only two public fields here, so callers can write it directly; the short
     * constructor leaves it at 0.
     */
    @SerializedName("free_trial_quota")
    public int free_trial_quota;

    /**
     * Filled from the JSON key free_trial_days_left and read through getPendingFreeTrialDays; the
     * short constructor leaves it at 0.
     */
    @SerializedName("free_trial_days_left")
    public int pending_free_trial_days;

    /**
     * Neither constructor sets this field, the p2p credentials or the zenvivio data. They come only
     * from deserialization or the setters, and this field has no setter.
     */
    @SerializedName("device_status")
    DeviceStatus deviceStatus;

    /**
     * Neither constructor touches the neo fields, so they read as empty strings until a setter or
     * deserialization changes them.
     */
    @SerializedName("neo_sid")
    String neo_sid = "";

    @SerializedName("neo_password")
    String neo_password = "";

    @SerializedName("p2p_credentials")
    DeviceP2pCredentials deviceP2pCredentials;

    @SerializedName("zenvivio")
    DeviceZenviVio deviceZenviVio;

    /**
     * Both constructors assign null again, so a uuid appears only through setUuid or
     * deserialization.
     */
    @SerializedName("uuid")
    String uuid = null;

    /**
     * Set by the long constructor and setDeviceAttributes; the short constructor leaves it null.
     */
    @SerializedName("deviceAttributes")
    DeviceAttributes deviceAttributes = null;


    /**
     * Builds a placeholder profile: id -1, mode relay, plan freemium, a fixed firmware version,
     * zero counters and quotas, false flags, null free trial, parent and status, and every other
     * text field set to either an empty string or null.
     */
    public SerializableDeviceProfile(String name, DeviceLocation deviceLocation, List<DeviceSetting> deviceSettings, Attributes attributes) {
        this.id = -1;
        this.name = name;
        registrationId = "00000000000000000000000000";
        macAddress = "";
        timeZone = 0;
        isAvailable = false;
        snapsUrl = "";
        snapsModifiedAt = null;
        deviceModelId = 0;
        mode = "relay";
        firmwareVersion = "01.16.00";
        firmwareStatus = 0;
        planId = "freemium";
        planChangedAt = null;
        lastAccessedDate = "";
        deactivate = false;
        targetDeactivateDate = null;
        upnpUsage = 0;
        stunUsage = 0;
        relayUsage = 0;
        upnpCount = 0;
        stunCount = 0;
        relayCount = 0;
        highRelayUsage = false;
        relayUsageResetDate = null;
        latestRelayUsage = 0;
        // Time fields differ here: createdAt, updatedAt and registrationAt get empty strings,
        // while snapsModifiedAt, planChangedAt, targetDeactivateDate and relayUsageResetDate got
        // null above, so readers must check both.
        createdAt = "";
        updatedAt = "";
        registrationAt = "";
        userId = 0;
        hostSsid = "";
        hostRouter = null;
        deviceFreeTrial = null;
        parentProfile = null;
        status = null;
        // The list is stored by reference, so later changes the caller makes to it show up in this
        // profile.
        this.deviceSettings = deviceSettings;
        this.deviceLocation = deviceLocation;
        this.attributes = attributes;
        deviceAttributes = null;
        uuid = null;
    }

    /**
     * Copies each argument unchanged, in field order. isHighRelayUsage maps to highRelayUsage. neo
     * fields, device status, credentials and zenvivio keep their declared defaults.
     */
    public SerializableDeviceProfile(int id, String name, String registrationId, String macAddress, double timeZone, boolean isAvailable,
                                     String snapsUrl, String snapsModifiedAt, int deviceModelId,
                                     String mode, String firmwareVersion, int firmwareStatus,
                                     String planId, String planChangedAt, String lastAccessedDate,
                                     boolean deactivate, String targetDeactivateDate, int upnpUsage,
                                     int stunUsage, int relayUsage, int upnpCount, int stunCount, int relayCount,
                                     boolean isHighRelayUsage, String relayUsageResetDate, int latestRelayUsage,
                                     String createdAt, String updatedAt, String registrationAt, int userId, String hostSsid,
                                     String hostRouter, DeviceLocation deviceLocation, List<DeviceSetting> deviceSettings,
                                     FreeTrial deviceFreeTrial, Attributes attributes, SerializableDeviceProfile parentProfile, String status, int free_trial_quota, int pending_free_trial_days, DeviceAttributes deviceAttributes) {
        uuid = null;
        this.id = id;
        this.name = name;
        this.registrationId = registrationId;
        this.macAddress = macAddress;
        this.timeZone = timeZone;
        this.isAvailable = isAvailable;
        this.snapsUrl = snapsUrl;
        this.snapsModifiedAt = snapsModifiedAt;
        this.deviceModelId = deviceModelId;
        this.mode = mode;
        this.firmwareVersion = firmwareVersion;
        this.firmwareStatus = firmwareStatus;
        this.planId = planId;
        this.planChangedAt = planChangedAt;
        this.lastAccessedDate = lastAccessedDate;
        this.deactivate = deactivate;
        this.targetDeactivateDate = targetDeactivateDate;
        this.upnpUsage = upnpUsage;
        this.stunUsage = stunUsage;
        this.relayUsage = relayUsage;
        this.upnpCount = upnpCount;
        this.stunCount = stunCount;
        this.relayCount = relayCount;
        this.highRelayUsage = isHighRelayUsage;
        this.relayUsageResetDate = relayUsageResetDate;
        this.latestRelayUsage = latestRelayUsage;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.registrationAt = registrationAt;
        this.userId = userId;
        this.hostSsid = hostSsid;
        this.hostRouter = hostRouter;
        this.deviceLocation = deviceLocation;
        this.deviceSettings = deviceSettings;
        this.deviceFreeTrial = deviceFreeTrial;
        this.attributes = attributes;
        this.parentProfile = parentProfile;
        this.status = status;
        // Neither count is range-checked, so negative values are kept as given.
        this.free_trial_quota = free_trial_quota;
        this.pending_free_trial_days = pending_free_trial_days;
        this.deviceAttributes = deviceAttributes;
    }

    /**
     * Returns -1 for a profile made with the short constructor.
     */
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public double getTimeZone() {
        return timeZone;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public String getSnapsUrl() {
        return snapsUrl;
    }

    public String getSnapsModifiedAt() {
        return snapsModifiedAt;
    }

    public int getDeviceModelId() {
        return deviceModelId;
    }

    public String getMode() {
        return mode;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public int getFirmwareStatus() {
        return firmwareStatus;
    }

    public String getPlanId() {
        return planId;
    }

    public String getPlanChangedAt() {
        return planChangedAt;
    }

    public String getLastAccessedDate() {
        return lastAccessedDate;
    }

    public boolean isDeactivate() {
        return deactivate;
    }

    public String getTargetDeactivateDate() {
        return targetDeactivateDate;
    }

    public int getUpnpUsage() {
        return upnpUsage;
    }

    public int getStunUsage() {
        return stunUsage;
    }

    public int getRelayUsage() {
        return relayUsage;
    }

    public int getUpnpCount() {
        return upnpCount;
    }

    public int getStunCount() {
        return stunCount;
    }

    public int getRelayCount() {
        return relayCount;
    }

    public boolean isHighRelayUsage() {
        return highRelayUsage;
    }

    public String getRelayUsageResetDate() {
        return relayUsageResetDate;
    }

    public int getLatestRelayUsage() {
        return latestRelayUsage;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getRegistrationAt() {
        return registrationAt;
    }

    public int getUserId() {
        return userId;
    }

    public String getHostSsid() {
        return hostSsid;
    }

    public String getHostRouter() {
        return hostRouter;
    }

    public DeviceLocation getDeviceLocation() {
        return deviceLocation;
    }

    /**
     * Null for a profile made with the short constructor.
     */
    public FreeTrial getDeviceFreeTrial() {
        return deviceFreeTrial;
    }

    public Attributes getAttributes() {
        return attributes;
    }

    /**
     * Replaces the attributes reference given to either constructor.
     */
    public void setAttributes(Attributes attributes) {
        this.attributes = attributes;
    }

    /**
     * Returns the stored list itself, so adding or removing entries changes this profile's
     * settings; it is null if the constructor was given null.
     */
    public List<DeviceSetting> getDeviceSettings() {
        return deviceSettings;
    }

    /**
     * Null for a profile made with the short constructor.
     */
    public SerializableDeviceProfile getParentProfile() {
        return parentProfile;
    }

    /**
     * Null for a profile made with the short constructor.
     */
    public String getStatus() {
        return status;
    }

    public DeviceStatus getDeviceStatus() {
        return deviceStatus;
    }

    /**
     * Reads the field filled from free_trial_days_left; the getter name matches neither the field
     * nor the JSON key.
     */
    public int getPendingFreeTrialDays() {
        return pending_free_trial_days;
    }

    public int getFreeTrialQuota() {
        return free_trial_quota;
    }

    public String getNeo_sid() {
        return neo_sid;
    }

    /**
     * Accepts null, which replaces the empty-string default.
     */
    public void setNeo_sid(String neo_sid) {
        this.neo_sid = neo_sid;
    }

    public String getNeo_password() {
        return neo_password;
    }

    /**
     * As with setNeo_sid, null replaces the empty default.
     */
    public void setNeo_password(String neo_password) {
        this.neo_password = neo_password;
    }

    public DeviceP2pCredentials getDeviceP2pCredentials() {
        return deviceP2pCredentials;
    }

    /**
     * Replaces the reference; the credentials object is not copied, so later changes to it are
     * seen here.
     */
    public void setDeviceP2pCredentials(DeviceP2pCredentials deviceP2pCredentials) {
        this.deviceP2pCredentials = deviceP2pCredentials;
    }

    public DeviceZenviVio getDeviceZenviVio() {
        return deviceZenviVio;
    }

    /**
     * Also replaces the reference without copying; passing null clears it.
     */
    public void setDeviceZenviVio(DeviceZenviVio deviceZenviVio) {
        this.deviceZenviVio = deviceZenviVio;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Accepts any string, including null; no format is checked.
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public DeviceAttributes getDeviceAttributes() {
        return deviceAttributes;
    }

    /**
     * Overrides whatever the long constructor set; null clears it.
     */
    public void setDeviceAttributes(DeviceAttributes deviceAttributes) {
        this.deviceAttributes = deviceAttributes;
    }
}

/*
 * The connectivity type is fixed by the constructor, and the remaining fields are filled one by
 * one through setters after construction. A Device can therefore be only partly populated, and any
 * of its string fields may be null when read.
 */
package com.jalbebex.framework.service.device.model;

/**
 * A device as the local device table keeps it: its identity from the configuration file, its
 * connectivity type and the keys it was registered with.
 */
public class Device {
    /**
     * Final and without a setter, so a device's connectivity type cannot change after it is built;
     * a different type needs a new Device.
     */
    private final String connectivityType;
    private String name;
    private String deviceID;
    private String manufacturer;
    private String deviceModel;
    private String firmwareVersion;
    private String macAddress;
    private String deviceStatus;
    private String registrationAt;
    /**
     * Held apart from userApiKey. The two keys are set separately, and neither is derived from the
     * other here.
     */
    private String deviceApiKey;
    private String userApiKey;

    /**
     * This is the only constructor, so every Device gets its connectivity type up front.
     */
    public Device(String connectivityType) {
        this.connectivityType = connectivityType;
    }

    public String getConnectivityType() {
        return connectivityType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getMACAddress() {
        return macAddress;
    }

    public void setDeviceStatus(String deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public void setRegistrationAt(String registrationAt) {
        this.registrationAt = registrationAt;
    }

    public String getDeviceApiKey() {
        return deviceApiKey;
    }

    public void setDeviceApiKey(String deviceApiKey) {
        this.deviceApiKey = deviceApiKey;
    }

    public String getUserApiKey() {
        return userApiKey;
    }

    public void setUserApiKey(String userApiKey) {
        this.userApiKey = userApiKey;
    }
}

package com.jalbebex.framework.service.device.model;

/** An attribute a device model declares in its configuration file, stored with the device's id. */
public class Attribute {
    private int id;
    private String deviceID;
    private String name;

    public void setId(int id) {
        this.id = id;
    }

    public void setDeviceId(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public String getName() {
        return name;
    }
}

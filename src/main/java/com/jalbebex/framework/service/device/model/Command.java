/*
 * A mutable holder filled through its setters and read back through the matching getters. The id
 * stays 0 and the strings stay null until they are set.
 */
package com.jalbebex.framework.service.device.model;

/** A command a device model declares in its configuration file: its name and value. */
public class Command {
    private int id;
    /**
     * The id of the device this command belongs to, which links the command to that device's
     * entry.
     */
    private String deviceID;
    private String name;
    private String value;

    public void setId(int id) {
        this.id = id;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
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

    public String getValue() {
        return value;
    }
}

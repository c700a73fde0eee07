package com.jalbebex.devcomm.models;

/** Kinds shared by the device communication classes. */
public class Constants {

    /** How a Wi-Fi access point authenticates. */
    public enum AuthenticationMode {
        OPEN, WEP, WPA, WPA2
    }

    /** What a device command does: reads a value, changes one, or makes the device act. */
    public enum CommandType {
        getter, setter, instruction
    }

    /** The device families whose communicators are built here. */
    public enum DeviceFamily {
        CVISION
    }
}

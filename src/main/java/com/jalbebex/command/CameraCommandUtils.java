package com.jalbebex.command;

import android.util.Pair;

import com.jalbebex.devcomm.Device;

/**
 * Camera commands whose answer is read as text.
 */
public class CameraCommandUtils {

    /**
     * Sends the command to the camera and waits for its value: a text value as it is, a number
     * as its digits (a failed command reads "-1"), or null when the camera gave no value.
     */
    public static String sendCommandGetStringValue(Device device, String command, String value, String setup) {
        Pair<String, Object> reply = device.sendCommandGetValue(command, value, setup);
        return reply == null || reply.second == null ? null : String.valueOf(reply.second);
    }
}

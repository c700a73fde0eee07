package com.jalbebex.devcomm;

import com.jalbebex.devcomm.models.Constants;

import java.util.List;

/**
 * One command a device understands: the name the app asks for, the command string sent to the
 * device, its kind, and the values a setter accepts (null: any value).
 */
public class DeviceCommand {
    public final String name;
    public final String command;
    public final Constants.CommandType commandType;
    public final List<String> acceptedValues;

    public DeviceCommand(String name, String command, Constants.CommandType commandType, List<String> acceptedValues) {
        this.name = name;
        this.command = command;
        this.commandType = commandType;
        this.acceptedValues = acceptedValues;
    }
}

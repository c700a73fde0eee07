package com.jalbebex.devcomm.models.device;

import com.jalbebex.devcomm.models.IIpDevice;

/** Asks a device actor to send a command with several parameters. */
public class SendVariadicCommand extends IIpDevice.VariadicDeviceRequest {

    public SendVariadicCommand(String commandName, Object... params) {
        super(null, commandName, params);
    }
}

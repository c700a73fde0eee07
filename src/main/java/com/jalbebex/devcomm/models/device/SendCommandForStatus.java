package com.jalbebex.devcomm.models.device;

import com.jalbebex.devcomm.models.IIpDevice;

/** Asks a device actor for a command's status; the device actor passes it on as it is. */
public class SendCommandForStatus extends IIpDevice.DeviceRequestForStatus {

    public SendCommandForStatus(String commandName, String value, String setup) {
        super(null, commandName, value, setup);
    }
}

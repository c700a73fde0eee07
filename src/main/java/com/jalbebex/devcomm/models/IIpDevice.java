package com.jalbebex.devcomm.models;

import com.jalbebex.actors.Actor;

/** The requests a device communicator takes, each naming the actor it comes from. */
public interface IIpDevice {

    /** A command by its name, with an optional value and setup string; answered with its reply. */
    class DeviceRequest {
        public final Actor from;
        public final String commandName;
        public final Object value;
        public final String setup;

        public DeviceRequest(Actor from, String commandName, Object value, String setup) {
            this.from = from;
            this.commandName = commandName;
            this.value = value;
            this.setup = setup;
        }
    }

    /** A command whose status, not value, is wanted. */
    class DeviceRequestForStatus extends DeviceRequest {
        public DeviceRequestForStatus(Actor from, String commandName, Object value, String setup) {
            super(from, commandName, value, setup);
        }
    }

    /** A command with several parameters. */
    class VariadicDeviceRequest {
        public final Actor from;
        public final String commandName;
        public final Object[] params;

        public VariadicDeviceRequest(Actor from, String commandName, Object... params) {
            this.from = from;
            this.commandName = commandName;
            this.params = params;
        }
    }

    /** Puts the device on the given Wi-Fi network. */
    class SetupDeviceRequest {
        public final Actor from;
        public final WifiAccessPoint wifiAccessPoint;

        public SetupDeviceRequest(Actor from, WifiAccessPoint wifiAccessPoint) {
            this.from = from;
            this.wifiAccessPoint = wifiAccessPoint;
        }
    }
}

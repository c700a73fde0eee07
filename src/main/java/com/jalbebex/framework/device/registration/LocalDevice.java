package com.jalbebex.framework.device.registration;

/** A device found on the local network, the subject of a registration. */
public class LocalDevice {
}

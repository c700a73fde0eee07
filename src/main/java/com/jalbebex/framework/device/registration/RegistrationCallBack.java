package com.jalbebex.framework.device.registration;

/** Told how a device registration goes. */
public interface RegistrationCallBack {
}

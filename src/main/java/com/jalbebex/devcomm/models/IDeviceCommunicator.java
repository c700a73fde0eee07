package com.jalbebex.devcomm.models;

import com.google.common.util.concurrent.SettableFuture;
import com.jalbebex.actors.Actor;

/**
 * The actor that carries a device's requests (IIpDevice messages) to the device, by whatever path
 * its family uses, and knows whether the device is reachable on the local network.
 */
public abstract class IDeviceCommunicator extends Actor {

    public abstract boolean isAvailableLocally();

    public abstract boolean isAvailableRemotely();

    public abstract void setIsAvailableLocally(boolean isLocal);

    public abstract void forceLocalCheck();

    public abstract void forceRemoteCheck();

    /** A result to be set later. */
    protected static <T> SettableFuture<T> promise() {
        return SettableFuture.create();
    }
}

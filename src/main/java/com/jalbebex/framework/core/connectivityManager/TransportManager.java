/*
 * Setup steps the caller drives the same way for each transport. Implementations report results to
 * the NetworkStatusManager given to registerCallBack, so it has to be registered before discovery
 * or configuration.
 */
package com.jalbebex.framework.core.connectivityManager;

import android.net.Network;

import com.jalbebex.framework.common.exception.BaseException;
import com.jalbebex.framework.device.Configuration;
import com.jalbebex.framework.service.connectivity.NetworkStatusManager;
import com.jalbebex.framework.service.connectivity.RemoteDevice;

/** One way of reaching a camera being set up: its own Wi-Fi, the home LAN, or Bluetooth. */
public interface TransportManager {
    void discoverConnectedServices();

    void configureDevice(Configuration configuration, boolean isAuthorized);

    void restartDevice();

    void stopDiscoveryProcess();

    /**
     * The Wi-Fi implementation throws here when no listener is registered.
     */
    void discoverNearByDevices(long timeout) throws BaseException;

    void authorizeDevice(Configuration configuration);

    void connectToDevice(RemoteDevice device);

    void disconnectDevice(RemoteDevice device);

    void registerCallBack(NetworkStatusManager listener);

    void unRegisterCallBack();

    void setCameraNetwork(Network network);
}

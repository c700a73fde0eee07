package com.jalbebex.framework.service.connectivity;

import android.net.Network;
import android.util.Log;

import com.jalbebex.framework.common.TransportMode;
import com.jalbebex.framework.common.exception.BaseException;
import com.jalbebex.framework.core.connectivityManager.BTTransportMgr;
import com.jalbebex.framework.core.connectivityManager.LanTransportMgr;
import com.jalbebex.framework.core.connectivityManager.TransportManager;
import com.jalbebex.framework.core.connectivityManager.TransportMgrFactory;
import com.jalbebex.framework.core.connectivityManager.WiFITransportMgr;
import com.jalbebex.framework.device.Configuration;

import java.util.List;

/**
 * Discovers and manages nearby devices through the transport manager of the requested mode.
 */
public class P2PDiscovery {
    private static final String TAG = P2PDiscovery.class.getName();
    private static P2PDiscovery sP2PDiscovery;
    private TransportMgrFactory mTransportMgrFactory = new TransportMgrFactory();
    private TransportManager mTransportManager;

    /**
     * Only one instance of P2PDiscovery
     */
    private P2PDiscovery() {
    }

    /**
     * Synchronized so two threads making the first call still share one instance; every later call
     * returns that same object.
     */
    public static synchronized P2PDiscovery getInstance() {
        Log.d(TAG, " getInstance()");
        if (sP2PDiscovery == null) {
            Log.d(TAG, " Create singleton object");
            sP2PDiscovery = new P2PDiscovery();
        }
        return sP2PDiscovery;
    }

    /**
     * Starts discovering nearby devices with the transport manager of the given mode.
     * 
     * @param transportMode
     * @param delay
     */
    public void findNearbyDevices (TransportMode transportMode, long delay) throws BaseException{

        Log.d(TAG, "+ findNearbyDevices() TransportMode: " + transportMode);

        // Each mode-taking method replaces mTransportManager with the factory's manager for that
        // mode, so the field holds the manager of the most recent call. This branch expects
        // WI_FI_ROUTER to yield a WiFITransportMgr and LAN_WIFI_ROUTER to yield a LanTransportMgr;
        // any other type makes the cast throw ClassCastException.
        mTransportManager = mTransportMgrFactory.getTransportManager(transportMode);
        
        // Router modes fetch the wifi list from the device instead of discovering devices
        if (transportMode == TransportMode.WI_FI_ROUTER) {
            ((WiFITransportMgr)mTransportManager).getWifiListFromDevice(delay);  
        }
        else if (transportMode == TransportMode.LAN_WIFI_ROUTER) {
            ((LanTransportMgr)mTransportManager).getWifiListFromDevice(delay);
        }
        else {
            mTransportManager.discoverNearByDevices(delay);
        }
        
    }

    public void setCameraNetwork (TransportMode transportMode, Network cameraNetwork) {
        mTransportManager = mTransportMgrFactory.getTransportManager(transportMode);
        mTransportManager.setCameraNetwork(cameraNetwork);
        
    }


    /**
     * Starts discovering nearby devices with the transport manager of the given mode, first
     * configuring the device when a configuration is given.
     * 
     * @param transportMode
     * @param delay
     * @param wifiConfig
     */
    public void findNearbyDevices (TransportMode transportMode, long delay, Configuration wifiConfig) throws BaseException{

        Log.d(TAG, "+ findNearbyDevices() TransportMode: " + transportMode);

        mTransportManager = mTransportMgrFactory.getTransportManager(transportMode);
        
        // With a configuration, it is sent before discovery or the wifi-list request, with
        // isBlocked false. A null configuration skips this step.
        if (wifiConfig != null) {
            mTransportManager.configureDevice(wifiConfig, false);
        }
        // Router modes fetch the wifi list from the device instead of discovering devices
        if (transportMode == TransportMode.WI_FI_ROUTER) {
            ((WiFITransportMgr)mTransportManager).getWifiListFromDevice(delay);  
        }
        else if (transportMode == TransportMode.LAN_WIFI_ROUTER) {
            ((LanTransportMgr)mTransportManager).getWifiListFromDevice(delay);
        }
        else {
            mTransportManager.discoverNearByDevices(delay);
        }
        
    }

    public void advertiseService (ServiceInfo info) {

    }

    public void findNearbyServices (String serviceType) {
    }


    /**
     * @param transportMode
     */
    public void stopDiscoveryProcess(TransportMode transportMode) {

        Log.d(TAG, "+ stopDiscoveryProcess() TransportMode: " + transportMode);

        mTransportManager = mTransportMgrFactory.getTransportManager(transportMode);
        // Stops discovery on the manager for the given mode. Pass the mode that discovery was
        // started with.
        mTransportManager.stopDiscoveryProcess();
    }

    void setDiscoveryInterval (int interval) {
    }

    /**
     * Register for the discovery callback
     */
    public void registerDiscoveryCallback(TransportMode transportMode, NetworkStatusManager cb) {
        Log.d(TAG, "+ registerDiscoveryCallback");
        // The callback is held by the manager the factory returns for this mode. Unregister with
        // the same mode to reach that manager.
        mTransportManager = mTransportMgrFactory.getTransportManager(transportMode);
        mTransportManager.registerCallBack(cb);
    }

    /**
     * Unregister for the discovery callback
     */
    public void unRegisterDiscoveryCallback(TransportMode transportMode) {

        Log.d(TAG, "+ unRegisterDiscoveryCallback");
        mTransportManager = mTransportMgrFactory.getTransportManager(transportMode);
        mTransportManager.unRegisterCallBack();

    }

    public void connectToDevice(TransportMode transportMode, RemoteDevice remoteDevice) {
        mTransportManager = mTransportMgrFactory.getTransportManager(transportMode);
        mTransportManager.connectToDevice(remoteDevice);
    }

    public void disconnectDevice(TransportMode transportMode, RemoteDevice remoteDevice) {
        mTransportManager = mTransportMgrFactory.getTransportManager(transportMode);
        mTransportManager.disconnectDevice(remoteDevice);
    }

    /**
     * Sends the configuration to the device through the transport manager.
     */
    public void configureDevice(TransportMode transportMode, Configuration wifiConfig, boolean isBlocked) {
        mTransportManager = mTransportMgrFactory.getTransportManager(transportMode);
        mTransportManager.configureDevice(wifiConfig, isBlocked);
    }

    /**
     * Just a Wrapper function to call authorizeDevice in Transport manager.
     */
    public void authorizeDevice(TransportMode transportMode, Configuration nickname) {
        mTransportManager = mTransportMgrFactory.getTransportManager(transportMode);
        mTransportManager.authorizeDevice(nickname);
    }

    public List<RemoteDevice> getBondedDevices() {
        // Always comes from the Bluetooth manager, whatever mode was used before, and leaves
        // mTransportManager unchanged.
        return BTTransportMgr.getInstance().getBondedDevices();
    }

    public void restartDevice() {
        // Acts on whichever manager the most recent mode-taking call selected, not one chosen
        // here.
        mTransportManager.restartDevice();
    }
}

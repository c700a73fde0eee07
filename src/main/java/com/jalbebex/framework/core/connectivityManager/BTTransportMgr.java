/*
 * Wraps the device's default Bluetooth adapter in one process-wide instance that scans for nearby
 * devices, bonds with a chosen one and lists bonded devices, reporting results to a single
 * NetworkStatusManager listener. registerCallBack stores the listener and registers the broadcast
 * receiver on the base context, and unRegisterCallBack clears it and unregisters, so the two calls
 * must be paired. discoverNearByDevices checks the listener, adapter presence and enabled state
 * before starting a scan, and found devices and the end of a scan then arrive through the
 * receiver. connectToDevice only starts bonding; the bond-state broadcast later reports the
 * outcome and, for one named device, requests an A2DP proxy whose callback connects the last
 * bonded device by reflection.
 */
package com.jalbebex.framework.core.connectivityManager;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Network;
import android.os.Build;
import android.util.Log;

import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.framework.common.exception.BaseException;
import com.jalbebex.framework.device.Configuration;
import com.jalbebex.framework.service.connectivity.NetworkStatusManager;
import com.jalbebex.framework.service.connectivity.RemoteDevice;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Acts both as a TransportManager and as the callback handed to BluetoothA2DPRequester, so the
 * proxy result comes back to onA2DPProxyReceived on this same instance.
 */
public class BTTransportMgr implements TransportManager, BluetoothA2DPRequester.Callback {

    private static final String TAG = BTTransportMgr.class.getName();

    /**
     * Only one listener is held at a time; a later registerCallBack replaces it. The receiver
     * checks for null before every callback, so broadcasts that arrive while no listener is set
     * are dropped.
     */
    private NetworkStatusManager mListener;
    private static BTTransportMgr mBTTransportMgr;
    /**
     * Shared between the receiver, which writes it, and onA2DPProxyReceived, which reads it later
     * to choose the device to connect.
     */
    private BluetoothDevice pairedDevice;

    /**
     * Reused by getBondedDevices, so callers holding the returned list see it change on the next
     * call.
     */
    private List<RemoteDevice> mBTDevicePairedList = new ArrayList<RemoteDevice>();

    // The BroadcastReceiver that listens for discovered devices, the end of
    // discovery and bond state changes
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // When discovery starts
            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                Log.d(TAG, "BT device discovery started");
            }

            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // If it's already paired, skip it, because it's been listed
                // already
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {

                    Log.d(TAG, "Device Name: " + device.getName());
                    RemoteDevice remoteDevice = new RemoteDevice();
                    remoteDevice.setName(device.getName());
                    remoteDevice.setAddress(device.getAddress());
                    remoteDevice.setType(0);
                    if (mListener != null) {

                        // Each found device is sent as its own one-element list, so the listener
                        // gets one call per device, not one batch per scan.
                        List<RemoteDevice> devices = new ArrayList<RemoteDevice>();
                        devices.add(remoteDevice);
                        mListener.onDeviceFound(devices);
                    }

                }
                // When discovery is finished
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {

                Log.d(TAG, "BT discovery finished");

                if (mListener != null) {
                    mListener.onConnectStatus(NetworkStatusManager.NetworkConnectEvent.BT_SCAN_FINISHED, null);
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // Overwritten on every bond-state broadcast, before the bonded check, so a later
                // bonding or unbonding of another device replaces the device the A2DP callback
                // will connect.
                pairedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Only transitions into the bonded state go further; bonding in progress or a
                // dropped bond sends no callback.
                if (pairedDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                    // Bonded...
                    int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,
                            BluetoothAdapter.ERROR) == BluetoothDevice.BOND_BONDED
                            ? BluetoothAdapter.STATE_CONNECTED : BluetoothAdapter.ERROR;
                    RemoteDevice remoteDevice = new RemoteDevice();
                    remoteDevice.setName(pairedDevice.getName());
                    remoteDevice.setAddress(pairedDevice.getAddress());
                    remoteDevice.setType(0);
                    // Moto Surround is connected through the A2DP proxy
                    if ("Moto Surround".equals(pairedDevice.getName())) {

                        // The request result comes back asynchronously through
                        // onA2DPProxyReceived, which reads pairedDevice at that later time.
                        BluetoothA2DPRequester bluetoothA2DPRequester = new BluetoothA2DPRequester(
                                BTTransportMgr.this);

                        bluetoothA2DPRequester.request(context, mBluetoothAdapter);
                    }

                    // When the broadcast has no bonded EXTRA_BOND_STATE, state falls back to ERROR and a
                    // failure is reported. Any other value sends no callback.
                    switch (state) {
                        case BluetoothAdapter.STATE_CONNECTED:

                            Log.d(TAG, "BT Connection success"
                                    + ", Device: " + remoteDevice.getName());

                            if (mListener != null) {
                                mListener.onConnectStatus(NetworkStatusManager.NetworkConnectEvent.BT_CONNECT_SUCCESS, remoteDevice);
                            }
                            break;
                        case BluetoothAdapter.ERROR:
                            if (mListener != null) {
                                mListener.onConnectStatus(NetworkStatusManager.NetworkConnectEvent.BT_CONNECT_FAILURE, null);
                            }
                            break;
                    }
                }
            }
        }
    };
    /**
     * Null when the device has no Bluetooth hardware; isBTEnabled and isBTAvailable guard for
     * that, the scan and bonding methods do not.
     */
    private BluetoothAdapter mBluetoothAdapter;

    private BTTransportMgr() {
        // Obtain the local Bluetooth adapter. If adapter != null, then
        // its hardware is supported by the device.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Lazily creates the single instance; synchronized so two threads calling at once cannot
     * create two instances and two adapters.
     */
    public static synchronized BTTransportMgr getInstance() {
        if (mBTTransportMgr == null) {
            mBTTransportMgr = new BTTransportMgr();
        }
        return mBTTransportMgr;
    }

    /**
     * Method to check whether Bluetooth is enabled in the device or not
     *
     * @return true if BT is enabled else false.
     */
    public boolean isBTEnabled() {
        if (mBluetoothAdapter != null) {
            Log.d(TAG, "Is BT enabled: " + mBluetoothAdapter.isEnabled());
            return mBluetoothAdapter.isEnabled();
        }
        return false;
    }

    /**
     * Reports availability as 1 or 0 rather than a boolean; discoverNearByDevices compares the
     * result with 0.
     */
    public int isBTAvailable() {
        Log.d(TAG, "BT Availability" + (mBluetoothAdapter != null ? 1 : 0));
        return (mBluetoothAdapter != null ? 1 : 0);
    }

    /**
     * Ensures Bluetooth is discoverable. If isn't, a dialog is invoked asking
     * the user to make the device discoverable for 300 secs.
     */
    public void ensureDiscoverable(Context context) {

        Log.d(TAG, "Inside - ensureDiscoverable()");
        // The request dialog is only started when the adapter is not already both connectable and
        // discoverable; 300 is the requested duration in seconds.
        if (mBluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
            context.startActivity(discoverableIntent);
        }
    }

    public void registerReceiver(Context context) {

        Log.d(TAG, " Register receiver for BT discovery and state changes");

        // Register for broadcasts when a device is discovered
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        // From API 33 a dynamically registered receiver must state whether it is exported, so the
        // flag is passed only there and the older two-argument call is used below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(mReceiver, filter);
        }
    }

    public void unRegisterReceiver(Context context) {
        Log.d(TAG, "Unregister receiver");
        // Android throws IllegalArgumentException if this receiver is not currently registered, so
        // this must follow a matching registerReceiver on the same context.
        context.unregisterReceiver(mReceiver);
    }

    // Discovering process
    public void doDiscovery() {
        Log.d(TAG, "Start scan");
        // If we're already discovering, stop it
        if (mBluetoothAdapter.isDiscovering()) {
            // Cancelling first means a call during a running scan restarts it rather than leaving
            // the old one running.
            mBluetoothAdapter.cancelDiscovery();
        }

        // Request discover from BluetoothAdapter
        mBluetoothAdapter.startDiscovery();
    }

    public void cleanUP() {

    }

    @Override
    public void discoverConnectedServices() {

    }

    @Override
    public void configureDevice(Configuration configuration, boolean isAuthorized) {

    }

    @Override
    public void restartDevice() {

    }

    @Override
    public void stopDiscoveryProcess() {

    }

    @Override
    public void discoverNearByDevices(long timeout) throws BaseException {

        Log.d(TAG, "discoverNearByDevices()");

        if (mListener == null) {
            // Thrown before any check, because every result of the scan is delivered only through
            // the listener.
            throw new BaseException(1, "BT listener is null");
        }
        if (isBTAvailable() == 0) {
            Log.d(TAG, "BT is not available in the device");
            // Availability is checked before the enabled state, so a missing adapter reports
            // BT_NOT_AVAILABLE rather than BT_DISABLED.
            mListener.onConnectStatus(NetworkStatusManager.NetworkConnectEvent.BT_NOT_AVAILABLE, null);
            return;
        }

        if (!isBTEnabled()) {
            Log.d(TAG, "BT is not enabled");
            mListener.onConnectStatus(NetworkStatusManager.NetworkConnectEvent.BT_DISABLED, null);
            return;
        }
        // Returns as soon as the scan starts; found devices and BT_SCAN_FINISHED arrive later
        // through the receiver.
        doDiscovery();
    }

    @Override
    public void authorizeDevice(Configuration configuration) {

    }

    @Override
    public void disconnectDevice(RemoteDevice device) {

    }

    @Override
    public void registerCallBack(NetworkStatusManager listener) {
        mListener = listener;
        // The listener is set before the receiver is registered, so broadcasts that arrive
        // straight after registration already have a listener.
        registerReceiver(BaseContext.getBaseContext());
    }

    @Override
    public void unRegisterCallBack() {
        // The listener is cleared first, so a broadcast arriving before unregistration completes
        // sends no callback.
        mListener = null;
        unRegisterReceiver(BaseContext.getBaseContext());
    }

    /**
     * The member list is cleared and refilled on each call. The same list object is
     * returned on every call.
     */
    public List<RemoteDevice> getBondedDevices() {
        // Each RemoteDevice is built fresh from the adapter's current bond set, so removed bonds
        // disappear from the list; an empty set gives an empty list.
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        mBTDevicePairedList.clear();

        for (BluetoothDevice device : pairedDevices) {
            RemoteDevice remoteDevice = new RemoteDevice();
            remoteDevice.setName(device.getName());
            remoteDevice.setAddress(device.getAddress());
            remoteDevice.setType(0);

            mBTDevicePairedList.add(remoteDevice);
        }
        return mBTDevicePairedList;
    }

    @Override
    public void connectToDevice(RemoteDevice device) {

        Log.d(TAG, "Connect to device");

        // Cancel discovery because it's costly and we're
        // about to connect
        mBluetoothAdapter.cancelDiscovery();

        // The address must be a valid Bluetooth address, or Android throws
        // IllegalArgumentException here.
        BluetoothDevice remoteDevice = mBluetoothAdapter.getRemoteDevice(device.getAddress());
        // createBond only starts bonding; success or failure is reported later by the
        // ACTION_BOND_STATE_CHANGED branch of the receiver.
        remoteDevice.createBond();
    }

    @Override
    public void setCameraNetwork(Network network) {
    }

    @Override
    public void onA2DPProxyReceived(BluetoothA2dp proxy) {
        // The connect method is not called directly on the proxy, so it is looked up by reflection
        // on each callback; a null result means nothing is attempted.
        Method connect = getConnectMethod();
        // Copied into a local so the null check and the invoke use the same device even if a
        // broadcast replaces pairedDevice in between.
        BluetoothDevice fromService = pairedDevice;

        if (connect != null && fromService != null) {
            try {
                // setAccessible is needed because the method is not public API; if it fails to
                // invoke, the error is only logged and no callback goes to the listener.
                connect.setAccessible(true);
                connect.invoke(proxy, fromService);
            } catch (InvocationTargetException e) {

                Log.e(TAG, "Unable to invoke connect(BluetoothDevice) method on proxy. " + e.toString());
            } catch (IllegalAccessException e) {

                Log.e(TAG, "Illegal Access! " + e.toString());
            }
        }
    }

    /**
     * Get the "connect(BluetoothDevice)" method for later use.
     */
    private Method getConnectMethod() {
        try {
            // Searches only the methods declared on BluetoothA2dp itself and needs the exact
            // BluetoothDevice parameter type.
            return BluetoothA2dp.class.getDeclaredMethod("connect", BluetoothDevice.class);
        } catch (NoSuchMethodException ex) {

            Log.e(TAG, "Unable to find connect(BluetoothDevice) method in BluetoothA2dp proxy.");
            return null;
        }

    }
}

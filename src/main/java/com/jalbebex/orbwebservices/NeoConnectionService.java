/*
 * Keeps one peer-to-peer connection per camera sid for the device list handed in through
 * setCameraList, and runs as a bound in-process service that broadcasts can also move into or out
 * of the foreground. Six concurrent maps keyed by sid hold the connection object, its CameraInfo,
 * a flag saying whether the next status report should be logged, the connect start time, and the
 * last P2P type and error code. releaseNeo and releaseAll clear these maps together. onCreate
 * registers three receivers: network changes push the new mode to every connection and reset its
 * P2P state, P2P status broadcasts update the maps and are forwarded in-process as
 * "neo_status_change_action", and control actions start or stop the foreground notification or
 * rebuild connections. onDestroy releases everything and unregisters those receivers.
 */
package com.jalbebex.orbwebservices;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvalia.R;
import com.jalbebex.devcomm.Device;
import com.jalbebex.devcomm.DeviceSingleton;
import com.jalbebex.util.CameraFeatureUtils;
import com.jalbebex.util.FlavorUtils;
import com.calrizo.syvalia.ui.CameraListFragment;
import com.calrizo.syvalia.ui.MainActivity;
import com.zenvivio.libm2m.common.CameraInfo;
import com.zenvivio.libm2m.manager.DeviceApi;
import com.zenvivio.libm2m.manager.M2MDeviceManager;
import com.zenvivio.m2m.P2PManager;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class NeoConnectionService extends Service {

    /**
     * Connection objects keyed by sid, filled in updateNeoP2P and read by getLocalPort,
     * getHostManager and restartConnection.
     */
    public ConcurrentHashMap<String, DeviceApi> mHostMap = new ConcurrentHashMap();

    private boolean isPiPMode = false;
    private boolean isBGMode = false;

    //new model variables
    public ConcurrentHashMap<String, Boolean> neoMap = new ConcurrentHashMap<>();

    /**
     * CameraInfo built for each sid; isNewConnectionRequired compares its password, and its
     * errorCode decides whether a restart is allowed.
     */
    public ConcurrentHashMap<String, CameraInfo> cameraInfoMap = new ConcurrentHashMap<>();

    /**
     * Wall-clock millis when a connect or restart began; the status receiver subtracts it to get
     * the duration it logs.
     */
    public ConcurrentHashMap<String, Long> connectionTimeMap = new ConcurrentHashMap<>();

    /**
     * Last P2P type per sid: set to 0 on create and on every network change, then overwritten by
     * each status broadcast.
     */
    public ConcurrentHashMap<String, Integer> p2pMap = new ConcurrentHashMap<>();

    /**
     * Last error code per sid from status broadcasts, reset to 0 on every network change.
     */
    public ConcurrentHashMap<String, Integer> errorMap = new ConcurrentHashMap<>();

    private ServiceCloseReceiver serviceCloseReceiver;

    /**
     * Class used for the client Binder.  Because we know this service always
     * runs in the same process as its clients, we don't need to deal with IPC.
     */
    public class LocalBinder extends Binder {
        public NeoConnectionService getService() {
            // Return this instance of LocalService so clients can call public methods
            return NeoConnectionService.this;
        }
    }

    // Binder given to clients
    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the same binder, so all clients share this one instance and its maps.
        return mBinder;
    }

    /**
     * Null until setCameraList runs or the open action loads it from DeviceSingleton; while it is
     * null, updateNeoP2P does nothing.
     */
    private List<Device> mDevices;

    private static final String TAG = NeoConnectionService.class.getSimpleName();

    /**
     * Replacing the list reconciles connections at once; sids whose devices left the list are
     * dropped only by retryConnection, not here.
     */
    public void setCameraList(List<Device> devices) {
        mDevices = devices;
        updateNeoP2P();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Each receiver is registered once per service instance and unregistered in onDestroy.
        registerNetworkStatusReceiver();
        registerNeoP2PReceiver();
        registerCloseBroadcast();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Foreground state is changed only through the broadcast actions handled by
        // ServiceCloseReceiver, not through start commands.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns the last reported P2P type for the given sid, or {@code -1} if none is known.
     */
    public int getP2PType(String sid) {

        // A null sid and an unknown sid both give -1; a stored value can itself be negative, which
        // updateNeoP2P treats as a failed connection.
        if (sid == null)
            return -1;

        if (p2pMap.get(sid) != null)
            return p2pMap.get(sid);

        return -1;
    }

    //Return error code got on P2P conection for given sid
    public int getErrorCode(String sid) {

        if (sid == null)
            return -1;

        if (errorMap.get(sid) != null)
            return errorMap.get(sid);

        return -1;
    }

    //check neo network status
    private int networkMode;

    public int getNetworkMode () {
        // Last mode passed in by NetworkStatusReceiver; it stays at the int default 0 until the
        // first change arrives.
        return networkMode;
    }

    //get local Port
    public int getLocalPort(String sid, int messageType) {
        // Returns -1 when no connection exists for the sid.
        if (mHostMap.get(sid) == null)
            return -1;

        // The type comes from CameraFeatureUtils, not from p2pMap.
        int p2pType = CameraFeatureUtils.getP2PType(sid);

        // Message type 8 with any P2P type except 1 asks for port 6667 at P2PTYPE_SPEED_HIGH; for
        // example type 8 with P2P type 2 takes this branch, while type 8 with P2P type 1 uses the
        // plain overload.
        if (messageType == 8 &&
                p2pType != 1) {
            return mHostMap.get(sid).getLocalPort(6667, P2PManager.P2PTYPE_SPEED_HIGH);
        }
        return mHostMap.get(sid).getLocalPort (6667);
    }

    // Returns the DeviceApi instance for the given sid
    public DeviceApi getHostManager(String sid) {
        if (sid == null)
            return null;

        return mHostMap.get(sid);
    }

    public void restartConnection(String sid) {
        // Restarts only sids that have a CameraInfo whose error code is not 3101, and leaves
        // neoMap and connectionTimeMap as they are, unlike the restart inside updateNeoP2P.
        if (cameraInfoMap.get(sid) != null) {
            if (cameraInfoMap.get(sid).errorCode == 3101)
                return;

            Log.d("Neo", "Restart is called for : " + sid);
            // cameraInfoMap and mHostMap are filled and cleared together, so an entry in one
            // implies a connection in the other.
            mHostMap.get(sid).RestartConnect();
        }
    }

    private void startForegroundService() {
        // The channel id stays empty below API 26, where NotificationCompat ignores channels.
        String notificationChannelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The user-visible name of the channel.
            CharSequence channelName = getResources().getString(R.string.background_service_notification);
            // Create a notification and set the notification channel.
            notificationChannelId = createNotificationChannel(channelName.toString());
        }

        // FLAG_IMMUTABLE is only added from API 23 for the two button intents.
        int intentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intentFlags |= PendingIntent.FLAG_IMMUTABLE;
        }

        // Tapping the notification body reopens MainActivity with the streaming extra set;
        // NEW_TASK is needed because the start comes from outside an activity.
        Intent backToStreamingIntent = new Intent(getBaseContext(), MainActivity.class);
        backToStreamingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        backToStreamingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        backToStreamingIntent.putExtra("prefs.start_streaming_servcie", true);
        // The play and cancel buttons send the open and close broadcasts that ServiceCloseReceiver
        // handles.
        Intent playIntent = new Intent("neo_connection_open_vf_action");
        PendingIntent playPendingIntent = PendingIntent.getBroadcast(this,1001, playIntent, intentFlags);
        PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, backToStreamingIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Intent closeIntent = new Intent("neo_connection_close_action");
        PendingIntent closePendingIntent = PendingIntent.getBroadcast(this,1002, closeIntent, intentFlags);
        RemoteViews nfContentView = new RemoteViews(this.getPackageName(), R.layout.neo_service_noti_layout);
        nfContentView.setOnClickPendingIntent(R.id.play_video, playPendingIntent);
        nfContentView.setOnClickPendingIntent(R.id.cancel, closePendingIntent);
        // An ongoing, minimum-priority notification whose custom layout is used only as the
        // expanded view.
        Notification status = new NotificationCompat.Builder(this, notificationChannelId).setOngoing(true)
                .setSmallIcon(R.drawable.ic_stat_notification).setPriority(NotificationCompat.PRIORITY_MIN)
                .setCustomBigContentView(nfContentView).setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setContentIntent(pendingIntent)
                .build();
        int NOTIFY_ID = 101;
        // ID 101 is also used by the background start action, so either notification replaces the
        // other.
        startForeground(NOTIFY_ID, status);
    }

    private String createNotificationChannel(String channelName) {
        // Creating a channel with an id that already exists only updates its name, so this can run
        // on every foreground start.
        NotificationChannel chan = new NotificationChannel("background_service_channel_id",
                channelName, NotificationManager.IMPORTANCE_NONE);
        NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (service != null) {
            service.createNotificationChannel(chan);
        }
        return "background_service_channel_id";
    }

    public void updateNeoP2P() {
        if (mDevices == null)
            return;

        Log.d("Neo", "mDevices size: " + mDevices.size() + " neoMap size: " + neoMap.size() +
                " cameraInfoMap size: " + cameraInfoMap.size() + "mHostMap size: " + mHostMap.size());

        // Devices that CameraFeatureUtils does not route to this streaming path, and devices whose
        // profile supports stand-by, are skipped and never get a connection here.
        for (int i = 0; i < mDevices.size(); i++) {
            Device device = mDevices.get(i);

            if (!CameraFeatureUtils.useZenviVioStreaming(device) || device.getProfile().isStandBySupported())
                continue;

            // When this returns true, any old entry for the sid has already been released, so the
            // puts below start from empty slots.
            if (isNewConnectionRequired(device)) {

                // Every connection gets the same port list, RTSP port 6667 and fixed credentials;
                // only the sid, name and device password change per device.
                CameraInfo info = new CameraInfo()
                        .setSID(device.getProfile().getDeviceZenviVio().getSid())
                        .setName(device.getProfile().getName())
                        .setPort(new int[]{6667,
                                80,
                                8080,
                                51108,
                                9001})
                        .setRTSPPort(6667)
                        .setRTSPUser("user", "pass")
                        .setIDPassword("zenvivio_user001", device.getProfile().getDeviceZenviVio().getPassword());

                //start to connect device
                DeviceApi api = new M2MDeviceManager(this, info, 1000L * CameraListFragment.ZENVIVIO_TIMEOUT);
                // All six maps get an entry for the sid together; neoMap set to true marks that
                // the next status report should be logged with the time elapsed since
                // connectionTimeMap.
                cameraInfoMap.put(info.sid, info);
                mHostMap.put(info.sid, api);
                neoMap.put(info.sid, true);
                connectionTimeMap.put(info.sid, System.currentTimeMillis());
                p2pMap.put(info.sid, 0);
                Log.d("M2M", "API network change " + networkMode);
                // The current network mode is pushed at once because the new connection missed
                // earlier changes.
                api.onNetworkChange(networkMode);
            } else {
                String sid = device.getProfile().getDeviceZenviVio().getSid();
                // A false neoMap value means a status report has arrived since the last start. The
                // connection is restarted only if the last P2P type is negative or the stored
                // errorCode is -1, and the errorCode is not 3101. For example, type -2 with
                // errorCode 0 restarts, while type 0 with errorCode 5 is left alone. The flag and
                // start time are reset first so the next report is logged with a fresh duration.
                if (!neoMap.get(sid)) {
                    //check if connection failed
                    if ((p2pMap.get(sid) < 0 || cameraInfoMap.get(sid).errorCode == -1) &&
                            cameraInfoMap.get(sid).errorCode != 3101) {
                        Log.d("Neo", "Restart is called for : " + sid);
                        neoMap.put(sid, true);
                        connectionTimeMap.put(sid, System.currentTimeMillis());
                        mHostMap.get(sid).RestartConnect();
                    }
                }
            }
        }
    }

    private NetworkStatusReceiver mNetworkStatusReceiver;

    private void registerNetworkStatusReceiver() {
        Log.d("M2M", "Register network");
        // Runs on each connectivity broadcast with the mode that NetworkStatusReceiver derives.
        mNetworkStatusReceiver = new NetworkStatusReceiver(mode -> {
            Log.w(TAG, "onNetworkChange " + networkMode + " -> " + mode);
            networkMode = mode;

            // SDK initialization is attempted only while MainActivity.neoInitReady is false and
            // the mode is above -1, so a failed attempt is retried on the next qualifying change.
            if (!MainActivity.neoInitReady && mode > -1) {
                M2MDeviceManager.setUsedDomainName(true);
                if (FlavorUtils.isChinaVersionBuild()) {
                    MainActivity.neoInitReady = M2MDeviceManager.initializeSDKWithChina();
                }
                else {
                    MainActivity.neoInitReady = M2MDeviceManager.initializeSDK();
                }
            }
            // Every connection is told the new mode, and its P2P type and error code drop to 0, so
            // the getters report 0 until fresh status arrives.
            for (DeviceApi host : mHostMap.values()) {
                host.onNetworkChange(mode);
                p2pMap.put(host.getSID(), 0); //reset p2p
                errorMap.put(host.getSID(), 0); //reset err
            }

        });
        NetUtils.registerNetworkStatusReceiver(this, mNetworkStatusReceiver);
    }

    private void unregisterNetworkStatusReceiver() {
        // The field is cleared only after a successful unregister; the IllegalArgumentException
        // thrown for a receiver that is not registered is logged so that onDestroy carries on.
        if (mNetworkStatusReceiver != null) {
            try {
                NetUtils.unRegisterNetworkStatusReceiver(this, mNetworkStatusReceiver);
                mNetworkStatusReceiver = null;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    private BroadcastReceiver neoBroadcastReceiver;

    private void registerNeoP2PReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_P2P_STATUS_CHANGE_ACTION");
        neoBroadcastReceiver = getNeoBroadcastReceiver();
        // From API 33 runtime receivers must declare export; RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(neoBroadcastReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(neoBroadcastReceiver, intentFilter);
        }
    }

    private BroadcastReceiver getNeoBroadcastReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                Bundle bundle = intent.getBundleExtra("P2P_STATUS_CHANGE");
                String sid = bundle.getString("KEY_SID");
                int p2pType = bundle.getInt("KEY_TYPE");
                int errorCode = bundle.getInt("KEY_ERROR_CODE");

                // Reports carrying error 3101 are dropped before any map changes, so the previous
                // type and error code stay.
                if (sid == null || errorCode == 3101 )
                    return;

                p2pMap.put(sid, p2pType);
                errorMap.put(sid, errorCode);

                // This reads as (errorCode 0 and type 0) or no device list: such reports are
                // stored but neither logged nor forwarded.
                if (errorCode == 0 && p2pType == 0 || mDevices == null) //return if err code is zero and type is未连接
                    return;

                // Finds the index of the device whose profile carries this sid; devices without
                // that profile are skipped.
                int position = -1;
                for (int i = 0; i < mDevices.size(); i++) {
                    if (mDevices.get(i).getProfile().getDeviceZenviVio() == null)
                        continue;
                    if (sid.equals(mDevices.get(i).getProfile().getDeviceZenviVio().getSid())) {
                        Log.e("Neo", "Neo P2P status : " + errorCode);
                        position = i;
                        break;
                    }
                }

                // A true flag means this is the first report since a connect or restart, so the
                // elapsed time is logged once, then the flag is set false so later reports for the
                // same attempt are not. If the sid matches no listed device, the method returns
                // with the flag still true and forwards nothing.
                if (neoMap.containsKey(sid)) {
                    if (neoMap.get(sid)) {
                        long timeDiff = System.currentTimeMillis() - connectionTimeMap.get(sid);
                        if (position == -1) //log error code will require position
                            return;

                        Device device = mDevices.get(position);
                        CameraFeatureUtils.logNeoAnalyticsEvent(device, p2pMap.get(sid), errorCode, timeDiff);
                    }
                    neoMap.put(sid, false);// for next time compare
                }

                // Forwards the sid, error code and type in-process through LocalBroadcastManager.
                Bundle b = new Bundle();
                b.putString("neo_connection_sid_key", sid);
                b.putInt("neo_connection_err_code_key", errorCode);
                b.putInt("neo_p2p_type_key", p2pType);
                Intent statusChangeIntent = new Intent("neo_status_change_action");
                statusChangeIntent.putExtra("neo_connection_bundle_key", b);
                LocalBroadcastManager.getInstance(NeoConnectionService.this).sendBroadcast(statusChangeIntent);
            }
        };
    }

    private void unRegisterNeoReceiver() {
        if (neoBroadcastReceiver != null) {
            try {
                unregisterReceiver(neoBroadcastReceiver);
                neoBroadcastReceiver = null;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false only when cameraInfoMap, mHostMap and neoMap all hold the sid and the stored
     * password equals the device's current one. Every true path first calls releaseNeo, so the
     * caller rebuilds from empty slots. For example, a changed password releases the old
     * connection and returns true, and updateNeoP2P's else branch relies on false meaning all
     * entries exist.
     */
    public boolean isNewConnectionRequired(Device device) {

        String sid = device.getProfile().getDeviceZenviVio().getSid();
        String password = device.getProfile().getDeviceZenviVio().getPassword();
        if (cameraInfoMap.containsKey(sid) && mHostMap.containsKey(sid) && neoMap.containsKey(sid)) {
            if (cameraInfoMap.get(sid) != null && mHostMap.get(sid) != null && neoMap.get(sid) != null) {
                if (cameraInfoMap.get(sid).password.equals(password)) {
                    return false;
                } else {
                    //New connection needs to be created
                    Log.d("Neo", "Password is not same, Creating new connection :" + sid);
                    //clear the existing password maps
                    releaseNeo(sid);
                    return true;
                }
            } else {
                Log.d("Neo", "Any one of the sid map value became null");
                Log.d("Neo", "cameraInfoMap: " + cameraInfoMap.get(sid) + " -mHostMap: " + mHostMap.get(sid) + " -neoMap: " + neoMap.get(sid));
                //clear the existing maps
                releaseNeo(sid);
                return true;
            }
        }

        Log.d("Neo", "Entry not present in any of the below maps");
        Log.d("Neo", "cameraInfoMap: " + cameraInfoMap.get(sid) + " -mHostMap: " + mHostMap.get(sid) + " -neoMap: " + neoMap.get(sid));
        releaseNeo(sid);
        return true;
    }

    /**
     * The connection is released before its entries leave the six maps; an unknown sid does
     * nothing, since removing an absent key is a no-op.
     */
    private void releaseNeo(String sid) {
        if (mHostMap.get(sid) != null)
            mHostMap.get(sid).release();

        neoMap.remove(sid);
        cameraInfoMap.remove(sid);
        mHostMap.remove(sid);
        connectionTimeMap.remove(sid);
        p2pMap.remove(sid);
        errorMap.remove(sid);
    }

    /**
     * After releasing every connection and clearing all maps it also shuts down the SDK; onDestroy
     * calls it.
     */
    public void releaseAll() {
        for (DeviceApi host : mHostMap.values()) {
            host.release();
        }
        mHostMap.clear();
        neoMap.clear();
        cameraInfoMap.clear();
        connectionTimeMap.clear();
        p2pMap.clear();
        errorMap.clear();
        M2MDeviceManager.uninitializeSDK();
    }

    /**
     * Removes the notification and leaves the foreground before stopSelf; a service that clients
     * still have bound keeps running until they unbind.
     */
    public void stopForeground() {
        stopForeground(true);
        stopSelf();
    }

    /**
     * Reconciles the maps with mDevices and does nothing while the list is null. An empty list
     * releases every connection and clears all maps without shutting down the SDK. Removing
     * entries during the loop works because ConcurrentHashMap iterators are weakly consistent.
     */
    public void retryConnection() {

        for (CameraInfo info : cameraInfoMap.values()) {
            String sid = info.sid;
            if (mDevices != null) {

                if (mDevices.size() == 0) {
                    for (DeviceApi host : mHostMap.values()) {
                        host.release();
                    }
                    neoMap.clear();
                    cameraInfoMap.clear();
                    mHostMap.clear();
                    connectionTimeMap.clear();
                    p2pMap.clear();
                    errorMap.clear();
                    return;
                }

                // The index reaches the list size only when no device matched the sid.
                int i = 0;
                for (; i < mDevices.size(); i++) {
                    if (mDevices.get(i).getProfile().getDeviceZenviVio() != null && sid.equals(mDevices.get(i).getProfile().getDeviceZenviVio().sid)) {
                        // A false flag lets the updateNeoP2P that follows restart this sid if its
                        // last status shows failure; a CameraInfo p2pType of -1 or -2 is reset to
                        // 0.
                        neoMap.put(sid, false);
                        if (cameraInfoMap.get(sid) != null && (cameraInfoMap.get(sid).p2pType == -1 || cameraInfoMap.get(sid).p2pType == -2))
                            cameraInfoMap.get(sid).p2pType = 0;
                        break;
                    }
                }

                // sid no longer belongs to any device in the list
                if (i == mDevices.size()) {
                    cameraInfoMap.remove(sid);
                    neoMap.remove(sid);
                    connectionTimeMap.remove(sid);
                    if (mHostMap.get(sid) != null)
                        mHostMap.get(sid).release();
                    mHostMap.remove(sid);
                    p2pMap.remove(sid);
                    errorMap.remove(sid);
                }
            }

        }
    }

    /**
     * One receiver handles the five control actions, including the notification's play and cancel
     * buttons.
     */
    private void registerCloseBroadcast() {
        serviceCloseReceiver = new ServiceCloseReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("neo_connection_close_action");
        intentFilter.addAction("neo_connection_open_vf_action");
        intentFilter.addAction("neo_connection_start_foreground_action");
        intentFilter.addAction("neo_connection_stop_foreground_action");
        intentFilter.addAction("neo_connection_bg_start_foreground_action");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(serviceCloseReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(serviceCloseReceiver, intentFilter);
        }
    }

    private void unregisterCloseBroadcast() {
        try {
            if (serviceCloseReceiver != null)
                unregisterReceiver(serviceCloseReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private class ServiceCloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                Log.d(TAG, "Action " + intent.getAction());
                if (intent.getAction().equals("neo_connection_close_action")) {
                    Log.d(TAG, "Neo Service close is called");
                    stopForeground();
                } else if (intent.getAction().equals("neo_connection_open_vf_action")) {
                    // With no list it falls back to DeviceSingleton, and MainActivity opens only
                    // when the resulting list has devices.
                    if (mDevices == null || mDevices.size() == 0)
                        mDevices = DeviceSingleton.getInstance().getDevices();

                    if (mDevices.size() != 0) {
                        Intent viewFullIntent = Intent.makeMainActivity(new ComponentName(NeoConnectionService.this, MainActivity.class));
                        viewFullIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        viewFullIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        viewFullIntent.putExtra("prefs.start_streaming_servcie", true);
                        startActivity(viewFullIntent);
                    }
                } else if (intent.getAction().equals("neo_connection_start_foreground_action")) {
                    // Only a list known to be empty leaves the foreground; a list that is not yet
                    // set still starts it.
                    if (mDevices != null && mDevices.size() == 0)
                        stopForeground(true);
                    else
                        startForegroundService();
                } else if (intent.getAction().equals("neo_connection_bg_start_foreground_action")) {
                    if (mDevices != null && mDevices.size() == 0)
                        stopForeground(true);
                    else {
                        // Uses the Notification passed in the extra under ID 101 instead of
                        // building one.
                        Notification notification = intent.getParcelableExtra("com_jalbebex_p2p_P2pService_extra_notification");
                        int NOTIFY_ID = 101;
                        startForeground(NOTIFY_ID, notification);
                    }
                } else if (intent.getAction().equals("neo_connection_stop_foreground_action")) {
                    // Order matters: retryConnection prunes removed sids and sets neoMap to false,
                    // which updateNeoP2P's restart check needs before it creates missing
                    // connections and restarts failed ones.
                    stopForeground(true);
                    retryConnection();
                    updateNeoP2P();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Service onDestroy called");
        // Connections are released before the receivers go, and the static MainActivity.mService
        // reference is cleared.
        releaseAll();
        unregisterNetworkStatusReceiver();
        unRegisterNeoReceiver();
        unregisterCloseBroadcast();
        MainActivity.mService = null;
        super.onDestroy();
    }

    /**
     * The PiP and background flags are only set and read through these methods; nothing else in
     * this class uses them.
     */
    public void setPIPMode() {
        isPiPMode = true;
    }

    public void resetPIPMode() {
        isPiPMode = false;
    }

    public boolean isPIPMode() {
        return isPiPMode;
    }

    public void setBGMode() {
        isBGMode = true;
    }

    public void resetBGMode() {
        isBGMode = false;
    }

    public boolean isBGMode() {
        return isBGMode;
    }
}

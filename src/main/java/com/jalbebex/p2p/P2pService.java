/*
 * Keeps one P2pClient per selected camera, plus one spare client with STUN already set up, all in
 * static state that the main thread and background tasks share. The service starts a background
 * pass that rebuilds the spare client and reconciles the client list with the current device list.
 * Camera and network callbacks re-run that work on background threads. A failed client setup posts
 * a delayed message to the main-thread handler, and handleMessage schedules another setup, so
 * attempts repeat until one succeeds or the client declines to try. One read-write lock guards the
 * client list and a separate one guards the spare client.
 */
package com.jalbebex.p2p;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jalbebex.HubbleApplication;
import com.jalbebex.SecureConfig;
import com.jalbebex.devicecommunication.Device;
import com.jalbebex.devicecommunication.DeviceSingleton;
import com.jalbebex.helpers.AsyncPackage;
import com.jalbebex.registration.AnalyticsController;
import com.obbefen.ConnectToNetworkActivity;
import com.calrizo.jstun_android.P2pClient;

import impl.hubble.CameraAvailabilityManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Implements Handler.Callback so the service itself receives the delayed retry and status
 * messages, and IP2pHandler so it can pass itself to the NetworkChangeReceiver it registers.
 */
public class P2pService extends Service implements Handler.Callback, IP2pHandler {

    private static final String TAG = "P2pService";
    /**
     * Shared by every thread. It is read under mRl and changed under mWl. syncChannels only adds a
     * client after getP2pClient found none for that registration id, which keeps one entry per id.
     */
    private static List<P2pClient> mP2pClients = new ArrayList<>();
    /**
     * The single spare client. It is null before initReservedClients has run, after cleanup, and
     * between being handed out and being rebuilt.
     */
    private static P2pClient mReservedClient = null;

    private static SecureConfig sAppConfig = HubbleApplication.AppConfig;

    public static final String ACTION_P2P_CHANNEL_STATUS_CHANGED = "com_jalbebex_p2p_P2pService_action_p2p_channel_status_changed";
    public static final String EXTRA_P2P_CHANNEL_REG_ID = "com_jalbebex_p2p_P2pService_extra_p2p_channel_reg_id";
    public static final String EXTRA_P2P_CHANNEL_STATUS = "com_jalbebex_p2p_P2pService_extra_p2p_channel_status";

    //Lock
    private static final ReentrantReadWriteLock mRwl = new ReentrantReadWriteLock();
    /**
     * Read and write views of one lock, so getP2pClient and initP2pClients can run alongside each
     * other but never alongside syncChannels or the cleanup methods.
     */
    private static final ReentrantReadWriteLock.ReadLock mRl = mRwl.readLock();
    private static final ReentrantReadWriteLock.WriteLock mWl = mRwl.writeLock();

    /**
     * Separate from the list lock, so taking or rebuilding the spare client never waits on a long
     * syncChannels pass.
     */
    private static final ReentrantReadWriteLock mReservedLock = new ReentrantReadWriteLock();

    //Timestamp
    private long last_nw_status_changed = -1;

    private static Handler sHandler;

    private NetworkChangeReceiver mP2pServiceReceiver = null;

    public static final int MAX_CONCURRENT_P2P_SESSION = 1;

    /**
     * Debounce window in milliseconds for onNetworkChangeCompleted. It is measured from the last
     * accepted change, not from the last call.
     */
    private static final long MIN_NW_STATUS_CHANGED_TIME = 3000;
    /**
     * Delay in milliseconds before a failed initP2pClient is retried through the handler.
     */
    private static final long DELAY_BETWEEN_P2P_RETRIES = 5000;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only, so clients cannot bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and rebuilds every channel.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "P2p service on created");
        if(sHandler == null) {
            // Handler(Callback) binds to the looper of the creating thread, the main thread in
            // onCreate, so handleMessage runs there and pushes its reconnect work to background
            // tasks. The handler is static, created once per service instance and shared by every
            // P2pClient that syncChannels builds.
            sHandler = new Handler(this);
        }

        // STUN setup and channel sync touch the network, so they run off the main thread. The
        // spare client is built before the per-camera clients are synced.
        AsyncPackage.doInBackground(new Runnable() {
            @Override
            public void run() {
                //Init reserved bandwith channel
                initReservedClients();

                syncChannels();
            }
        });

        //Init & register broadcast receiver
        mP2pServiceReceiver = new NetworkChangeReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        // Only this one action is registered, so the receiver gets no other broadcasts through
        // this filter.
        intentFilter.addAction("P2pManager_action_camera_list_changed");
        registerReceiver(mP2pServiceReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "P2p service destroyed");
        //Unregister
        unregisterReceiver(mP2pServiceReceiver);
        // Removing queued messages drops any pending 5 s retries. Setting sHandler to null makes
        // later failures in initP2pClient log instead of scheduling more.
        if (sHandler != null) {
            sHandler.removeCallbacksAndMessages(null);
            sHandler = null;
        }

        // Unlike the network-lost path, this also clears the list, so nothing is left to re-init
        // afterwards.
        AsyncPackage.doInBackground(new Runnable() {
            @Override
            public void run() {
                //Cleanup reserved channels
                cleanupReservedClients();

                //Destroy all channels
                destroyP2pClients();

            }
        });
    }

    public static List<P2pClient> getP2pClients() {
        List<P2pClient> p2pClients = null;
        mRl.lock();

        try {
            // Hands back the same list object that the write-locked methods change, not a copy.
            p2pClients = mP2pClients;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mRl.unlock();
        }
        return p2pClients;
    }

    public static P2pClient getP2pClient(String registrationId) {
        P2pClient clients = null;

        // An empty or null id, or an empty list, gives null without taking the lock.
        if(mP2pClients == null || mP2pClients.size() <= 0 || TextUtils.isEmpty(registrationId)) {
            return null;
        }

        mRl.lock();
        try {
            for(P2pClient p2pClient: mP2pClients) {
                // Matching ignores case and the first match wins.
                if(registrationId.equalsIgnoreCase(p2pClient.getRegistrationId())) {
                    clients = p2pClient;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mRl.unlock();
        }
        return clients;
    }

    public static void addP2pClient(P2pClient p2pClient) {
        mWl.lock();
        try {
            // Recreates the list if it is null, so later iteration finds a list.
            if(mP2pClients == null) {
                mP2pClients = new ArrayList<>();
            }

            // A null client is ignored. Existing entries are not checked, so callers must look up
            // the registration id first, as syncChannels does.
            if(p2pClient != null) {
                mP2pClients.add(p2pClient);
            }

        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            mWl.unlock();
        }
    }

    /**
     * Cleanup p2p clients
     */
    public static void cleanupP2pClients() {
        mWl.lock();
        try {
            // Destroys each client but leaves it in the list, so initP2pClients can later re-init
            // the same objects after a network change.
            if(mP2pClients != null && mP2pClients.size() > 0) {
                for(final P2pClient p2pClient: mP2pClients) {
                    destroyP2pClientAsync(p2pClient);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mWl.unlock();
        }
    }

    public static void destroyP2pClients() {
        mWl.lock();
        try {
            // Destroys every client and then empties the list. This is used when the service is
            // destroyed.
            if(mP2pClients != null && mP2pClients.size() > 0) {
                for(final P2pClient p2pClient: mP2pClients) {
                    destroyP2pClientAsync(p2pClient);
                }

                //Clear list
                mP2pClients.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mWl.unlock();
        }
    }

    public static void destroyP2pClientAsync(final P2pClient p2pClient) {
        // Despite its name it calls destroy directly on the calling thread. A null client is
        // ignored.
        if(p2pClient != null) {
            p2pClient.destroy();
        }
    }

    public static void initP2pClients() {
        // The read lock covers only the walk over the list. Each background task looks up its
        // client again through getP2pClient, which takes the read lock itself.
        mRl.lock();
        try {
            if(mP2pClients.size() > 0) {
                for(P2pClient p2pClient:mP2pClients) {
                    final String regId = p2pClient.getRegistrationId();

                    // Device status 1: online
                    if(p2pClient.getDeviceStatus() == 1) {
                        // Only clients marked online (status 1) are rebuilt. Each device is
                        // re-fetched by registration id inside the task, and a device that is gone
                        // by then is skipped.
                        AsyncPackage.doInBackground(new Runnable() {
                            @Override
                            public void run() {
                                Device device = DeviceSingleton.INSTANCE$.getDeviceByRegId(regId);

                                if(device != null) {
                                    boolean isInLocal = CameraAvailabilityManager.getInstance().isCameraInSameNetwork(HubbleApplication.AppContext, device);
                                    initP2pClient(device, isInLocal);
                                }
                            }
                        });
                    } else {
                        Log.i(TAG, "Device: " + regId + " is not online, don't need to init p2p client for it");
                    }
                }
            } else {
                Log.i(TAG, "Current p2p client list is empty, clear p2p clients if any");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mRl.unlock();
        }
    }

    /**
     * Init p2p client
     * @param device
     */
    public static void initP2pClient(final Device device, final boolean isInLocal) {

        // Only re-inits a client that is already in the list; with no client it just logs. The
        // flow is: destroy the client, choose the mode, re-check shouldTryP2p, set up STUN, open a
        // session, then set up RMC. Any failure after the re-check closes the session and posts a
        // retry.
        P2pClient p2pClient = getP2pClient(device.getProfile().getRegistrationId());
        if(p2pClient == null) {
            Log.i(TAG, "Init new p2p client " + device.getProfile().getRegistrationId());
        } else {
            Log.i(TAG, "Re-init old p2p client " + device.getProfile().getRegistrationId());
            // The old session is torn down before the mode and destination are changed, so the
            // same object is reused with new settings.
            p2pClient.destroy();
        }

        //Init p2p client
        if(p2pClient != null) {
            //RMC_P2P_MODE
            //Mode0: Local VLC
            //Mode1: STUN
            //Mode2: Relay
            if(isInLocal) {
                // Local mode sends traffic to the camera's LAN address from its device profile.
                p2pClient.setDestIp(device.getProfile().getDeviceLocation().getLocalIp());
                p2pClient.setP2pMode(0);
            } else {
                // Forced relay takes priority over STUN for remote cameras.
                if(P2pManager.getInstance().isForceRelayP2pEnabled()) {
                    p2pClient.setP2pMode(2);
                } else {
                    p2pClient.setP2pMode(1);
                }
            }

            //Double check
            if(!p2pClient.shouldTryP2p()) {
                // The check runs after destroy and mode setup, so a client that is offline or told
                // to stop stays destroyed and gets no retry.
                Log.i(TAG, "P2p client " + p2pClient.getRegistrationId() +
                        " should try p2p? false" +
                        ", device status? " + p2pClient.getDeviceStatus() +
                        ", shouldStop? " + p2pClient.isShouldStop() +
                        ", don't re-init it");
                return;
            }

            //Init p2p client
            boolean isSuccess = false;

            //Step 1: Init Stun client
            p2pClient.initStunClient();

            //Step2: Open session
            if(!TextUtils.isEmpty(p2pClient.getRegistrationId())) {
                // Forced relay always uses the plain session. Combine mode uses the combined
                // session only for remote cameras.
                if(P2pManager.getInstance().isForceRelayP2pEnabled()){
                    isSuccess = P2pUtils.openP2pSession(p2pClient);
                } else if(P2pManager.getInstance().isCombineModeEnabled()) {
                    if(isInLocal) {
                        // Sets the local IP again because in combine mode the destination is
                        // reapplied just before a local session opens.
                        p2pClient.setDestIp(device.getProfile().getDeviceLocation().getLocalIp());
                        isSuccess = P2pUtils.openP2pSession(p2pClient);
                    } else {
                        // Remote cameras in combine mode use the combined session opener instead
                        // of the plain one.
                        isSuccess = P2pUtils.openP2pCombineSession(p2pClient);
                    }
                } else {
                    isSuccess = P2pUtils.openP2pSession(p2pClient);
                }

                // After the session opens, the RMC setup result decides whether a retry is
                // scheduled. An empty registration id skips both steps and leaves isSuccess false.
                if(isSuccess) {
                    //Step3: Init RMC client
                    isSuccess = p2pClient.initRmcClient();
                } else {
                    //Update single session
                    P2pSessionSummary p2pSessionSummary = SelectedP2pClients.getSessionSummary(p2pClient.getRegistrationId());
                    // A failed session open is reported once as a failed session summary with a
                    // fixed reason, and only if a summary exists for this id.
                    if(p2pSessionSummary != null) {
                        boolean isMobileDataConnected = ConnectToNetworkActivity.haveInternetViaOtherMedia(HubbleApplication.AppContext);

                        p2pSessionSummary.setConnectionType(p2pClient.getRmcChannel().getRmcConnectionTypeAnalytic());
                        p2pSessionSummary.setIsMobileDataEnabled(isMobileDataConnected);
                        p2pSessionSummary.setIsSuccess("No");
                        p2pSessionSummary.setFailureReason("Stun Command Failure");

                        AnalyticsController.getInstance().sendP2pSessionSummary(p2pSessionSummary);
                    } else {
                        Log.i(TAG, "P2p session summary for: " + p2pClient.getRegistrationId() + ", not exist");
                    }
                }
            }

            //If failed, send message to retry after 5s
            if(!isSuccess) {
                // The session is closed first so the next attempt starts with no half-open
                // session.
                P2pUtils.closeP2pSession(p2pClient);
                // The retry reuses message 0, the same path as an RMC disconnect. For example, a
                // failure at time t re-enters handleMessage at t+5000 ms.
                if(sHandler != null) {
                    Log.i(TAG, "Init p2p client failed, retry after 5s");
                    // Message 0: RMC status disconnected
                    sHandler.sendMessageDelayed(Message.obtain(sHandler, 0, device.getProfile().getRegistrationId()), DELAY_BETWEEN_P2P_RETRIES);
                } else {
                    Log.i(TAG, "Init p2p client failed, sHandler is null");
                }
            }
        } else {
            Log.i(TAG, "initP2pClient, p2p client doesn't exist");
        }
    }

    /**
     * Implement P2p handler
     * Network disconnected
     */
    @Override
    public void onNetworkDisconnected() {
        // Uses cleanup rather than destroy, so client entries survive the network loss and can be
        // re-inited once the network returns.
        AsyncPackage.doInBackground(new Runnable() {
            @Override
            public void run() {
                //Cleanup reserved clients
                cleanupReservedClients();

                //Cleanup p2p clients
                cleanupP2pClients();
            }
        });
    }

    @Override
    public void onNetworkChangeCompleted() {
        long curr_time = System.currentTimeMillis();
        // Example: the first call at t=0 only stores 0. A call at t=2000 falls in the else branch
        // and leaves the stamp at 0. A call at t=3500 passes because 3500-0 > 3000, restores the
        // stamp, and re-inits everything.
        if (last_nw_status_changed == -1) {
            Log.d(TAG, "onNetworkChangeCompleted, just save timestamp for the first time");
            last_nw_status_changed = curr_time;
        } else if (curr_time - last_nw_status_changed > MIN_NW_STATUS_CHANGED_TIME) {
            last_nw_status_changed = System.currentTimeMillis();
            Log.d(TAG, "onNetworkChangeCompleted, reinit p2p clients for all cameras");

            // Cleanup keeps the list entries, so initP2pClients re-inits those same clients
            // against the new network.
            AsyncPackage.doInBackground(new Runnable() {
                @Override
                public void run() {
                    //Try to cleanup & reinit p2p clients if network has changed
                    cleanupP2pClients();
                    initP2pClients();
                }
            });

            //Reinit bandwidth channel
            if (!"hubblenew".equalsIgnoreCase("vtech")) {
                // The two literals differ, so this condition is always true and the spare client
                // is rebuilt on every accepted network change.
                AsyncPackage.doInBackground(new Runnable() {
                    @Override
                    public void run() {
                        cleanupReservedClients();
                        initReservedClients();
                    }
                });
            }
        } else {
            // Calls inside the window are ignored and do not move the stamp forward.
            Log.d(TAG, "onNetworkChangeCompleted, maybe duplicate broadcast message");
        }
    }

    @Override
    public void onCameraStatusChanged() {
        Log.i(TAG, "P2pService, on camera status changed");
        // A camera status change only triggers a sync, which decides per device whether to add,
        // drop or re-init a client.
        AsyncPackage.doInBackground(new Runnable() {
            @Override
            public void run() {
                syncChannels();
            }
        });
    }

    /**
     * Implement Handle message
     *
     * Handle message P2P_CLIENT_RMC_STATUS_CONNECTED and P2P_CLIENT_RMC_STATUS_DISCONNECTED
     * Update status current available for P2p channel
     *
     * @param msg
     * @return
     */
    @Override
    public boolean handleMessage(Message msg) {
        // msg.obj carries the registration id for both message types. Runs on the looper sHandler
        // was built on.
        String registrationId = (String)msg.obj;
        switch (msg.what) {
            // Message 1 marks the camera's preview status as 2 in P2pManager.
            case 1:
                Log.i(TAG, "Received P2P_CLIENT_RMC_STATUS_CONNECTED, regId: " + registrationId);
                P2pManager.getInstance().updatePreviewStatus(registrationId, 2);
                break;
            // Message 0 comes from a disconnect or from the retry that initP2pClient posts after a
            // failure.
            case 0:
                Log.i(TAG, "Received P2P_CLIENT_RMC_STATUS_DISCONNECTED, regId: " + registrationId);

                //Re-init RMC channel
                AsyncPackage.doInBackground(new Runnable() {
                    @Override
                    public void run() {
                        Device aDevice = DeviceSingleton.INSTANCE$.getDeviceByRegId(registrationId);
                        if(aDevice != null) {
                            P2pClient p2pClient = getP2pClient(registrationId);
                            // Example: a mode-0 client whose last attempt did not succeed is
                            // retried with isInLocal false, so it moves to mode 1, or to 2 under
                            // forced relay, instead of trying local again.
                            if(p2pClient != null &&
                                    p2pClient.getP2pMode() == 0 &&
                                    !p2pClient.isP2pSuccess()) {
                                Log.d(TAG, "P2P local has failed, switch to P2P remote, regId: " + registrationId);
                                initP2pClient(aDevice, false);
                            } else {
                                // Otherwise the camera's location is re-checked, so a camera that
                                // changed networks is retried in the right mode.
                                boolean isInLocal = CameraAvailabilityManager.getInstance().isCameraInSameNetwork(HubbleApplication.AppContext, aDevice);
                                initP2pClient(aDevice, isInLocal);
                            }
                        } else {
                            Log.d(TAG, "Don't reinit, cannot find device: " + registrationId);
                        }
                    }
                });
                break;
        }
        // Returning false also lets the Handler run its own handleMessage, which does nothing on
        // the plain Handler built in onCreate.
        return false;
    }

    private void syncChannels() {
        Log.i(TAG, "Synchronizing channels...");

        //Prepare device list data
        List<Device> cacheDevices = new ArrayList<>(DeviceSingleton.INSTANCE$.getDevices());
        List<Device> filterDevices = new ArrayList<>();

        // Duplicates are removed by Device equality while keeping the first-seen order. That order
        // decides which devices make the cap of 10 below.
        if(cacheDevices != null && cacheDevices.size() > 0) {
            //Filter duplicate
            for(Device cacheDevice : cacheDevices) {
                if(!filterDevices.contains(cacheDevice)) {
                    filterDevices.add(cacheDevice);
                }
            }
        }

        // The write lock is held for the whole reconcile. getP2pClient and addP2pClient take the
        // same locks again inside it, which ReentrantReadWriteLock allows for the write holder.
        // Background initP2pClient calls wait on the read lock until this pass finishes.
        mWl.lock();
        try {

            //Select at most 10 available devices
            List<String> selectedRegId = new ArrayList<>();
            for(Device aDevice: filterDevices) {
                // Selection needs the device to be available and to allow both P2P and relay, and
                // it stops adding at 10 ids in list order.
                if(selectedRegId.size() < 10 &&
                        aDevice.getProfile().isAvailable() &&
                        aDevice.getProfile().canUseP2p() &&
                        aDevice.getProfile().canUseP2pRelay()) {
                    selectedRegId.add(aDevice.getProfile().getRegistrationId());
                }
            }

            //Update selected clients
            SelectedP2pClients.updateSelectedClients(selectedRegId);

            //Step 1: Remove all old device which is removed
            Iterator<P2pClient> clientIterator = mP2pClients.iterator();
            // Step 1 drops any client whose id is no longer a device or no longer selected. A
            // client with an empty id never matches, so it is always removed.
            while (clientIterator.hasNext()) {
                P2pClient p2pClient = clientIterator.next();
                boolean isExisted = false;
                for(Device aDevice: filterDevices) {
                    if(!TextUtils.isEmpty(p2pClient.getRegistrationId()) && p2pClient.getRegistrationId().equalsIgnoreCase(aDevice.getProfile().getRegistrationId())) {
                        if(SelectedP2pClients.doesClientExist(p2pClient.getRegistrationId())) {
                            isExisted = true;
                            break;
                        }
                    }
                }

                // The client is destroyed and then removed through the iterator, the only way to
                // remove safely while iterating.
                if(!isExisted) {
                    Log.i(TAG, "Remove p2p client: " + p2pClient.getRegistrationId());
                    p2pClient.destroy();
                    clientIterator.remove();
                }
            }

            //Step 2: Add new device
            for(Device aDevice:filterDevices) {

                // The local IP stays null when the profile has no location, so the IP-change
                // branch below cannot fire for that device.
                final String aRegId = aDevice.getProfile().getRegistrationId();

                String cameraLocalIp = null;
                if(aDevice.getProfile().getDeviceLocation() != null) {
                    cameraLocalIp = aDevice.getProfile().getDeviceLocation().getLocalIp();
                }

                // Devices without a registration id are skipped, since clients are keyed by it.
                if(TextUtils.isEmpty(aRegId)) {
                    Log.i(TAG, "New device registration id is empty, don't need to build p2p client");
                    continue;
                }

                // The lookup runs after step 1, so a non-null client here belongs to a selected
                // device.
                P2pClient p2pClient = getP2pClient(aRegId);
                boolean existInSelectedList = SelectedP2pClients.doesClientExist(aRegId);

                if(aDevice.getProfile().canUseP2p() &&
                        aDevice.getProfile().canUseP2pRelay() &&
                        existInSelectedList) {

                    // For an existing client, the protocol version is refreshed first, then at
                    // most one of three updates runs, in order: back online, gone offline, or
                    // local IP changed.
                    if(p2pClient != null) {
                        //Check P2p version
                        p2pClient.setP2pVer(P2pUtils.getP2pVersion(aDevice.getProfile().getDeviceAttributes().getP2pProtocol()));

                        //Check if unavailable changed
                        if(!p2pClient.shouldTryP2p() && aDevice.getProfile().isAvailable()) {
                            // A client that had stopped trying but whose device is available again
                            // gets its tries reset, its stop flag cleared and status 1, then a
                            // fresh init.
                            Log.i(TAG, "Device status has changed, old status? " + p2pClient.getDeviceStatus() + ", new status? " + aDevice.getProfile().isAvailable());
                            p2pClient.setCameraLocalIp(cameraLocalIp);
                            p2pClient.setP2pTries(0);
                            p2pClient.setShouldStop(false);
                            p2pClient.setDeviceStatus(1);

                            //Re-init p2p channel
                            AsyncPackage.doInBackground(new Runnable() {
                                @Override
                                public void run() {
                                    boolean isInLocal = CameraAvailabilityManager.getInstance().isCameraInSameNetwork(HubbleApplication.AppContext, aDevice);
                                    initP2pClient(aDevice, isInLocal);
                                }
                            });
                        } else if(!aDevice.getProfile().isAvailable()) {
                            //Update offline status
                            Log.i(TAG, "Device: " + aRegId + " is offline, stop p2p channel of this device now");

                            // Status 0 is stored before the init task runs, so initP2pClient
                            // destroys the channel and then sees the offline status in its
                            // shouldTryP2p check.
                            p2pClient.setDeviceStatus(0);

                            //Re-init p2p channel
                            AsyncPackage.doInBackground(new Runnable() {
                                @Override
                                public void run() {
                                    boolean isInLocal = CameraAvailabilityManager.getInstance().isCameraInSameNetwork(HubbleApplication.AppContext, aDevice);
                                    initP2pClient(aDevice, isInLocal);
                                }
                            });
                        } else if(!TextUtils.isEmpty(cameraLocalIp) && !cameraLocalIp.equalsIgnoreCase(p2pClient.getCameraLocalIp())) {
                            // Only a non-empty IP that differs from the stored one, ignoring case,
                            // counts as a change. The tries are reset so the new address gets a
                            // full set of attempts.
                            Log.i(TAG, "Device status has changed, old local ip: " + p2pClient.getCameraLocalIp() + ", new local ip: " + cameraLocalIp);
                            p2pClient.setCameraLocalIp(cameraLocalIp);
                            p2pClient.setP2pTries(0);
                            p2pClient.setShouldStop(false);

                            //Re-init p2p channel
                            AsyncPackage.doInBackground(new Runnable() {
                                @Override
                                public void run() {
                                    boolean isInLocal = CameraAvailabilityManager.getInstance().isCameraInSameNetwork(HubbleApplication.AppContext, aDevice);
                                    initP2pClient(aDevice, isInLocal);
                                }
                            });
                        } else {
                            // No change means the running channel is left alone.
                            Log.i(TAG, "Device status has not changed, old status? " + p2pClient.getDeviceStatus() + ", new status? " + aDevice.getProfile().isAvailable());
                        }
                    } else {
                        Log.i(TAG, "New device, build a new p2p client for it, isAvailable? " + aDevice.getProfile().isAvailable());

                        // New clients get the shared sHandler so their status messages reach
                        // handleMessage. The handler is null if the service has been destroyed.
                        P2pClient newClient = new P2pClient(sHandler);

                        //Check P2p version
                        newClient.setP2pVer(P2pUtils.getP2pVersion(aDevice.getProfile().getDeviceAttributes().getP2pProtocol()));
                        newClient.setRegistrationId(aRegId);
                        newClient.setCameraLocalIp(cameraLocalIp);
                        newClient.setDeviceStatus(aDevice.getProfile().isAvailable() ? 1 : 0);
                        // The client is added before its init task is queued, because
                        // initP2pClient only works on clients already in the list.
                        addP2pClient(newClient);

                        //Init p2p channel
                        AsyncPackage.doInBackground(new Runnable() {
                            @Override
                            public void run() {
                                boolean isInLocal = CameraAvailabilityManager.getInstance().isCameraInSameNetwork(HubbleApplication.AppContext, aDevice);
                                initP2pClient(aDevice, isInLocal);
                            }
                        });
                    }
                } else {
                    // Devices outside the selection, or without P2P or relay, get no client here.
                    // Any old client for them was already removed in step 1.
                    Log.i(TAG, "Device: " + aRegId + " doesnot support p2p relay, or exist in device list? " + existInSelectedList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mWl.unlock();
        }

        Log.i(TAG, "Synchronizing channels...DONE");
    }

    /**
     * Gives the caller sole ownership of the spare client and clears the field under the write
     * lock, so two callers never receive the same object. Returns null if none was ready.
     */
    public static P2pClient getReservedP2pClients() {
        P2pClient prepareReservedClient = null;
        mReservedLock.writeLock().lock();
        try {
            prepareReservedClient = mReservedClient;
            mReservedClient = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mReservedLock.writeLock().unlock();
        }

        // A replacement spare is built in the background, so the caller does not wait for STUN
        // setup.
        AsyncPackage.doInBackground(new Runnable() {
            @Override
            public void run() {
                initReservedClients();
            }
        });

        return prepareReservedClient;
    }

    public static void cleanupReservedClients() {
        mReservedLock.writeLock().lock();
        try {
            // The spare client is destroyed and cleared. Calling this with no spare client does
            // nothing.
            if(mReservedClient != null) {
                mReservedClient.destroy();
                mReservedClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mReservedLock.writeLock().unlock();
        }
    }

    public static void initReservedClients() {
        Log.i(TAG, "Init reserved p2p clients");
        mReservedLock.writeLock().lock();
        try {
            // The spare client has no handler, so it posts no retry messages. It is set to mode 1
            // with STUN set up ahead of time. Any previous spare client is overwritten without
            // being destroyed here.
            mReservedClient = new P2pClient(null);
            mReservedClient.setP2pMode(1);
            mReservedClient.initStunClient();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mReservedLock.writeLock().unlock();
        }
    }
}

/*
 * Holds the one current P2P streaming session to a camera and the settings used to open it. A
 * caller runs init with a Context once, then uses getInstance. createNewP2pSession reuses a client
 * that P2pService already holds, while createOldP2pSession and createRelaySession build a new
 * P2pClient, send the opening request through P2pUtils and open its RMC channel. The fields these
 * calls set, chiefly mCurrP2pClient, mDoesSupportRelayP2p, mIsExistInP2pList and mUserToken, are
 * read later by initP2pSession, the mode switches and destroyP2pSession. Creation in the first two
 * create methods and closing in destroyP2pSession take the write lock, and switches for all
 * clients run as a SwitchP2pModeTask after a three-second CountDownTimer.
 */
package com.jalbebex.framework.service.p2p;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.ImageView;

import com.calrizo.jstun_android.P2pClient;
import com.jalbebex.HubbleApplication;
import com.jalbebex.helpers.AsyncPackage;
import com.calrizo.jstun_android.RmcChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class P2pManager {
    public static final String ACTION_CAMERA_LIST_CHANGED = "P2pManager_action_camera_list_changed";
    public static final String ACTION_P2P_SERVICE_STATUS_CHANGED = "P2PService_stats_changed";
    public static final String PREFS_P2P_KEEP_ALIVE_SETTING = "boolean_keep_alive_enabled";
    /**
     * Command templates: the three OPEN_ forms take a port, an IP and a stream name in that order,
     * the close form takes a stream name, and OPEN_P2P_RELAY takes no arguments.
     */
    public static final String CLOSE_P2P_CMD = "close_p2p_rtsp_stun&streamname=%s";
    public static final String CLOSE_P2P_RELAY_CMD = "https://relay.streaming.example/stream/end.json?app_ip=%s&app_port=%d";
    public static final String OPEN_P2P_LOCAL = "get_session_key&mode=local&port1=%d&ip=%s&streamname=%s";
    public static final String OPEN_P2P_REMOTE = "get_session_key&mode=remote&port1=%d&ip=%s&streamname=%s";
    public static final String OPEN_P2P_COMBINE = "get_session_key&mode=combine&port1=%d&ip=%s&streamname=%s";
    public static final String OPEN_P2P_RELAY= "get_session_key&mode=relay";
    /**
     * Session types as stored in mP2pSessionType and named by getP2pSessionTypeName; COMBINE is 3
     * and RELAY is 2, so the values do not follow declaration order.
     */
    public static final int P2P_SESSION_TYPE_LOCAL = 0;
    public static final int P2P_SESSION_TYPE_REMOTE = 1;
    public static final int P2P_SESSION_TYPE_COMBINE = 3;
    public static final int P2P_SESSION_TYPE_RELAY = 2;
    public static final int HUBBLE_P2P_MAX_TRY = 3;
    public static final boolean P2P_KEEP_ALIVE_SETTING_DEFAULT = false;
    public static final int P2P_NAT_TYPE_UNKNOWN = -1;
    public static final int P2P_NAT_TYPE_UNSUPPORTED = 0;
    public static final int P2P_NAT_TYPE_SUPPORTED = 1;
    public static final long P2P_RETRY_TIMEOUT = 43200000; // 12 hours
    public static final long MAX_P2P_WAITING_TIME = 10000; // (millis) 10s
    public static final int P2P_LOCAL_TRIES_MAX = 1;
    public static final int P2P_KEY_FRAME_MIN = 3;
    public static final int P2P_MAX_TRY = 5;
    /**
     * Delay before the task scheduled by startP2pTimer runs: 60 * 1000 gives 60000 ms.
     */
    private static final long P2P_TIMER_DURATION = 60 * 1000;

    private static final String TAG = "P2pManager";
    /**
     * Single shared instance, set by the first init call; getInstance returns null until then.
     */
    private static P2pManager sP2pManager;
    private Timer mP2pTimer;
    private ReentrantReadWriteLock mRwl;
    private Context mContext = null;
    /**
     * Wi-Fi MAC read from the hardware at construction and again at the start of each create
     * method.
     */
    private String mac = null;
    /**
     * Type of the latest session; it stays remote until a create method sets it.
     */
    private int mP2pSessionType = P2P_SESSION_TYPE_REMOTE;
    private String mCameraIp = null;
    private String mUserToken = null;
    private String mRegistrationId = null;
    private boolean mDoesSupportRelayP2p = false;

    /**
     * True only when createNewP2pSession found an existing client in the P2pService list;
     * destroyP2pSession combines it with mDoesSupportRelayP2p to decide whether to close the
     * client.
     */
    private boolean mIsExistInP2pList = false;
    private P2pClient mCurrP2pClient = null;
    /**
     * mRwl is assigned inside this initialiser, so the next field, which is initialised after it
     * in declaration order, can take the write lock from the same lock object.
     */
    private ReentrantReadWriteLock.ReadLock mRl = (mRwl = new ReentrantReadWriteLock()).readLock();
    private ReentrantReadWriteLock.WriteLock mWl = mRwl.writeLock();
    private Map<String, Bitmap> mPreviewBitmaps = new HashMap<>();
    private boolean shouldUseP2pRelay = false;
    /**
     * Kept for callers through the getter and setter below; no other method in this class reads
     * it.
     */
    private int mGlobalRmcChannelMode = 4;
    /**
     * A pending bulk mode switch: the timer creates the task when its countdown ends, and
     * cancelSwitchP2pModeTask stops either one.
     */
    private SwitchP2pModeTask mSwitchP2pModeTask = null;
    private CountDownTimer mSwitchP2pModeTimer = null;

    private P2pManager(Context context) {
        mContext = context;
        mac = P2pUtils.getWifiMacAddressFromHardware();
    }

    /**
     * Only the first call creates the instance; later calls keep the first Context.
     */
    public static void init(Context context) {
        if (sP2pManager == null) {
            sP2pManager = new P2pManager(context);
        }
    }

    public static synchronized P2pManager getInstance() {
        return sP2pManager;
    }

    /** Whether this app streams over P2P at all: it does. */
    public static boolean hasP2pFeature() {
        return true;
    }

    /** Whether P2P streaming is on in the app's settings; on unless turned off. */
    public boolean isP2pStreamingEnabled() {
        return HubbleApplication.AppConfig.getBoolean("boolean_is_remote_p2p_enabled", true);
    }

    public int getGlobalRmcChannelMode() {
        return mGlobalRmcChannelMode;
    }

    public void setGlobalRmcChannelMode(int mode) {
        mGlobalRmcChannelMode = mode;
    }

    /**
     * Looks up the client that P2pService already holds for registrationId instead of building
     * one. All arguments are stored in the fields first, then under the write lock the found
     * client is marked as streaming and its presence is recorded. Returns true only when a client
     * exists and reports isValid. The session type, camera IP, token and relay flag are only saved
     * for later calls such as initP2pSession and destroyP2pSession.
     */
    public boolean createNewP2pSession(final int p2pSessionType, String cameraIp,
                                       String userToken, String registrationId, boolean doesSupportRelayP2p) {

        mac = P2pUtils.getWifiMacAddressFromHardware();
        mP2pSessionType = p2pSessionType;
        mCameraIp = cameraIp;
        mUserToken = userToken;
        mRegistrationId = registrationId;
        mDoesSupportRelayP2p = doesSupportRelayP2p;
        boolean isSuccess = false;

        Log.d(TAG, "ReentrantReadWriteLock createNewP2pSession()");
        mWl.lock();
        try {
            // Search for the p2p client object in worker list
            mCurrP2pClient = P2pService.getP2pClient(mRegistrationId);

            // Update streaming status
            if (mCurrP2pClient != null) {
                mCurrP2pClient.getFlowAttributes().setStreaming(true);
            }

            // Read by destroyP2pSession, which leaves a relay-capable client found here open.
            mIsExistInP2pList = mCurrP2pClient != null;

            // Check if client to the camera is valid
            isSuccess = mCurrP2pClient != null && mCurrP2pClient.isValid();
            Log.d(TAG, "Create new p2p session, isSuccess? " + isSuccess);
        } finally {
            mWl.unlock();
        }

        return isSuccess;
    }

    /**
     * If supportP2pRelay is True:
     * - create a new p2p+ session with both local p2p and relay p2p sockets
     * - send the initial request (stun request)
     *
     * @param cameraIp
     * @param userToken
     * @return
     */
    public boolean createOldP2pSession(final int p2pSessionType, String cameraIp,
                                       String userToken, String registrationId, boolean doesSupportRelayP2p) {

        // All arguments are stored before locking, and mIsExistInP2pList is cleared so that
        // destroyP2pSession closes the client built here.
        mac = P2pUtils.getWifiMacAddressFromHardware();
        mP2pSessionType = p2pSessionType;
        mCameraIp = cameraIp;
        mUserToken = userToken;
        mRegistrationId = registrationId;
        mIsExistInP2pList = false;
        mDoesSupportRelayP2p = doesSupportRelayP2p;
        boolean isSuccess = false;

        Log.d(TAG, "ReentrantReadWriteLock createOldP2pSession()");
        mWl.lock();
        try {
            Log.d(TAG, "Create old p2p session, mDoesSupportRelayP2p? " + mDoesSupportRelayP2p +
                    ", mIsExistInP2pList? " + mIsExistInP2pList);
            Log.d(TAG, "Create old p2p session, session_type? " + getP2pSessionTypeName(mP2pSessionType));

            // The session type picks how the client is made. Local builds one with
            // initP2pClient(0) aimed at cameraIp, relay builds one with initP2pClient(2), and
            // remote or combine reuse a reserved client from P2pService or else build one with
            // initP2pClient(1). Only the local branch sets a destination IP.
            if (mP2pSessionType == P2P_SESSION_TYPE_LOCAL) {
                mCurrP2pClient = P2pUtils.initP2pClient(0);
                mCurrP2pClient.setRegistrationId(mRegistrationId);
                mCurrP2pClient.setDestIp(mCameraIp);
                mCurrP2pClient.getFlowAttributes().setCameraInLocal(true);
            } else if (mP2pSessionType == P2P_SESSION_TYPE_RELAY) {
                mCurrP2pClient = P2pUtils.initP2pClient(2);
                mCurrP2pClient.setRegistrationId(mRegistrationId);
                // The RMC channel gets the socket descriptor the client holds; the local branch
                // does not do this.
                mCurrP2pClient.getRmcChannel().setSockFd(mCurrP2pClient.getSockFd());
                mCurrP2pClient.getFlowAttributes().setCameraInLocal(false);
            } else {
                // `P2P_SESSION_TYPE_REMOTE` or `P2P_SESSION_TYPE_COMBINE`

                mCurrP2pClient = P2pService.getReservedP2pClients();            // Reuse a reserved p2p client if any

                if (mCurrP2pClient != null) {
                    // Reset p2p client
                    mCurrP2pClient.setRegistrationId(mRegistrationId);
                    mCurrP2pClient.getRmcChannel().setSockFd(mCurrP2pClient.getSockFd());
                    // A reused client is set to P2P mode 1, the same number passed to
                    // initP2pClient when a new one is built below.
                    mCurrP2pClient.setP2pMode(1);
                } else {
                    // Create p2p client
                    mCurrP2pClient = P2pUtils.initP2pClient(1);
                    mCurrP2pClient.setRegistrationId(mRegistrationId);
                    mCurrP2pClient.getRmcChannel().setSockFd(mCurrP2pClient.getSockFd());
                }

                mCurrP2pClient.getFlowAttributes().setCameraInLocal(false);
            }

            // Init p2p connection
            if (mCurrP2pClient != null && mCurrP2pClient.isStunClientValid()) {

                // Get local ip address
                String localIpAddress = P2pUtils.getLocalIpAddress(mContext);
                // The local IP must be on the STUN client before P2pUtils.openP2pSession sends the
                // opening request.
                mCurrP2pClient.getStunClient().setLocal_ip(localIpAddress);

                // Send the initial request (stun request)
                isSuccess = P2pUtils.openP2pSession(mCurrP2pClient, mUserToken);

                // Special handling for relay p2p
                if (mDoesSupportRelayP2p) {
                    // These relay flags are set whether or not the opening request succeeded.
                    mCurrP2pClient.getRmcChannel().setAlwaysSendAccessStream(true);

                    mCurrP2pClient.getFlowAttributes().setSupportP2pRelay(mDoesSupportRelayP2p);
                    mCurrP2pClient.getFlowAttributes().setStreaming(true);
                }

                // The RMC client opens only after a successful request, and its result replaces
                // isSuccess.
                if (isSuccess) {
                    // Open p2p channel, in the current thread
                    isSuccess = mCurrP2pClient.initRmcClient();
                    Log.d(TAG, "Init old p2p session, isSuccess? " + isSuccess);
                }
            }

            Log.d(TAG, "Create old p2p session, isSuccess? " + isSuccess);
        } finally {
            mWl.unlock();
        }

        return isSuccess;
    }

    /**
     * Create a relay p2p session from the given relay response
     *
     * @param registrationId
     * @param response
     * @return
     */
    public boolean createRelaySession(String registrationId, String response) {
        // This method takes no lock. mDoesSupportRelayP2p keeps the value of the previous session;
        // mIsExistInP2pList is cleared so destroyP2pSession closes the client created here.
        mac = P2pUtils.getWifiMacAddressFromHardware();
        mP2pSessionType = P2P_SESSION_TYPE_RELAY;
        mRegistrationId = registrationId;
        mIsExistInP2pList = false;
        boolean isSuccess = false;

        // Create p2p client
        mCurrP2pClient = new P2pClient(null);
        // Mode 2 matches initP2pClient(2) in the relay branch of createOldP2pSession;
        // initStunClient runs before the socket descriptor is read for the RMC channel.
        mCurrP2pClient.setP2pMode(2);
        mCurrP2pClient.initStunClient();

        if (mCurrP2pClient != null) {
            mCurrP2pClient.setRegistrationId(mRegistrationId);
            mCurrP2pClient.getRmcChannel().setSockFd(mCurrP2pClient.getSockFd());
        }

        // Update new ip & port
        isSuccess = P2pUtils.openP2pSessionWithResponse(mCurrP2pClient, response);
        Log.d(TAG, "Create p2p session, isSuccess? " + isSuccess);

        if (isSuccess) {
            isSuccess = mCurrP2pClient.initRmcClient();
            Log.d(TAG, "Init p2p session, isSuccess? " + isSuccess);
        }

        return isSuccess;
    }

    /**
     * Get state of an existing connection
     *
     * @param registrationId
     * @return
     */
    public boolean isP2pClientConnected(String registrationId) {
        boolean isP2pConnected = false;
        // Checks the P2pService list, not mCurrP2pClient. The result is false when no client is
        // registered for the id.
        P2pClient currentP2pClient = P2pService.getP2pClient(registrationId);

        if (currentP2pClient != null) {
            isP2pConnected = currentP2pClient.isValid();
        }

        return isP2pConnected;
    }

    public boolean isPreviewSucceeded(String registrationId) {
        boolean isPreviewSuccessful = false;
        // Like isP2pClientConnected, this reads the client from the P2pService list, so it can
        // differ from mCurrP2pClient; it returns false when no client is found.
        P2pClient currentP2pClient = P2pService.getP2pClient(registrationId);

        if (currentP2pClient != null) {
            isPreviewSuccessful = currentP2pClient.isPreviewSuccess();
        }

        return isPreviewSuccessful;
    }

    /**
     * Does nothing when no client is registered for the id.
     */
    public void setJpegOutput(String registrationId, ImageView imageView) {
        P2pClient currentP2pClient = P2pService.getP2pClient(registrationId);

        if (currentP2pClient != null) {
            currentP2pClient.setJpegOut(imageView);
        }
    }

    public boolean isCombineModeEnabled() {
        return true;
    }

    /**
     * Get general connection mode, varied from `rmcMode`
     *
     * @return PL = local p2p, PR = remote p2p, PS = relay p2p.
     */
    public String getCurrConnectionMode() {
        String connectionMode = "";

        if (mCurrP2pClient != null) {
            // The name comes from the RMC channel type, not from mP2pSessionType; for example type
            // 1 gives PR. Any type other than 0, 1 or 2, or no current client, gives an empty
            // string.
            int rmcMode = mCurrP2pClient.getRmcChannel().getRmcChannelType();

            switch (rmcMode) {
                case 2:
                    connectionMode = "PS";
                    break;
                case 0:
                    connectionMode = "PL";
                    break;
                case 1:
                    connectionMode = "PR";
                    break;
            }
        }

        return connectionMode;
    }

    public boolean isP2pLocalStreaming() {
        boolean isLocalStreaming = false;

        if (mCurrP2pClient != null) {
            // Compares the client's P2P mode with 0, not the session type.
            isLocalStreaming = mCurrP2pClient.getP2pMode() == 0;
        }

        return isLocalStreaming;
    }

    /**
     * Returns the current client as it stands, possibly null, without taking a lock.
     */
    public P2pClient getCurrP2pClients() {
        Log.d(TAG, "ReentrantReadWriteLock getCurrP2pClients()");
        try {
            return mCurrP2pClient;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void destroyP2pSession() {
        // The fields are copied before the background run, so a session created after this call is
        // not the one closed. For example, a relay-capable session found in the P2pService list
        // gives shouldClose false and its client keeps running. A session from createOldP2pSession
        // or createRelaySession always gives true, because both clear mIsExistInP2pList.
        final P2pClient p2pClient = mCurrP2pClient;
        final boolean shouldClose = !mDoesSupportRelayP2p || !mIsExistInP2pList;
        final String userToken = mUserToken;
        AsyncPackage.doInBackground(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "ReentrantReadWriteLock destroyP2pSession()");
                // The close waits on the write lock, so it cannot overlap a create method that
                // holds it.
                mWl.lock();
                try {
                    if (p2pClient != null) {
                        // Only kill p2p mode if (not supportP2pRelay) ||
                        // (supportP2pRelay && not found in list)
                        if (shouldClose) {
                            // Close p2p session
                            P2pUtils.closeP2pSession(p2pClient, userToken);

                            // Release streaming resource
                            p2pClient.destroy();
                        }
                    }
                } catch (Exception e) {
                    // Any exception is printed, and finally still releases the lock.
                    e.printStackTrace();
                } finally {
                    mWl.unlock();
                }
            }
        });
    }

    /**
     * Init the p2p session based on supportRelayP2p
     * - if supportRelayP2p, cancel pending mode switches and switch to full mode
     * - else => succeed if a p2p client exists
     *
     * @param shouldSendViaStun
     * @return
     */
    public boolean initP2pSession(boolean shouldSendViaStun) {

        Log.d(TAG, "Init p2p session, type: " + getP2pSessionTypeName(mP2pSessionType) +
                ", supportP2pRelay? " + mDoesSupportRelayP2p +
                ", shouldSendViaStun? " + shouldSendViaStun);
        boolean isSuccess = false;

        try {
            // With no current client the result is false. A relay-capable session returns the
            // result of switching the current client to mode 3, and any other session returns true
            // without contacting the camera.
            if (mCurrP2pClient == null) {
                isSuccess = false;
            } else {
                // Special handling for relay p2p
                if (mDoesSupportRelayP2p) {
                    // A bulk switch still counting down is cancelled first so it does not fire
                    // after the switch below.
                    cancelSwitchP2pModeTask();

                    // Switch to FULL mode
                    return switchToFullMode();
                } else {
                    isSuccess = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        }

        return isSuccess;
    }

    public boolean isP2pWaitingTimeout() {
        return true;
    }

    public void updateP2pWaitingStartTime() {
    }

    /**
     * Set payload filtering for low-quality network
     *
     * @return true to enable p2p frame filtering, false otherwise
     */
    public boolean isP2pFrameFilteringEnabled() {
        return true;
    }

    /**
     * Any earlier timer is cancelled with its pending task. After P2P_TIMER_DURATION the new task
     * either destroys every P2pService client except backgroundMonitoringRegId, when background
     * monitoring is on, or stops the whole P2P service.
     */
    public void startP2pTimer(final boolean shouldEnabledBg, final String backgroundMonitoringRegId) {
        Log.d(TAG, "Start p2p timer, shouldEnableBg? " + shouldEnabledBg +
                ", regId? " + backgroundMonitoringRegId);
        if (mP2pTimer != null) {
            mP2pTimer.cancel();
        }

        mP2pTimer = new Timer();
        mP2pTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (shouldEnabledBg) {
                    // Destroy all the other p2p clients
                    P2pService.destroyP2pClientsExcludeDevice(backgroundMonitoringRegId);

                } else {
                    Log.w(TAG, "There is no device in background monitoring mode. " +
                            "Destroy p2p service to avoid data consumption");
                    P2pUtils.stopP2pService(mContext);
                }
            }
        }, P2P_TIMER_DURATION); // 1 minute(s)
    }

    public void stopP2pTimer() {
        if (mP2pTimer != null) {
            Log.d(TAG, "Stop p2p timer");
            // Cancels the pending task but keeps the Timer field; a later startP2pTimer replaces
            // it.
            mP2pTimer.cancel();
        }
    }

    public boolean isRtmpStreamingEnabled() {
        return true;
    }

    /**
     * Runs switchToMode on a background thread, and its boolean result is dropped.
     */
    public void switchToModeAsync(final int mode) {
        AsyncPackage.doInBackground(new Runnable() {
            @Override
            public void run() {
                switchToMode(mode);
            }
        });
    }

    /**
     * Cancels any earlier pending switch, then waits 3000 ms, ignoring the 1000 ms ticks, before
     * reading the client list. The list is therefore taken when the wait ends, not at this call,
     * and of repeated calls within three seconds only the last one fires.
     */
    public void switchAllToModeAsync(final int rmcChannelMode) {
        cancelSwitchP2pModeTask();
        mSwitchP2pModeTimer = new CountDownTimer(3000, 1000) {

            public void onTick(long millisUntilFinished) {}

            public void onFinish() {
                Log.d(TAG, "Switch all p2p sessions to mode: " + RmcChannel.getRmcChannelModeName(rmcChannelMode));
                List<P2pClient> p2pClients = P2pService.getP2pClients();
                mSwitchP2pModeTask = new SwitchP2pModeTask();
                mSwitchP2pModeTask.setP2pClients(p2pClients);
                mSwitchP2pModeTask.setRmcMode(rmcChannelMode);
                mSwitchP2pModeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        }.start();
    }

    /**
     * Same delayed bulk switch as switchAllToModeAsync, but the task is also told to skip the
     * client with regId.
     */
    public void switchAllToModeAsyncExcludeDevice(final int rmcChannelMode, final String regId) {
        cancelSwitchP2pModeTask();
        mSwitchP2pModeTimer = new CountDownTimer(3000, 1000) {

            public void onTick(long millisUntilFinished) {}

            public void onFinish() {
                Log.d(TAG, "Switch all p2p sessions to mode: " + RmcChannel.getRmcChannelModeName(rmcChannelMode) +
                        " exclude device " + regId);
                List<P2pClient> p2pClients = P2pService.getP2pClients();
                mSwitchP2pModeTask = new SwitchP2pModeTask();
                mSwitchP2pModeTask.setP2pClients(p2pClients);
                mSwitchP2pModeTask.setRmcMode(rmcChannelMode);
                mSwitchP2pModeTask.setExcludeDevice(regId);
                mSwitchP2pModeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        }.start();
    }

    /**
     * Skips fields that are still null, and leaves a task that has already finished alone. A task
     * that is still pending or running is cancelled with interruption allowed.
     */
    public void cancelSwitchP2pModeTask() {
        if (mSwitchP2pModeTimer != null) {
            mSwitchP2pModeTimer.cancel();
        }

        if (mSwitchP2pModeTask != null && mSwitchP2pModeTask.getStatus() != AsyncTask.Status.FINISHED) {
            mSwitchP2pModeTask.cancel(true);
        }
    }

    public boolean switchToFullMode() {
        // Mode 3 serves as full mode here; initP2pSession relies on it for relay-capable sessions.
        return switchToMode(3);
    }

    public boolean switchToMode(int mode) {
        // mCurrP2pClient is passed as is, including when it is null.
        return P2pUtils.switchToMode(mCurrP2pClient, mode);
    }

    /**
     * Maps the session type constants to log names, and any other value gives unknown. The
     * argument is a session type, not an RMC channel type.
     */
    public static String getP2pSessionTypeName(int connectionMode) {
        switch (connectionMode) {
            case P2P_SESSION_TYPE_LOCAL:
                return "p2p local";
            case P2P_SESSION_TYPE_REMOTE:
                return "p2p remote";
            case P2P_SESSION_TYPE_RELAY:
                return "p2p relay";
            case P2P_SESSION_TYPE_COMBINE:
                return "p2p combine";
            default:
                return "unknown";
        }
    }

    public boolean isForceRelayP2pEnabled() {
        final boolean shouldForceRelayP2p = false;

        return shouldForceRelayP2p;
    }
}

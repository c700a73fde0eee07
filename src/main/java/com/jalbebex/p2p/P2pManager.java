/*
 * Holds the single process-wide P2P session state for camera streaming: which client is current,
 * how it was opened, and the preview images and list rows shown per camera. `init` must run before
 * `getInstance` returns non-null and before any setting-backed method, since those read the static
 * `settings` it assigns. `createP2pSession` picks or builds a `P2pClient` under the write lock,
 * `initP2pSession` and the switch methods then change its channel mode, and `destroyP2pSession`
 * closes it in the background unless `P2pService` still owns it. A timer can stop `P2pService`
 * after three minutes when background keep-alive is off.
 */
package com.jalbebex.p2p;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.jalbebex.HubbleApplication;
import com.jalbebex.SecureConfig;
import com.jalbebex.helpers.AsyncPackage;
import com.calrizo.syvalia.ui.CameraListArrayAdapter;
import com.calrizo.syvalia.ui.CameraListArrayAdapter2;
import com.calrizo.syvalia.ui.CameraListViewHolder;
import com.calrizo.jstun_android.P2pClient;
import com.calrizo.jstun_android.RmcChannel;

import impl.hubble.P2pCommunicationManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class P2pManager {
    private static final String TAG = "P2pManager";

    // Commands
    public static final String OPEN_P2P_REMOTE = "get_session_key&mode=remote&port1=%d&ip=%s&streamname=%s";
    /**
     * These `String.format` patterns take the port as `%d`, then the IP and stream name as `%s`,
     * in that order; only the mode word differs between the local, remote and combine variants.
     */
    public static final String OPEN_P2P_LOCAL = "get_session_key&mode=local&port1=%d&ip=%s&streamname=%s";
    public static final String OPEN_P2P_COMBINE = "get_session_key&mode=combine&port1=%d&ip=%s&streamname=%s";
    public static final String OPEN_P2P_RELAY = "get_session_key&mode=relay";
    public static final String CLOSE_P2P_CMD = "close_p2p_rtsp_stun&streamname=%s";
    public static final String CLOSE_P2P_RELAY_CMD = "https://relay.p2pvendor.example/stream/end.json?app_ip=%s&app_port=%d";

    // P2p modes
    public static final int P2P_SESSION_TYPE_LOCAL = 0;
    public static final int P2P_SESSION_TYPE_REMOTE = 1;
    public static final int P2P_SESSION_TYPE_RELAY = 2;
    public static final int P2P_SESSION_TYPE_COMBINE = 3;

    // P2p local try
    public static final int P2P_LOCAl_TRIES_MAX = 1;

    // Maximum waiting time for P2P response from peer device
    public static final long MAX_P2P_WAITING_TIME = 10000; // ms

    // Min frame value to filter corrupted key frame
    public static final int P2P_KEY_FRAME_MIN = 3;

    // Debug flags
    public static final boolean P2P_KEEP_ALIVE_SETTING_DEFAULT = false;
    public static final int P2P_NAT_TYPE_SUPPORTED = 1;
    public static final int P2P_NAT_TYPE_UNSUPPORTED = 0;
    public static final int P2P_NAT_TYPE_UNKNOWN = -1;

    /**
     * 3 × 60 × 1000 = 180,000 ms, the delay before `startP2pTimer` stops `P2pService`.
     */
    private static final long P2P_TIMER_DURATION = 3 * 60 * 1000;
    public static final int P2P_MAX_TRY = 5;

    /**
     * 12 × 60 × 60 × 1000 = 43,200,000 ms; `shouldTryP2pViaMobile` compares the time since the
     * last recorded try against this.
     */
    public static final long P2P_RETRY_TIMEOUT = 12 * 60 * 60 * 1000;

    // Prefs
    public static final String PREFS_P2P_KEEP_ALIVE_SETTING = "boolean_keep_alive_enabled";

    public static final String ACTION_CAMERA_LIST_CHANGED = "P2pManager_action_camera_list_changed";

    public static final int HUBBLE_P2P_MAX_TRY = 1;

    private CameraListArrayAdapter adapter;
    private CameraListArrayAdapter2 adapter2;
    private Context mContext = null;
    private String mac = null;

    private int mP2pSessionType = P2P_SESSION_TYPE_REMOTE;
    private String mCameraIp = null;
    private String mUserToken = null;
    private String mRegistrationId = null;

    private boolean mDoesSupportRelayP2p = false;
    private boolean mIsExistInP2pList = false;

    /**
     * The session the getters and switch methods act on; written under `mWl` by `createP2pSession`
     * and the background close, read under `mRl` by `getCurrP2pClients` and `initP2pSession`.
     */
    private P2pClient mCurrP2pClients = null;
    private Map<String, Bitmap> mPreviewBitmaps = new HashMap<String, Bitmap>();
    /**
     * Keyed by registration id, like `mPreviewBitmaps`; the holders are what `updatePreviewHolder`
     * and `updatePreviewStatus` redraw.
     */
    private ConcurrentMap<String, CameraListViewHolder> mPreviewHolders = new ConcurrentHashMap<String, CameraListViewHolder>();

    private static P2pManager sP2pManager = null;

    private int mGlobalRmcChannelMode = 4;
    private boolean shouldUseP2pRelay = false;

    private ReentrantReadWriteLock mRwl = new ReentrantReadWriteLock();
    private ReentrantReadWriteLock.ReadLock mRl = mRwl.readLock();
    private ReentrantReadWriteLock.WriteLock mWl = mRwl.writeLock();
    private Timer mP2pTimer;

    private static SecureConfig settings = null;

    private P2pManager(Context context) {
        mContext = context;
        // The MAC is read once here and again on each `createP2pSession` call.
        mac = P2pUtils.getWifiMacAddressFromHardware();
    }

    /**
     * The instance is created only on the first call, so a later call keeps the first `Context`,
     * but it re-runs `P2pCommunicationManager.init()` and reassigns `settings` every time.
     */
    public static void init(Context context) {
        if (sP2pManager == null) {
            sP2pManager = new P2pManager(context);
        }
        P2pCommunicationManager.init();
        settings = HubbleApplication.AppConfig;
    }

    /**
     * Returns null until `init` has run.
     */
    public synchronized static P2pManager getInstance() {
        return sP2pManager;
    }

    public void setAdapter(CameraListArrayAdapter mAdapter) {
        this.adapter = mAdapter;
    }
    public CameraListArrayAdapter getAdapter() {
        return this.adapter;
    }
    public void setAdapter2(CameraListArrayAdapter2 mAdapter) {
        this.adapter2 = mAdapter;
    }
    public CameraListArrayAdapter2 getAdapter2() {
        return this.adapter2;
    }
    public static boolean hasP2pFeature() {
        boolean hasP2p = false;

        // The second comparison matches the literal against itself, so the condition always holds
        // and this method returns true; the same holds for the relay and combine checks below.
        if ("hubblenew".equalsIgnoreCase("hubble") ||
                "hubblenew".equalsIgnoreCase("hubblenew") ||
                "hubblenew".equalsIgnoreCase("inanny") ||
                "hubblenew".equalsIgnoreCase("beurer") ||
        "hubblenew".equalsIgnoreCase("vtech"))
            hasP2p = true;

        return hasP2p;
    }

    public boolean isP2pStreamingEnabled() {
        // Enabled by default
        return settings.getBoolean("boolean_is_remote_p2p_enabled", true);
    }

    public boolean isP2pBackgroundKeepAliveEnabled() {
        return settings.getBoolean(PREFS_P2P_KEEP_ALIVE_SETTING, P2P_KEEP_ALIVE_SETTING_DEFAULT);
    }

    public boolean isRemoteP2pStreamingEnabled() {
        return isP2pStreamingEnabled();
    }

    public boolean isRelayP2pStreamingEnabled() {
        boolean isEnabled = false;
        if ("hubblenew".equalsIgnoreCase("hubble") ||
                "hubblenew".equalsIgnoreCase("hubblenew") ||
                "hubblenew".equalsIgnoreCase("inanny") ||
                "hubblenew".equalsIgnoreCase("beurer") ||
        "hubblenew".equalsIgnoreCase("vtech"))
            isEnabled = true;

        return isEnabled;
    }

    /**
     * Now the Combine connection mode is used for all users.
     */
    public boolean isCombineModeEnabled() {
        boolean isEnabled = false;
        if ("hubblenew".equalsIgnoreCase("hubble") ||
                "hubblenew".equalsIgnoreCase("hubblenew") ||
                "hubblenew".equalsIgnoreCase("inanny") ||
                "hubblenew".equalsIgnoreCase("beurer") ||
        "hubblenew".equalsIgnoreCase("vtech"))
            isEnabled = true;

        return isEnabled;
    }

    public boolean isForceRelayP2pEnabled() {
        // not supported
        return false;
    }

    public int getGlobalRmcChannelMode() {
        return mGlobalRmcChannelMode;
    }

    public void setGlobalRmcChannelMode(int channelMode) {
        mGlobalRmcChannelMode = channelMode;
    }

    /**
     * Stores the request in fields before locking, then chooses a client in one of two ways. If
     * the camera supports relay and `SelectedP2pClients` already lists its registration id, the
     * client that `P2pService` keeps for it is reused, and success means only that it is non-null
     * and valid. Otherwise a local session builds a fresh client aimed at the camera IP, while
     * remote, relay and combine take the service's reserved client. That client is then opened and
     * its RMC client initialised. A failed open skips the init and returns false.
     */
    public boolean createP2pSession(int sessionType, String cameraIp, String userToken, String registrationId, boolean doesSupportRelayP2p) {
        boolean isSuccess;
        mac = P2pUtils.getWifiMacAddressFromHardware();

        mP2pSessionType = sessionType;
        mCameraIp = cameraIp;
        mUserToken = userToken;
        mRegistrationId = registrationId;
        // Read before taking the lock; `destroyP2pSession` later uses this flag to decide whether
        // the client belongs to `P2pService` and must be left open.
        mIsExistInP2pList = SelectedP2pClients.doesClientExist(registrationId);
        mDoesSupportRelayP2p = doesSupportRelayP2p;

        mWl.lock();
        try {

        Log.d(TAG, "Create p2p session, mDoesSupportRelayP2p? " + mDoesSupportRelayP2p + ", mIsExistInP2pList? " + mIsExistInP2pList);

        if (mDoesSupportRelayP2p && mIsExistInP2pList) {
            mCurrP2pClients = P2pService.getP2pClient(mRegistrationId);
            if (mCurrP2pClients == null) {
                Log.d(TAG, "Create p2p session: mCurrP2pClients from p2p service is null");
            }
            isSuccess = (mCurrP2pClients != null) ? mCurrP2pClients.isValid() : false;

            Log.i(TAG, "Create p2p session, isSuccess? " + isSuccess);

        } else {
            Log.d(TAG, "Create p2p session, session_type? " + getP2pSessionTypeName(mP2pSessionType));

            // Use local p2p client to start creating p2p session
            if (mP2pSessionType == P2P_SESSION_TYPE_LOCAL) {
                mCurrP2pClients = P2pUtils.initP2pClient(P2P_SESSION_TYPE_LOCAL);
                mCurrP2pClients.setRegistrationId(mRegistrationId);
                mCurrP2pClients.setDestIp(mCameraIp);
            } else {
                mCurrP2pClients = P2pService.getReservedP2pClients();

                if (mCurrP2pClients != null) {
                    mCurrP2pClients.setRegistrationId(mRegistrationId);
                    // The reserved client's RMC channel is given the client's own socket
                    // descriptor, so the channel sends over the socket the reserved client already
                    // holds.
                    mCurrP2pClients.getRmcChannel().setSockFd(mCurrP2pClients.getSockFd());
                    // Relay gets P2P mode 2; remote and combine both get mode 1. Only the local
                    // path leaves the mode that `initP2pClient` set, which `isP2pLocalStreaming`
                    // checks for 0.
                    if (mP2pSessionType == P2P_SESSION_TYPE_RELAY) {
                        mCurrP2pClients.setP2pMode(2);
                    } else {
                        mCurrP2pClients.setP2pMode(1);
                    }
                }
            }

            isSuccess = P2pUtils.openP2pSession(mCurrP2pClients);
            Log.d(TAG, "Create p2p session, isSuccess? " + isSuccess);
            if (isSuccess) {
                // Runs only after the session opened, so a false result here means the open worked
                // but RMC setup did not.
                isSuccess = mCurrP2pClients.initRmcClient();
                Log.d(TAG, "Init p2p session, isSuccess? " + isSuccess);
            }
        }

        } finally {
            mWl.unlock();
        }
        return isSuccess;
    }

    /**
     * Looks only at the client that `P2pService` holds for this id, not at `mCurrP2pClients`, so
     * it can be true while no session is current here.
     */
    public boolean isP2pClientConnected(String registrationId) {
        boolean isP2pClientConnected = false;
        P2pClient p2pClient = P2pService.getP2pClient(registrationId);
        if (p2pClient != null && p2pClient.isValid()) {
            isP2pClientConnected = true;
        }
        return isP2pClientConnected;
    }

    public boolean isPreviewSucceeded(String registrationId) {
        boolean isPreviewConnected = false;
        P2pClient p2pClient = P2pService.getP2pClient(registrationId);
        if (p2pClient != null) {
            isPreviewConnected = p2pClient.isPreviewSuccess();
        }
        return isPreviewConnected;
    }

    /*
     * Pre condition: P2pClient needs to be created first before using this API.
     */
    public void setJpegOutput(String registrationId, ImageView imageView) {
        P2pClient p2pClient = P2pService.getP2pClient(registrationId);
        if (p2pClient != null) {
            p2pClient.setJpegOut(imageView);
        }
    }

    /**
     * Maps the current client's RMC channel type to a short label: 0 gives "PL", 1 gives "PR" and
     * 2 gives "PS". Any other type, or no current client, yields the empty string.
     */
    public String getCurrConnectionMode() {
        String channelModeStr = "";

        if (mCurrP2pClients != null) {
            switch (mCurrP2pClients.getRmcChannel().getRmcChannelType()) {
                case 0:
                    channelModeStr = "PL";
                    break;
                case 1:
                    channelModeStr = "PR";
                    break;
                case 2:
                    channelModeStr = "PS";
                    break;
                default:
                    break;
            }
        }

        return channelModeStr;
    }

    public boolean isP2pLocalStreaming() {
        boolean isInLocal = false;
        if (mCurrP2pClients != null && mCurrP2pClients.getP2pMode() == 0) {
            isInLocal = true;
        }
        return isInLocal;
    }

    /**
     * Takes the read lock so the value is not read while `createP2pSession` or the background
     * close holds the write lock.
     */
    public P2pClient getCurrP2pClients() {
        P2pClient currP2pClients = null;
        mRl.lock();
        try {
            currP2pClients = mCurrP2pClients;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mRl.unlock();
        }
        return currP2pClients;
    }

    /**
     * The client and the close decision are captured now, so a `createP2pSession` call that runs
     * before the background task starts cannot change which client gets closed. `shouldClose` is
     * false only in the reuse path, where `P2pService` owns the client and keeps it alive.
     */
    public void destroyP2pSession() {
        final P2pClient p2pClient = mCurrP2pClients;
        final boolean shouldClose = !mDoesSupportRelayP2p || !mIsExistInP2pList;
	    AsyncPackage.doInBackground(new Runnable() {
            @Override
            public void run() {
                mWl.lock();
                try {
                    if (p2pClient != null) {
                        // Should keep session alive if P2pClient already exists in P2pService
                        if (shouldClose) {
                            P2pUtils.closeP2pSession(p2pClient);
                            p2pClient.destroy();
                            // Clears the field only if it still points at the closed client, so a
                            // newer session created in the meantime survives.
                            if (mCurrP2pClients == p2pClient) {
                                mCurrP2pClients = null;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mWl.unlock();
                }
            }
        });
    }

    /**
     * Returns false when there is no current client. With relay support it switches to full mode,
     * RMC mode 3, and returns that switch's result; without relay support it returns true and
     * changes nothing.
     */
    public boolean initP2pSession(boolean shouldSendViaStun) {
        boolean isSuccess = false;
        Log.d(TAG, "Init p2p session, type: " + getP2pSessionTypeName(mP2pSessionType) + ", supportP2pRelay? "
                + mDoesSupportRelayP2p + ", shouldSendViaStun? " + shouldSendViaStun);
        mRl.lock();
        try {
            if (mCurrP2pClients != null) {
                if (mDoesSupportRelayP2p) {
                    isSuccess = switchToFullMode(shouldSendViaStun);
                } else {
                    isSuccess = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mRl.unlock();
        }
        return isSuccess;
    }

    /**
     * Removing the key makes `getLastP2pTry` return -1, which lets `shouldTryP2pViaMobile` return
     * true at once.
     */
    public void updateLastP2pTry(boolean shouldClearValue) {
        if (shouldClearValue) {
            settings.remove("long_last_p2p_try");
        } else {
            settings.putLong("long_last_p2p_try", System.currentTimeMillis());
        }
    }

    public long getLastP2pTry() {
        return settings.getLong("long_last_p2p_try" , -1);
    }

    // Does P2p feature need to be disabled or not (12 hours)?
    public boolean shouldTryP2pViaMobile() {
        boolean shouldTry = false;

        long lastP2pTry = getLastP2pTry();
        long currentTime = System.currentTimeMillis();

        if (lastP2pTry == -1 || currentTime - lastP2pTry > P2P_RETRY_TIMEOUT) {
            shouldTry = true;
        }

        return shouldTry;
    }

    public void updateP2pWaitingStartTime() {
        settings.putLong("long_p2p_waiting_start_time", System.currentTimeMillis());
    }

    /**
     * False until `updateP2pWaitingStartTime` has stored a start time. A start 12 s ago gives
     * 12,000 > 10,000, so this returns true; at exactly 10,000 ms it still returns false because
     * the test is strict.
     */
    public boolean isP2pWaitingTimeout() {
        boolean isTimeout = false;

        long curTime = System.currentTimeMillis();
        long startTime = settings.getLong("long_p2p_waiting_start_time", -1);
        if (startTime != -1 && (curTime - startTime) > MAX_P2P_WAITING_TIME) {
            isTimeout = true;
        }

        return isTimeout;
    }

    // Disabled by default
    public boolean isP2pPlayByTimestampEnabled() {
        return settings.getBoolean("debug_enabled_p2p_play_by_timestamp", false);
    }

    public boolean isP2pFrameFilteringEnabled() {
        return settings.getBoolean("debug_enabled_p2p_corrupted_frame_filtering", true);
    }

    public boolean isRtmpStreamingEnabled() {
        boolean isEnabled;
        // The literal never equals "vtech", so the else branch runs and the setting defaults to
        // true.
        if ("hubblenew".equalsIgnoreCase("vtech")) {
            isEnabled = settings.getBoolean("debug_enabled_rtmp_streaming", false);
        } else {
            isEnabled = settings.getBoolean("debug_enabled_rtmp_streaming", true);
        }
        return isEnabled;
    }

    /**
     * Now rtsp is enabled by default for all the apps.
     */
    public boolean isRtspStreamingEnabled() {
        return true;
    }

    public void switchToPreviewModeAsync() {
        switchToModeAsync(0, false);
    }

    public boolean switchToPreviewMode(boolean shouldSendViaStun) {
        return switchToMode(0, shouldSendViaStun);
    }

    public boolean switchToFullMode(boolean shouldSendViaStun) {        
        return switchToMode(3, shouldSendViaStun);
    }

    /**
     * Acts on whatever `mCurrP2pClients` holds at call time, without taking `mRl`;
     * `initP2pSession` reaches this path through `switchToFullMode` while already holding the read
     * lock.
     */
    public boolean switchToMode(int rmcChannelMode, boolean shouldSendViaStun) {
        return P2pUtils.switchToMode(mCurrP2pClients, rmcChannelMode, shouldSendViaStun);
    }

    /**
     * Runs the switch on a background task, so the caller gets no result; the async preview switch
     * uses mode 0 with `shouldSendViaStun` false.
     */
    public void switchToModeAsync(final int rmcChannelMode, final boolean shouldSendViaStun) {
	    AsyncPackage.doInBackground(new Runnable() {
            @Override
            public void run() {
            	switchToMode(rmcChannelMode, shouldSendViaStun);
            }
        });
    }

    /**
     * Goes over every client that `P2pService` holds, not just the current one, skipping nulls and
     * clients whose P2P version lacks keep-alive support; each switch is queued asynchronously.
     */
    public void switchAllToModeAsync(final int rmcChannelMode, final boolean shouldSendViaStun) {
        Log.d(TAG, "Switch all p2p sessions to mode: " + RmcChannel.getRmcChannelModeName(rmcChannelMode));

        // Only switch modes for the p2p sessions with keep alive feature
        List<P2pClient> p2pClients = P2pService.getP2pClients();
        for (P2pClient p2pClient : p2pClients) {
            if (p2pClient != null && P2pUtils.doesSupportKeepAlive(p2pClient.getP2pVer())) {
                P2pUtils.switchToModeAsync(p2pClient, rmcChannelMode, shouldSendViaStun);
            }
        }
    }

    public void clearPreviewBitmaps() {
        mPreviewBitmaps.clear();
    }

    // Note: use registration id as key
    public Bitmap getPreviewBitmap(String registrationId) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(registrationId)) {
            bitmap = mPreviewBitmaps.get(registrationId);
        }

        return bitmap;
    }

    public void updatePreviewBitmap(String registrationId, Bitmap bitmap) {
        if (!TextUtils.isEmpty(registrationId)) {
            mPreviewBitmaps.put(registrationId, bitmap);
        }
    }

    public void clearPreviewViewHolders() {
        mPreviewHolders.clear();
    }

    public void addPreviewHolder(String registrationId, CameraListViewHolder cameraListViewHolder) {
        if (!TextUtils.isEmpty(registrationId)) {
            mPreviewHolders.put(registrationId, cameraListViewHolder);
        }
    }

    /**
     * Null or empty ids are ignored; removing an id that is absent does nothing.
     */
    public void removePreviewHolder(String registrationId) {
        if (!TextUtils.isEmpty(registrationId) && (mPreviewHolders.containsKey(registrationId))){
            mPreviewHolders.remove(registrationId);
        }
    }

    /**
     * Does nothing when no holder is registered for the id or the holder has no image view. The
     * bitmap is set through `View.post`, so the redraw runs on the view's UI thread and this
     * method may be called from a stream thread.
     */
    public void updatePreviewHolder(String registrationId, final Bitmap bitmap) {
        if (!TextUtils.isEmpty(registrationId)) {
            final CameraListViewHolder cameraListViewHolder = mPreviewHolders.get(registrationId);

            if (cameraListViewHolder != null && cameraListViewHolder.camImage != null) {
                cameraListViewHolder.camImage.post(new Runnable() {
                    public void run() {
                        cameraListViewHolder.camImage.setImageBitmap(bitmap);
                    }
                });
            }
        }
    }

    /**
     * Follows the same lookup and posting steps as `updatePreviewHolder`, but pushes a device
     * status code to the row's status view.
     */
    public void updatePreviewStatus(String registrationId, final int status) {
        if (!TextUtils.isEmpty(registrationId)) {
            final CameraListViewHolder cameraListViewHolder = mPreviewHolders.get(registrationId);

            if (cameraListViewHolder != null && cameraListViewHolder.cameraStatus != null) {
                cameraListViewHolder.cameraStatus.post(new Runnable() {
                    public void run() {
                        cameraListViewHolder.cameraStatus.setDeviceStatus(status);
                    }
                });
            }
        }
    }

    /**
     * Only arms the timer when background keep-alive is off. Any earlier timer is cancelled first,
     * so at most one stop is pending and each call restarts the three-minute countdown.
     */
    public void startP2pTimer() {
        if (!isP2pBackgroundKeepAliveEnabled()) {
            Log.d(TAG, "Start p2p timer");
            if (mP2pTimer != null) {
                mP2pTimer.cancel();
            }
            mP2pTimer = new Timer();
            mP2pTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.d(TAG, "Stop p2p service to avoid data consumption");
                    Intent serviceIntent =  new Intent(HubbleApplication.AppContext, P2pService.class);
                    HubbleApplication.AppContext.stopService(serviceIntent);
                }
            }, P2P_TIMER_DURATION);
        }
    }

    /**
     * Cancels the pending stop but keeps the reference; `startP2pTimer` always builds a new
     * `Timer`, so the cancelled one is never reused.
     */
    public void stopP2pTimer() {
        if (mP2pTimer != null) {
            Log.d(TAG, "Stop p2p timer");
            mP2pTimer.cancel();
        }
    }

    /**
     * Gives a log label for a session type; values outside 0 to 3 give "unknown".
     */
    public static String getP2pSessionTypeName(int viewMode) {
        String result;
        switch (viewMode) {
            case P2P_SESSION_TYPE_LOCAL:
                result = "p2p local";
                break;

            case P2P_SESSION_TYPE_REMOTE:
                result = "p2p remote";
                break;

            case P2P_SESSION_TYPE_RELAY:
                result = "p2p relay";
                break;

            case P2P_SESSION_TYPE_COMBINE:
            result = "p2p combine";
            break;

            default:
                result = "unknown";
                break;
        }

        return result;
    }
}

/*
 * Manages one peer-to-peer session with a camera by pairing a StunClient, which opens the UDP
 * socket and learns local and public addresses, with an RmcChannel, which carries commands,
 * talkback audio and JPEG frames over that socket. Callers set addressing, keys and mode, then
 * call initStunClient, check isStunClientValid, and only then call initRmcClient, because the
 * socket descriptor is handed to the channel during STUN init. The channel reports back through
 * the listener callbacks, which update the success flags and client state and notify the Android
 * Handler, the event handler and the talkback handler. When a remote session drops without
 * becoming valid and relay info exists, the client tears everything down and retries once as a
 * relay session.
 */
package com.calrizo.jstun_android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.jalbebex.devcomm.impl.hubble.IP2pCommunicationHandler;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.framework.service.p2p.P2pDevice;
import com.jalbebex.framework.service.p2p.P2pEventHandler;
import com.jalbebex.framework.service.p2p.P2pFlowAttributes;
import com.jalbebex.framework.service.p2p.P2pManager;
import com.jalbebex.framework.service.p2p.P2pService;
import com.jalbebex.framework.service.p2p.P2pTalkbackHandler;
import com.jalbebex.framework.service.p2p.P2pUtils;
import com.jalbebex.framework.service.p2p.Utils;

import java.util.Locale;

public class P2pClient implements IRmcChannelListener, IP2pCommunicationHandler {

    public static final int MAX_RETRY_P2P_SESSION = 2;
    private static final String TAG = "P2pClient";
    /**
     * Gates only the invalid-JPEG log in onRmcJpegUpdated; being static and non-final, it is
     * shared by every instance.
     */
    private static boolean DEBUG = false;
    /**
     * setP2pMode maps LOCAL, REMOTE and RELAY to channel types 0, 1 and 2; COMBINE, UNKNOWN and
     * any other value map to type 1.
     */
    public static final int P2P_MODE_LOCAL = 0;
    public static final int P2P_MODE_REMOTE = 1;
    public static final int P2P_MODE_RELAY = 2;
    public static final int P2P_MODE_COMBINE = 3;
    public static final int P2P_MODE_UNKNOWN = -1;

    public static final int P2P_CLIENT_RMC_STATUS_DISCONNECTED = 0;
    public static final int P2P_CLIENT_RMC_STATUS_CONNECTED = 1;
    public static final int P2P_CLIENT_RMC_STATUS_OFFLINE = 2;

    public static final int DEVICE_STATUS_OFFLINE = 0;
    public static final int DEVICE_STATUS_ONLINE = 1;

    public static final int P2P_CLIENT_TYPE_LIVE_STREAMING = 1;
    public static final int P2P_CLIENT_TYPE_SDCARD_STREAMING = 2;

    // P2P client state
    public static final int P2P_CLIENT_STATE_INITIAL = 0;
    /**
     * In this class the state moves to CREATE_SOCKET in initStunClient, to CONNECTING in
     * retryCombineSession, to CONNECTED on a live-streaming connect, and back to INITIAL on
     * destroy or disconnect.
     */
    public static final int P2P_CLIENT_STATE_CREATE_SOCKET = 1;
    public static final int P2P_CLIENT_STATE_EXCHANGE_INFO = 2;
    public static final int P2P_CLIENT_STATE_CONNECTING = 3;
    public static final int P2P_CLIENT_STATE_CONNECTED = 4;

    private int mP2pVer = 2;
    /**
     * Created in the constructor with this client as its listener; most delegating getters and
     * setters use it without a null check, while isValid, getRmcChannelPtr and the shouldTry
     * methods check for null.
     */
    private RmcChannel rmcChannel;
    private int mDeviceStatus = DEVICE_STATUS_OFFLINE;
    private int mP2pMode = P2P_MODE_UNKNOWN;
    private int mUpnp = 0;
    private int mMobileNatType = -1;
    /**
     * Set together with the camera MAC by setRegistrationId, and sent as the Message obj and the
     * event-handler argument in every notification.
     */
    private String mRegistrationId = "";
    private String mCameraLocalIp = "";
    private boolean mShouldStop = false;
    /**
     * Maintained by callers; increaseP2pTries adds one and no bound is applied in this class.
     */
    private int mP2pTries = 0;
    /**
     * Both success flags are cleared by initRmcClient and destroy; preview success is set from
     * decoded JPEG frames and P2P success from onRmcChannelConnected.
     */
    private boolean mIsPreviewSuccess = false;
    private boolean mIsP2pSuccess = false;
    private StunClient stunClient;
    private ImageView mJpegOut = null;
    private int mClientType = P2P_CLIENT_TYPE_LIVE_STREAMING;

    private String mStreamName = null;
    private P2pEventHandler mEventHandler;
    private P2pTalkbackHandler mP2pTalkbackHandler = null;

    /**
     * Receives a Message with what 1 and the registration id as obj after a live-streaming
     * connect, and what 0 on failure or disconnect; every send is skipped when it is null.
     */
    private Handler mHandler;

    /**
     * Read only by shouldTrackNoPsInfoEvent to spot a response that promised PS info the channel
     * never got.
     */
    private boolean mHasPsInfoInResponse = false;

    // PR failed flag, PS failed flag
    private boolean mPrFailed;
    /**
     * Both flags change only while P2pUtils.p2pOptimizationEnabled() is true; destroy does not
     * reset them, so they carry over to later sessions on this client until a successful connect
     * clears them.
     */
    private boolean mPsFailed;

    private int mP2pClientState = P2P_CLIENT_STATE_INITIAL;
    /**
     * Reset at the start of each live-streaming connect callback.
     */
    private P2pFlowAttributes mFlowAttributes = new P2pFlowAttributes();

    /**
     * P2P Initialization process duration
     */
    private long mInitStartTime = -1;
    /**
     * Stays -1 until the first connect; it measures from just before rmcChannel.start() to
     * onRmcChannelConnected.
     */
    private long mInitDuration = -1;

    /**
     * The handler may be null; every use checks for null first.
     */
    public P2pClient(Handler handler) {
        this.mHandler = handler;
        stunClient = new StunClient();
        rmcChannel = new RmcChannel(this);
    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    public void setP2pEventHandler(P2pEventHandler eventHandler) {
        this.mEventHandler = eventHandler;
    }

    public void setP2pTalkbackHandler(P2pTalkbackHandler talkbackHandler) {
        this.mP2pTalkbackHandler = talkbackHandler;
    }

    /**
     * Reads the channel type already set through setP2pMode or setRmcChannelType, so that must
     * come first; type 1 or any value other than 0 and 2 gives remote STUN mode. The socket is
     * passed to the channel only after init has created it.
     */
    public void initStunClient() {
        setP2pClientState(P2P_CLIENT_STATE_CREATE_SOCKET);
        // Local (0) and relay (2) channel types use local stun mode
        if (rmcChannel.getRmcChannelType() == 0
                || rmcChannel.getRmcChannelType() == 2) {
            stunClient.setP2pMode(P2P_MODE_LOCAL);
        } else {
            stunClient.setP2pMode(P2P_MODE_REMOTE);
        }
        stunClient.init();
        rmcChannel.setSockFd(stunClient.get_sock());
    }

    /**
     * Uses the given STUN mode directly and ignores the channel type.
     */
    public void initStunClient(int p2pMode) {
        setP2pClientState(P2P_CLIENT_STATE_CREATE_SOCKET);
        stunClient.setP2pMode(p2pMode);
        stunClient.init();
        rmcChannel.setSockFd(stunClient.get_sock());
    }

    /**
     * Relay mode only needs an open socket; otherwise either a local port in 1..65534 or a public
     * IP with a port in 1..65534 is enough. Example: local port 0 and public port 65535 fail both
     * tests and return false. The relay test keys off mP2pMode, not the channel type.
     */
    public boolean isStunClientValid() {
        if (stunClient == null) {
            return false;
        }

        if (getP2pMode() == P2P_MODE_RELAY) {
            return stunClient.get_sock() > 0;
        }

        boolean localNetValid = stunClient.getLocal_port() > 0
                && stunClient.getLocal_port() < 65535;

        boolean remoteNetValid = !TextUtils.isEmpty(stunClient.getPublic_ip())
                && stunClient.getPublic_port() > 0
                && stunClient.getPublic_port() < 65535;

        return localNetValid || remoteNetValid;
    }

    /**
     * Resets the success flags, sets the channel and session modes, then picks a path: with direct
     * info it starts on the current channel type; without it, a non-local type with relay info is
     * switched to type 2. With no usable path it returns false and start() is never called.
     */
    public boolean initRmcClient() {
        Log.i(TAG, "Initializing rmc client...client type: " + mClientType);

        mIsPreviewSuccess = false;
        mIsP2pSuccess = false;

        if (Utils.supportPreviewMode()) {
            rmcChannel.setChannelMode(0);
        } else {
            rmcChannel
                    .setChannelMode(4);
        }
        rmcChannel.setRmcSessionType(0);

        boolean isSuccess = false;
        if (shouldTryDirectSession()) {
            isSuccess = rmcChannel.startInit();
        } else if (rmcChannel.getRmcChannelType() != 0) {
            if (rmcChannel.hasP2pRelayInfo()) {
                rmcChannel
                        .setRmcChannelType(2);
                isSuccess = rmcChannel.startInit();
            } else {
                Log.d(TAG,
                        "Doesn't have P2P server info, can't switch to relay");
            }
        } else {
            Log.d(TAG, "Can't try local session");
        }

        if (isSuccess) {
            try {
                // The IllegalStateException is caught so a filtering setup problem does not stop
                // the channel from starting.
                if (mClientType == P2pClient.P2P_CLIENT_TYPE_LIVE_STREAMING) {
                    // Frame filtering as configured in the P2P manager
                    rmcChannel.setFrameFilteringEnabled(P2pManager.getInstance()
                            .isP2pFrameFilteringEnabled());
                } else {
                    // Disable frame filtering
                    rmcChannel
                            .setFrameFilteringEnabled(false);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            // Stamped right before start so mInitDuration covers only the connect phase.
            mInitStartTime = System.currentTimeMillis();
            isSuccess = rmcChannel.start();
        }

        Log.i(TAG, "Initializing rmc client...DONE, isSuccess? " + isSuccess);
        return isSuccess;
    }

    /**
     * The state is set to INITIAL first, then the STUN socket and the channel are released;
     * mP2pTries and the PR/PS failure flags are left untouched.
     */
    public void destroy() {
        Log.d(TAG, "Destroy stun client");
        setP2pClientState(P2P_CLIENT_STATE_INITIAL);
        destroyStunClient();
        Log.d(TAG, "Destroy stun client DONE");
        Log.d(TAG, "Destroy rmc client");
        destroyRmcClient();

        // Reset flags
        mIsPreviewSuccess = false;
        mIsP2pSuccess = false;
    }

    public void destroyStunClient() {
        if (stunClient != null) {
            stunClient.destroy();
        }
    }

    /**
     * Stop and destroy run only when the channel finished init, and stop always comes before
     * destroy.
     */
    public void destroyRmcClient() {
        if (rmcChannel != null && rmcChannel.isInitDone()) {
            rmcChannel.stop();
            rmcChannel.destroy();
        }
    }

    public P2pFlowAttributes getFlowAttributes() {
        return mFlowAttributes;
    }

    public int getP2pClientState() {
        return mP2pClientState;
    }

    /**
     * Notifies only on a real change; setting the current state again does nothing.
     */
    public void setP2pClientState(int mP2pClientState) {
        if (this.mP2pClientState != mP2pClientState) {
            this.mP2pClientState = mP2pClientState;
            notifyP2pStateChanged();
        }
    }

    private void notifyP2pStateChanged() {
    }

    public int getClientType() {
        return mClientType;
    }

    public void setClientType(int type) {
        this.mClientType = type;
    }

    public int getP2pMode() {
        return mP2pMode;
    }

    /**
     * Also writes the channel type, so call it before initStunClient, which reads that type to
     * choose the STUN mode.
     */
    public void setP2pMode(int mP2pMode) {
        this.mP2pMode = mP2pMode;
        switch (mP2pMode) {
            case P2P_MODE_LOCAL:
                setRmcChannelType(0);
                break;
            case P2P_MODE_REMOTE:
                setRmcChannelType(1);
                break;
            case P2P_MODE_RELAY:
                setRmcChannelType(2);
                break;
            default:
                setRmcChannelType(1);
                break;
        }
    }

    public boolean isP2pSuccess() {
        return mIsP2pSuccess;
    }

    public boolean isPreviewSuccess() {
        return mIsPreviewSuccess;
    }

    public void setPreviewSuccess(boolean previewSuccess) {
        mIsPreviewSuccess = previewSuccess;
    }

    public boolean hasPsInfoInResponse() {
        return mHasPsInfoInResponse;
    }

    public void setHasPsInfoInResponse(boolean hasPsInfoInResponse) {
        this.mHasPsInfoInResponse = hasPsInfoInResponse;
    }

    public int getP2pVersion() {
        return mP2pVer;
    }

    public void setP2pVersion(int mP2pVer) {
        this.mP2pVer = mP2pVer;
    }

    public int getDeviceStatus() {
        return mDeviceStatus;
    }

    public void setDeviceStatus(int mP2pDeviceStatus) {
        this.mDeviceStatus = mP2pDeviceStatus;
    }

    public StunClient getStunClient() {
        return stunClient;
    }

    public void setStunClient(StunClient stunClient) {
        this.stunClient = stunClient;
    }

    public RmcChannel getRmcChannel() {
        return rmcChannel;
    }

    public void setRmcChannel(RmcChannel rmcChannel) {
        this.rmcChannel = rmcChannel;
    }

    public String getDestIp() {
        return rmcChannel.getDestIp();
    }

    public void setDestIp(String destIp) {
        rmcChannel.setDestIp(destIp);
    }

    public int getDestPort() {
        return rmcChannel.getDestPort();
    }

    public void setServerIp(String serverIp) {
        rmcChannel.setServerIp(serverIp);
    }

    public String getServerIp() {
        return rmcChannel.getServerIp();
    }

    public void setServerPort(int serverPort) {
        rmcChannel.setServerPort(serverPort);
    }

    public int getServerPort() {
        return rmcChannel.getServerPort();
    }

    public void setDestPort(int destPort) {
        rmcChannel.setDestPort(destPort);
    }

    public String getRandomNumber() {
        return rmcChannel.getRandomNumber();
    }

    public void setRandomNumber(String randomNumber) {
        rmcChannel.setRandomNumber(randomNumber);
    }

    public String getEncKey() {
        return rmcChannel.getAesKey();
    }

    public void setEncKey(String encKey) {
        rmcChannel.setAesKey(encKey);
    }

    public String getMac() {
        return rmcChannel.getCameraMac();
    }

    public void setCameraMac(String mac) {
        rmcChannel.setCameraMac(mac);
    }

    public int getUpnp() {
        return mUpnp;
    }

    public void setUpnp(int upnp) {
        this.mUpnp = upnp;
    }

    public void setRmcChannelType(int channelType) {
        rmcChannel.setRmcChannelType(channelType);
    }

    public int getSockFd() {
        return stunClient.get_sock();
    }

    public int getMobileNatType() {
        return mMobileNatType;
    }

    public void setMobileNatType(int mobileNatType) {
        this.mMobileNatType = mobileNatType;
    }

    public String getRegistrationId() {
        return mRegistrationId;
    }

    public ImageView getJpegOut() {
        return mJpegOut;
    }

    public void setJpegOut(ImageView imageView) {
        this.mJpegOut = imageView;
    }

    /**
     * The MAC is taken from characters 6 to 17 of the id, which is 12 characters. An id shorter
     * than 18 characters, or a null id, makes getMacFromRegId return null, and that null is passed
     * to setCameraMac.
     */
    public void setRegistrationId(String regId) {
        this.mRegistrationId = regId;
        setCameraMac(getMacFromRegId(regId));
    }

    public String getCameraLocalIp() {
        return mCameraLocalIp;
    }

    public void setCameraLocalIp(String cameraLocalIp) {
        this.mCameraLocalIp = cameraLocalIp;
    }

    /**
     * Returns 0 when there is no channel instead of throwing.
     */
    public long getRmcChannelPtr() {
        if (rmcChannel != null) {
            return rmcChannel.getRmcChannelInfoPtr();
        } else {
            return 0;
        }
    }

    public boolean isShouldStop() {
        return mShouldStop;
    }

    public void setShouldStop(boolean mShouldStop) {
        this.mShouldStop = mShouldStop;
    }

    public int getP2pTries() {
        return mP2pTries;
    }

    public void setP2pTries(int mP2pTries) {
        this.mP2pTries = mP2pTries;
    }

    public void increaseP2pTries() {
        this.mP2pTries++;
    }

    /**
     * Depends only on the device status, not on retries or stop requests.
     */
    public boolean shouldTryP2p() {
        return mDeviceStatus == DEVICE_STATUS_ONLINE;
    }

    public String getStreamName() {
        return mStreamName;
    }

    public void setStreamName(String streamName) {
        this.mStreamName = streamName;
    }

    /**
     * Asks the channel only when a destination or server address has a non-empty IP and a positive
     * port; with neither it returns false even if the channel is up.
     */
    public boolean isConnected() {
        boolean isValidInfo = (!TextUtils.isEmpty(getDestIp()) && getDestPort() > 0)
                || (!TextUtils.isEmpty(getServerIp()) && getServerPort() > 0);

        if (isValidInfo) {
            return rmcChannel.isConnected();
        } else {
            return false;
        }
    }

    public boolean isValid() {
        if (rmcChannel != null) {
            return rmcChannel.isValid();
        }
        return false;
    }

    @Override
    public String sendCommand(String command) {
        return rmcChannel.sendCommand(command);
    }

    /** Talkback audio to the camera over the session. */
    @Override
    public void sendTalkbackData(byte[] data, int offset, int length) {
        rmcChannel.sendTalkbackData(data, offset, length);
    }

    public void setRmcChannelMode(int channelMode) {
        rmcChannel.setChannelMode(channelMode);
    }

    public boolean shouldTryDirectSession() {
        return rmcChannel != null && rmcChannel.hasP2pDirectInfo();
    }

    public boolean shouldTryPsSession() {
        return rmcChannel != null && rmcChannel.hasP2pRelayInfo();
    }

    /**
     * True only for a remote (type 1) channel that has relay info but never became valid. Since
     * retryCombineSession switches the type to 2, a second disconnect does not match, so each
     * chain retries once.
     */
    private boolean shouldRetryCombineSession() {
        return rmcChannel != null
                && rmcChannel.getRmcChannelType() == 1
                && rmcChannel.hasP2pRelayInfo() && !rmcChannel.isValid();
    }

    /**
     * Runs on the thread that delivered the disconnect callback and blocks for up to about 13
     * seconds. After a full teardown it switches to relay, retries STUN init until the socket is
     * valid, then starts the channel; failures are reported through the Handler for live streaming
     * and through the event handler otherwise.
     */
    private void retryCombineSession() {
        Log.d(TAG, "Retry p2p combine session");
        destroy();

        rmcChannel.setRmcChannelType(2);
        setP2pClientState(P2P_CLIENT_STATE_CREATE_SOCKET);

        long retryDuration = 10 * 1000;
        long currentTime = System.currentTimeMillis();
        long endTime = currentTime + retryDuration;
        boolean isSuccess = false;
        // With a 10-second window and a 3-second sleep, attempts start at roughly 0, 3, 6 and 9
        // seconds, so about four tries if each init is quick.
        while (System.currentTimeMillis() < endTime) {
            // With channel type 2 this picks local STUN mode, as initStunClient does for relay.
            initStunClient();
            isSuccess = isStunClientValid();
            Log.d(TAG, "Retry combine session, init stun client success? "
                    + isSuccess);

            if (isSuccess) {
                break;
            }
            destroyStunClient();

            try {
                // An interrupt is swallowed and the loop keeps retrying until the window ends.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
            }
        }

        if (isSuccess) {
            setP2pClientState(P2P_CLIENT_STATE_CONNECTING);
            // Channel type is now 2, so without direct info initRmcClient takes the relay branch.
            if (initRmcClient() == false) {
                Log.d(TAG, "Init RMC client failed, close P2P session");
                if (mClientType == P2pClient.P2P_CLIENT_TYPE_LIVE_STREAMING) {
                    if (mHandler != null) {
                        mHandler.sendMessage(Message.obtain(mHandler,
                                0, mRegistrationId));
                    }
                } else {
                    if (mEventHandler != null) {
                        mEventHandler.onP2pSessionOpenFailed(mRegistrationId);
                    }
                }
            }
        } else {
            Log.i(TAG, "retryP2pRelayClient failed, cannot init stun client");
            if (mClientType == P2pClient.P2P_CLIENT_TYPE_LIVE_STREAMING) {
                if (mHandler != null) {
                    mHandler.sendMessage(Message.obtain(mHandler,
                            0, mRegistrationId));
                }
            } else {
                if (mEventHandler != null) {
                    mEventHandler.onP2pSessionOpenFailed(mRegistrationId);
                }
            }
        }
    }

    /**
     * Dereferences both rmcChannel and stunClient without null checks and calls isConnected, which
     * queries the channel.
     */
    @Override
    public String toString() {
        return String.format(
                Locale.US,
                "P2pClient: registrationId %s, camera_ip %s, camera_port %d, public_ip %s, public_port %d, local_ip %s, local_port %d, upnp %d, streamName %s, nat_type %d, isValid %s, isConnected %s",
                mRegistrationId, rmcChannel.getDestIp(),
                rmcChannel.getDestPort(), stunClient.getPublic_ip(),
                stunClient.getPublic_port(), stunClient.getLocal_ip(),
                stunClient.getLocal_port(), mUpnp, mStreamName,
                mMobileNatType, (isValid() ? "true" : "false"),
                (isConnected() ? "true" : "false"));
    }

    public long getInitDuration() {
        return mInitDuration;
    }

    /**
     * Live streaming clears the failure flags, enters CONNECTED, restores the global channel mode
     * when preview mode is supported, and notifies the Handler with what 1, the event handler and
     * analytics. Other client types only switch the channel to mode 3 and notify the event
     * handler, so the state stays unchanged.
     */
    @Override
    public void onRmcChannelConnected() {
        Log.d(TAG, "onRmcChannelConnected, regId: " + mRegistrationId);
        mIsP2pSuccess = true;
        mInitDuration = System.currentTimeMillis() - mInitStartTime;
        if (mClientType == P2pClient.P2P_CLIENT_TYPE_LIVE_STREAMING) {
            // Reset flow attributes
            mFlowAttributes.reset();
            processP2pOptimizationFlow(true);
            setP2pClientState(P2P_CLIENT_STATE_CONNECTED);

            if (Utils.supportPreviewMode()) {
                int prevMode = P2pManager.getInstance().getGlobalRmcChannelMode();
                P2pUtils.switchToModeAsync(this, prevMode);
            }

            if (mHandler != null) {
                mHandler.sendMessage(Message.obtain(mHandler,
                        1, mRegistrationId));
            }

            if (mEventHandler != null) {
                mEventHandler.onP2pSessionOpenSucceeded(mRegistrationId);
            }

            trackingP2pEvent(true, P2pUtils.getP2pInitTime(mInitDuration));

        } else {
            P2pUtils.switchToModeAsync(this,
                    3);
            if (mEventHandler != null) {
                mEventHandler.onP2pSessionOpenSucceeded(mRegistrationId);
            }
        }
    }

    /**
     * For live streaming the failed channel type is recorded, the state returns to INITIAL, and a
     * session that never connected is reported as a receive-data timeout. Then either the relay
     * retry runs or the Handler gets what 0 and the event and talkback handlers get a timeout.
     * Other client types skip the flags, state and tracking.
     */
    @Override
    public void onRmcChannelDisconnected() {
        Log.d(TAG, "onRmcChannelDisconnected, regId: " + mRegistrationId);
        if (mClientType == P2pClient.P2P_CLIENT_TYPE_LIVE_STREAMING) {
            processP2pOptimizationFlow(false);
            setP2pClientState(P2P_CLIENT_STATE_INITIAL);
            if (!isP2pSuccess()) {
                trackingP2pEvent(false, "Receive data timeout");
            }

            if (shouldTrackNoPsInfoEvent()) {
                trackingNoPsInfoEvent();
            }

            if (shouldRetryCombineSession()) {
                retryCombineSession();
            } else {
                if (mHandler != null) {
                    mHandler.sendMessage(Message.obtain(mHandler,
                            0, mRegistrationId));
                }

                if (mEventHandler != null) {
                    mEventHandler.onP2pSessionTimeout(mRegistrationId);
                }

                if (mP2pTalkbackHandler != null) {
                    mP2pTalkbackHandler.onTimeout(mRegistrationId);
                }
            }

        } else {
            if (shouldRetryCombineSession()) {
                retryCombineSession();
            } else {
                if (mEventHandler != null) {
                    mEventHandler.onP2pSessionTimeout(mRegistrationId);
                }
            }
        }
    }

    @Override
    public void onRmcChannelHandshakeFailed() {
    }

    /**
     * Any exception, such as a short or null id, is logged and yields null.
     */
    private String getMacFromRegId(String registrationId) {
        try {
            return registrationId.substring(6, 18);
        } catch (Exception e) {
            Log.e("mbp", Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * Does nothing unless optimization is enabled. Success clears both flags; a failure on type 1
     * sets PR and a failure on type 2 sets PS, while a failure on type 0 changes neither.
     */
    private void processP2pOptimizationFlow(boolean isP2pSuccess) {
        if (P2pUtils.p2pOptimizationEnabled()) {
            Log.d(TAG, "processP2pOptimizationFlow success? " + isP2pSuccess
                    + ", RMC channel mode? "
                    + rmcChannel.getRmcConnectionTypeAnalytic()
                    + ", PR failed? " + mPrFailed + ", PS failed? " + mPsFailed);
            if (isP2pSuccess) {
                // Clear flags
                Log.d(TAG, "Clear PR failed - PS failed flags");
                mPrFailed = false;
                mPsFailed = false;
            } else if (rmcChannel.getRmcChannelType() == 1) {
                Log.d(TAG, "P2P remote failed, set PR failed flag");
                mPrFailed = true;
            } else if (rmcChannel.getRmcChannelType() == 2) {
                Log.d(TAG, "P2P server failed, set PS failed flag");
                mPsFailed = true;
            }

            Log.d(TAG, "processP2pOptimizationFlow, PRfailed? " + mPrFailed
                    + ", PS failed? " + mPsFailed);
        }
    }

    /**
     * Frames of 200 bytes or less, or any frame when mHandler is null, are ignored. A frame that
     * decodes marks preview success unless the channel is in mode 3, and undecodable frames are
     * only logged when DEBUG is on.
     */
    @Override
    public void onRmcJpegUpdated(final byte[] data, final int len) {
        if (mHandler != null && len > 200) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, len);
            if (bitmap != null) {
                if (rmcChannel.getChannelMode() != 3) {
                    mIsPreviewSuccess = true;
                }
            } else {
                if (DEBUG) {
                    Log.d(TAG, "Invalid jpeg bitmap, camera: " + mRegistrationId);
                }
            }
        }
    }

    /**
     * Talkback data is dropped when no talkback handler is set.
     */
    @Override
    public void onRmcTalkbackDataReceived(byte[] data, int len) {
        if (mP2pTalkbackHandler != null) {
            mP2pTalkbackHandler.onP2pTalkbackReceived(data, len);
        }
    }

    /**
     * Does nothing when no device is registered under the current id. Otherwise it gathers the
     * event action, the app version and a "data" or "wifi" label, and joins model, firmware, app
     * version and network type with slashes.
     */
    public void trackingP2pEvent(boolean isConnected, String p2pInitTime) {
        P2pDevice p2pDevice = P2pService.getP2pDevice(mRegistrationId);

        if (p2pDevice != null) {

            String p2p_event = P2pUtils.getP2pStreamingEventAction(this, false,
                    isConnected);
            String p2pVersion = P2pUtils.getAppVersion(BaseContext.getBaseContext());
            String connectionType = P2pUtils.isMobileDataConnected() ? "data"
                    : "wifi";

            StringBuilder sb = new StringBuilder();
            sb.append(p2pDevice.getModelId()).append("/")
                    .append(p2pDevice.getFwVersion()).append("/")
                    .append(p2pVersion).append("/").append(connectionType);
        }
    }

    /**
     * Looks up the device the same way and gathers the no-PS-info action, app version and network
     * label only when the device is found.
     */
    public void trackingNoPsInfoEvent() {
        P2pDevice p2pDevice = P2pService.getP2pDevice(mRegistrationId);

        if (p2pDevice != null) {

            String noPsInfoAction = P2pUtils.getNoPsInfoAction(this);
            String p2pVersion = P2pUtils.getAppVersion(BaseContext.getBaseContext());
            String connectionType = P2pUtils.isMobileDataConnected() ? "data"
                    : "wifi";
        }
    }

    /**
     * True when the session never connected on a remote or relay channel, and an earlier response
     * said PS info was present, yet the channel has no relay info.
     */
    public boolean shouldTrackNoPsInfoEvent() {
        return !isP2pSuccess()
                && (rmcChannel.getRmcChannelType() == 1 || rmcChannel
                        .getRmcChannelType() == 2)
                && mHasPsInfoInResponse && !rmcChannel.hasP2pRelayInfo();
    }
}

/*
 * Manages the M2M connection for one device session. It starts connection attempts through the
 * shared ORBConnectionManager and reacts to the result, loss and speed callbacks. It reports each
 * state change to the app as a broadcast intent carrying the session id, connection type and error
 * code. Attempts run on a per-instance HandlerThread: message 200 starts a connect, 201
 * rebroadcasts status, and 202 is a watchdog that connectDevice posts and the result callback
 * removes. Shared state is cameraInfo.p2pType (-1 failed or down, 0 connecting, positive a
 * connection type) and errorCode. Nothing connects until onNetworkChange reports a non-negative
 * network type.
 */
package com.zenvivio.libm2m.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseIntArray;

import com.zenvivio.Log.LogObject;
import com.zenvivio.Log.LogPackage;
import com.zenvivio.Log.PingTool;
import com.zenvivio.libm2m.common.CameraInfo;
import com.zenvivio.liborbwebiot.ORBConnectionManager;
import com.zenvivio.liborbwebiot.ZenvivioLANManager;
import com.zenvivio.liborbwebiot.ZenvivioM2MSDK;
import com.zenvivio.liborbwebiot.ZenvivioP2PManager;
import com.zenvivio.m2m.ErrorObject;
import com.zenvivio.m2m.ORBConnectObject;
import com.zenvivio.m2m.ORBConnectTask;
import com.zenvivio.m2m.P2PManager;
import com.zenvivio.m2m.TunnelAPIs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class M2MDeviceManager implements com.zenvivio.libm2m.manager.DeviceApi {
    /**
     * Target of every broadcast; when null, status and speed intents are silently not sent.
     */
    private Context context = null;
    /**
     * Package-visible so P2PLostListener can read and rewrite p2pType and errorCode directly.
     */
    CameraInfo cameraInfo;
    /**
     * Set when connectDevice starts an attempt and cleared by the result callback, stopConnect and
     * release; together with p2pType 0 it blocks a second concurrent attempt.
     */
    private boolean running;
    /**
     * Counts results that took the retry path and is reset when a status change is adopted; it is
     * only logged.
     */
    private long retryCount = 0;
    /**
     * Last type given to onNetworkChange; starting at NetworkStatusInit lets the first report be
     * recognised, and any negative value blocks connecting.
     */
    int networkType = NetworkStatusInit;
    /**
     * Set by init; scheduleConnect posts a start only while this is true and the network type is
     * non-negative.
     */
    private boolean ready;
    private String rtspPoint = null;
    /**
     * When false, losses, network changes and retryable errors are not retried; CloseConnect
     * clears it and RestartConnect sets it again.
     */
    boolean autoConnect = true;
    /**
     * Start of the current deadline window in epoch milliseconds, reset by init, network changes,
     * full losses and restarts.
     */
    long lastConnectTime = -1;
    /**
     * Deadline in milliseconds counted from lastConnectTime; constructors that omit it use -1,
     * which skips the deadline check in scheduleConnect, while 0 reports 1005 on every schedule
     * but keeps scheduling.
     */
    private long timeout;
    /**
     * Both are created lazily in scheduleConnect and dropped by CloseConnect, so a later schedule
     * builds a new pair.
     */
    private android.os.HandlerThread handlerThread = null;
    private android.os.Handler handler = null;
    /**
     * Time of the last onNetworkChange call, used to ignore repeats of the same type within 300
     * ms.
     */
    private long lastNetworkChangeTime = 0;
    private String logTag;
    private final String sid;
    /**
     * Static for all instances: passed to the SDK by initializeSDK and selects which version line
     * is logged.
     */
    private static boolean usedDomainName;
    /**
     * Read only in init, so it affects only managers constructed after it is set.
     */
    private static boolean hideSessionID;
    /**
     * Values accepted by onNetworkChange; code throughout treats any negative value as
     * unreachable.
     */
    public static final int NetworkStatusInit = -2;
    public static final int NetworkStatusNotReachable = -1;
    public static final int NetworkStatusReachableViaWWAN = 0;
    public static final int NetworkStatusReachableViaWiFi = 1;
    /**
     * Last network type seen by any instance; ping restarts only when a report differs from it,
     * and initializeSDK resets it.
     */
    public static int _netType = NetworkStatusInit;

    /**
     * Handles the outcome of a CreateP2PConnectALL attempt by choosing two flags. changeStatus
     * adopts and broadcasts the task's type. doTry treats the result as a failure that may end the
     * session or be retried through handleError.
     */
    private ORBConnectTask.ConnectionResultListener resultListener = new ORBConnectTask.ConnectionResultListener() {


        @Override
        public void onComplete(ORBConnectTask task, ErrorObject error) {
            // The result arrived, so the watchdog posted by connectDevice must not fire
            // afterwards.
            if ( handler != null )
                handler.removeMessages(202);
            // Lets connectDevice start another attempt.
            M2MDeviceManager.this.running = false;
            boolean changeStatus = true;
            boolean doTry = true;
            if ( task != null ) {
                // A positive type means the attempt produced a connection; the LAN bit wins over
                // the P2P bit, and anything else is logged as RELAY.
                if ( task.m2mConnectionType > 0 ) {
                    String m2mTypeStr = "RELAY";
                    if ( (task.m2mConnectionType & TunnelAPIs.TYPE_LAN) > 0 ) {
                        m2mTypeStr = "LAN";
                    } else if ( (task.m2mConnectionType & TunnelAPIs.TYPE_P2P) > 0 ) {
                        m2mTypeStr = "P2P";
                    }
                    M2MDeviceManager.this.logInfo(M2MDeviceManager.this.logTag, m2mTypeStr + " onConnect : (" + task.m2mConnectionType + ")  T:"+ task.getConnectTime());
                    M2MDeviceManager.this.logInfo(M2MDeviceManager.this.logTag, task.serverId);
                } else {
                    M2MDeviceManager.this.logInfo(M2MDeviceManager.this.logTag, "onConnect fail mode " + task.connect_mode + " " + error.error_code);
                }
                // While already connected, a result is adopted only if it is positive and
                // numerically lower than the current type: current 4 with task 2 switches, task 0
                // or 8 is ignored; neither case retries.
                if ( M2MDeviceManager.this.cameraInfo.p2pType > 0) {
                    if ( task.m2mConnectionType > 0 && task.m2mConnectionType < M2MDeviceManager.this.cameraInfo.p2pType) {
                        doTry = false;
                        changeStatus = true;
                    }else{
                        doTry = false;
                        changeStatus = false;
                    }
                } else if ( task.m2mConnectionType > 0 ) {
                    doTry = false;
                }else{
                    changeStatus = false;
                }
            }else{
                M2MDeviceManager.this.logInfo(M2MDeviceManager.this.logTag, "connect fail -> " + error.error_code + " " + error.errorMessage);
                doTry = true;
                changeStatus = false;
            }
            // task is non-null here, because every null-task path clears changeStatus.
            if ( changeStatus ) {
                M2MDeviceManager.this.retryCount = 0;
                M2MDeviceManager.this.logInfo(M2MDeviceManager.this.logTag, "connect Type " + M2MDeviceManager.this.cameraInfo.p2pType  + " -> " + task.m2mConnectionType);
                M2MDeviceManager.this.cameraInfo.p2pType = task.m2mConnectionType;
                M2MDeviceManager.this.cameraInfo.errorCode = 0;
                M2MDeviceManager.this.broadcastStatusWithTime(0, task.getConnectTime());
            }

            if ( doTry ) {
                M2MDeviceManager.this.retryCount++;

                // Failure handling runs only while still in the connecting state set by
                // connectDevice; if another callback already moved p2pType, the result is just
                // logged.
                if (M2MDeviceManager.this.cameraInfo.p2pType == 0) {

                    // Each branch below acts only when getGoing returns null for this sid.
                    ORBConnectionManager orbConnectionManager = ORBConnectionManager.getInstance();
                    // Past a positive deadline, or with no deadline at all, the failure is final:
                    // status becomes -1 with the task's error and no retry is scheduled.
                    if(timeout > 0 && System.currentTimeMillis() - M2MDeviceManager.this.lastConnectTime > timeout){
                        ORBConnectTask pingtask = orbConnectionManager.getGoing(M2MDeviceManager.this.sid);
                        if(pingtask == null) {
                            M2MDeviceManager.this.cameraInfo.p2pType = -1;
                            M2MDeviceManager.this.cameraInfo.errorCode = error.error_code;
                            M2MDeviceManager.this.broadcastStatus(M2MDeviceManager.this.cameraInfo.errorCode);
                            return;
                        }
                    }else if( M2MDeviceManager.this.timeout < 0){
                        ORBConnectTask pingtask = orbConnectionManager.getGoing(M2MDeviceManager.this.sid);
                        if(pingtask == null) {
                            M2MDeviceManager.this.cameraInfo.p2pType = -1;
                            M2MDeviceManager.this.cameraInfo.errorCode = error.error_code;
                            M2MDeviceManager.this.broadcastStatus(M2MDeviceManager.this.cameraInfo.errorCode);
                            return;
                        }
                    }else if( task != null ){
                        ORBConnectTask pingtask = orbConnectionManager.getGoing(M2MDeviceManager.this.sid);
                        if(pingtask == null) {
                            M2MDeviceManager.this.handleError(error.error_code);
                            return;
                        }
                    }
                }else{
                    M2MDeviceManager.this.logInfo(M2MDeviceManager.this.logTag, "have error?  type = " + M2MDeviceManager.this.cameraInfo.p2pType);
                }
            }
        }
    };

    /**
     * Reports the current p2pType with the given code and no connect time.
     */
    void broadcastStatus(final int errorCode) {
        broadcastStatusChange(errorCode, null,  0);
    }

    /**
     * Queues message 200 on the handler thread after the given delay, replacing any pending start,
     * so repeated calls collapse to the latest one; network_type only decides readiness.
     */
    void scheduleConnect(int milliseconds, int network_type, int reason) {

        // Example: timeout 30000 with 31 s elapsed broadcasts 1005 and returns; timeout 0
        // broadcasts 1005 but still goes on to schedule.
        if ( timeout >= 0 ) {
            long now = System.currentTimeMillis();
            logInfo(logTag, "used time " + (now - lastConnectTime) + " < set timeout " + timeout + " ?");
            if ( now - lastConnectTime > timeout ) {
                logInfo(logTag, "connection timeout!");
                cameraInfo.p2pType = -1;
                cameraInfo.errorCode = 1005;
                broadcastStatus(1005);
                if ( timeout > 0 )
                    return;
            }
        }

        // Local copy, so an unreachable network blocks this call without clearing ready.
        boolean isReady = ready;

        if ( network_type < 0) {
            logInfo(logTag, "network_type not ready --> " + network_type);
            isReady = false;
        }

        // Callers arrive from network threads and listener callbacks, so creation is serialised to
        // get a single thread and handler.
        synchronized (this) {
        if (handlerThread == null) {
            String name = "Handler#";
            try {
                // A sid shorter than three characters throws StringIndexOutOfBoundsException,
                // which ends the call without a thread or a scheduled start.
                name += " " + sid.substring(sid.length() - 3);
            } catch (java.lang.StringIndexOutOfBoundsException ex) {
                android.util.Log.e("M2M", "error : session id is null");
                return;
            }
            handlerThread = new android.os.HandlerThread(name);
            handlerThread.start();
        }
        if ( handler == null && handlerThread != null) {
            // HandlerThread.getLooper waits for the started thread's looper and returns null if
            // the thread is no longer alive, in which case no handler is made.
            android.os.Looper handlerLooper = handlerThread.getLooper();
            if ( handlerLooper != null ) {
                handler = new android.os.Handler(handlerLooper) {
                    @Override
                    public void handleMessage(android.os.Message msg) {
                        // 200 starts an attempt; 201 rebroadcasts status with error 0.
                        if(msg.what == 200)
                            startConnectIfSidSet();
                        if(msg.what == 201)
                            notifyStatusChanged();

                        if(msg.what == 202) {
                            // the connection attempt did not complete in time
                            endConnection();
                            cameraInfo.p2pType = -1;
                            cameraInfo.errorCode = 3001;
                            broadcastStatus(cameraInfo.errorCode);
                        }
                    }
                };
            }
        }
        }
        // This removal happens even when not ready, so a call with an unreachable network cancels
        // any queued start.
        if ( handler != null && handler.hasMessages(200)) {
            handler.removeMessages(200);
        }
        // InterruptConnectWithSID is called for this sid before queueing the new start; when not
        // ready nothing is posted.
        if ( isReady ) {
            ORBConnectionManager orbConnectionManager = ORBConnectionManager.getInstance();
            orbConnectionManager.InterruptConnectWithSID(sid);

            if ( handler != null ) {
                logInfo(logTag, "Next connection time " + milliseconds);
                handler.sendEmptyMessageDelayed(200, milliseconds);
            }
        }
    }

    /**
     * The connect time reaches the intent only when p2pType is positive.
     */
    private void broadcastStatusWithTime(final int errorCode, long connect_time){
        broadcastStatusChange(errorCode, null, connect_time);
    }

    /**
     * Builds the status intent under the P2P_STATUS_CHANGE extra; it returns early with a log if
     * cameraInfo, sid or context is null.
     */
    private void broadcastStatusChange(final int errorCode, String errorMessage, long connect_time) {
        if ( cameraInfo == null ) {
            LogObject.D(logTag, "a. session id is null.");
            return;
        }
        if ( sid == null ) {
            LogObject.D(logTag,"b. session id is null.");
            return;
        }

        String msg =  "change status : " + cameraInfo.p2pType;
        if ( cameraInfo.p2pType == -1 ) {
            msg += " error " + errorCode;
        }
        logInfo(logTag, msg);
        if (context == null) {
            logDebug(logTag, "App context is null... not send broadcast");
            return;
        }

        Intent intent = new Intent("BROADCAST_P2P_STATUS_CHANGE_ACTION");
        Bundle tmpBundle = new Bundle();
        tmpBundle.putString("KEY_SID", sid);
        tmpBundle.putInt("KEY_TYPE", cameraInfo.p2pType);
        tmpBundle.putInt("KEY_ERROR_CODE", errorCode);
        if(errorMessage != null) {
            tmpBundle.putString("KEY_ERROR_MSG", errorMessage);
        }

        // Ping time is added only after PingTool has a positive average.
        if ( PingTool.getInstance().mAvg > 0 )
            tmpBundle.putInt("KEY_PINGTIME", PingTool.getInstance().getPingTime());

        if ( cameraInfo.p2pType > 0 ) {
            // The long connect time is narrowed to int for the bundle.
            tmpBundle.putInt("KEY_CONNECTION_TIME", (int) connect_time);
        }

        tmpBundle.putString("KEY_CLASS_NAME", context.getClass().toString());
        intent.putExtra("P2P_STATUS_CHANGE", tmpBundle);
        context.sendBroadcast(intent);
    }

    /**
     * Handles loss of an established connection reported by the connection manager, ignoring
     * events for other sessions or with missing ids.
     */
    private ORBConnectTask.ConnectionLostListener lostListener = new ORBConnectTask.ConnectionLostListener() {
        @Override
        public void onConnectionLost(String sessionId, int error_code) {
            if(sessionId == null || sessionId.length() == 0)
                return;
            if(cameraInfo == null || cameraInfo.sid == null)
                return;
            if(M2MDeviceManager.this.sid == null)
                return;
            if(sessionId.equals(M2MDeviceManager.this.cameraInfo.sid) == false)
                return;

            LogObject.L(sessionId, "[" + sessionId + "] M2M onConnectionLost : " + error_code + " errorcode " + M2MDeviceManager.this.cameraInfo.errorCode);
            M2MDeviceManager.this.logInfo(M2MDeviceManager.this.logTag, "disconnect, lost type " + error_code + " code " + M2MDeviceManager.this.cameraInfo.errorCode);

            ORBConnectTask task = ORBConnectionManager.getInstance().getConnectionWithSID(sessionId);

            // A negative stored error code ends handling with no status change and no retry.
            if (M2MDeviceManager.this.cameraInfo.errorCode < 0) {
                M2MDeviceManager.this.logInfo(M2MDeviceManager.this.logTag, "M2M Lost connect errorcode " + M2MDeviceManager.this.cameraInfo.errorCode + " mean auth fail.");
                return;
            }

            // Rereads the connection for this sid; with none left, p2pType becomes -1 and one
            // broadcast is sent for the change.
            boolean changeType = M2MDeviceManager.this.updateConnectionType(task);
            // Only a full loss opens a new deadline window and retries after 1 s on a reachable
            // network; otherwise the stored code is broadcast again when the type changed.
            if ( M2MDeviceManager.this.cameraInfo.p2pType == -1 ) {

                M2MDeviceManager.this.lastConnectTime = System.currentTimeMillis();
                if (M2MDeviceManager.this.autoConnect != true) {
                    M2MDeviceManager.this.logInfo(M2MDeviceManager.this.logTag, "M2M Lost connect [DISABLE AUTO CONNECT] sdk will be not retry.");
                    return;
                }
                String tip = "M2M Lost connect network type  " + M2MDeviceManager.this.networkType;
                boolean retryConnect = M2MDeviceManager.this.networkType > -1;
                if (retryConnect == true) {
                    M2MDeviceManager.this.logInfo(M2MDeviceManager.this.logTag, tip + " sdk will be retry.");
                    M2MDeviceManager.this.scheduleConnect(1000, M2MDeviceManager.this.networkType, 7);
                } else {
                    M2MDeviceManager.this.logInfo(M2MDeviceManager.this.logTag, tip + " sdk will be not retry.");
                    if (changeType == true) {
                        M2MDeviceManager.this.broadcastStatus(M2MDeviceManager.this.cameraInfo.errorCode);
                    }
                }
            }
        }
    };

    /**
     * Forwards a finished speed measurement as a BROADCAST_P2P_SPEED_TIME intent.
     */
    private ORBConnectTask.SpeedTimeListener speedListener = new ORBConnectTask.SpeedTimeListener() {
        @Override
        public void onComplete(ORBConnectTask task) {
            if(M2MDeviceManager.this.context == null)
                return;

            Intent broadcastIntent = new Intent("BROADCAST_P2P_SPEED_TIME");
            Bundle param = new Bundle();
            param.putString("KEY_SID", task.SessionID);
            param.putInt("KEY_TYPE", task.m2mConnectionType);
            param.putInt("KEY_SPEED_TIME", task.speedObject.Avg);
            param.putInt("KEY_SPEED_SEND", task.speedObject.SendCount);
            param.putInt("KEY_SPEED_RECEIVE", task.speedObject.ReceiveCount);
            param.putInt("KEY_SPEED_MAX", task.speedObject.Max);
            param.putInt("KEY_SPEED_MIN", task.speedObject.Min);
            if ( PingTool.getInstance().mAvg > 0 )
                param.putInt("KEY_PINGTIME", PingTool.getInstance().getPingTime());
            param.putString("KEY_CLASS_NAME", M2MDeviceManager.this.context.getClass().toString());
            broadcastIntent.putExtra("P2P_SPEED_TIME", param);
            // Measurements from a connection type other than the current one are dropped.
            if ( M2MDeviceManager.this.cameraInfo.p2pType == task.m2mConnectionType )
                M2MDeviceManager.this.context.sendBroadcast(broadcastIntent);
        }
    };

    /**
     * Each constructor sets timeout (-1 when not given) and the final sid before init; none starts
     * a connection.
     */
    public M2MDeviceManager(Context ctx, String sessionID) {
        super();
        this.timeout = -1;
        this.sid = sessionID;
        init(ctx, new CameraInfo().setSID(sessionID));
    }

    public M2MDeviceManager(Context ctx, String sessionID, long timeout) {
        super();
        this.timeout = timeout;
        this.sid = sessionID;
        init(ctx, new CameraInfo().setSID(sessionID));
    }

    /**
     * camera.sid is read directly, so a null camera throws before init.
     */
    public M2MDeviceManager(Context ctx, CameraInfo camera) {
        super();
        this.timeout = -1;
        this.sid = camera.sid;
        init(ctx, camera);
    }

    public M2MDeviceManager(Context ctx, CameraInfo camera, long timeout) {
        super();
        this.timeout = timeout;
        this.sid = camera.sid;
        init(ctx, camera);
    }

    /**
     * With both credentials set, connectDevice also requests remote port 9001.
     */
    public M2MDeviceManager(Context ctx, String sessionID, String account, String password, long timeout) {
        super();
        this.timeout = timeout;
        this.sid = sessionID;
        init(ctx, new CameraInfo().setSID(sessionID).setIDPassword(account, password));
    }

    public M2MDeviceManager(Context ctx, String sessionID, String account, String password) {
        super();
        this.timeout = -1;
        this.sid = sessionID;
        init(ctx, new CameraInfo().setSID(sessionID).setIDPassword(account, password));
    }

    private static ZenvivioP2PManager getP2PManager() {
        return ZenvivioP2PManager.getInstance();
    }

    /**
     * Configures the shared SDK with this context on every construction, builds logTag only when
     * info.sid is non-null, and opens the first deadline window at construction time.
     */
    private void init(Context ctx, CameraInfo info){
        ZenvivioM2MSDK zenvivioM2MSDK = ZenvivioM2MSDK.getInstance();
        zenvivioM2MSDK.initConfig(ctx);
        M2MDeviceManager.ensureVersionSet();
        if(info.sid != null) {
            if ( M2MDeviceManager.hideSessionID ) {
                this.logTag = "M2M :";
            } else {
                this.logTag = "M2M : " + info.sid;
            }
        }

        this.context = ctx;
        this.cameraInfo = info;
        if ( M2MDeviceManager.usedDomainName ) {
            this.logInfo(this.logTag, "ZenvivioSDK CA Version : " + M2MDeviceManager.getZenvivioM2MVersion() + " - " + M2MDeviceManager.getVersion());
        } else {
            this.logInfo(this.logTag, "ZenvivioSDK Version : " + M2MDeviceManager.getZenvivioM2MVersion() + " - " + M2MDeviceManager.getVersion());
        }

        this.ready = true;
        this.lastConnectTime = System.currentTimeMillis();
    }


    /**
     * logInfo always writes through LogObject keyed by sid, while logDebug reaches the Android log
     * only when ORBConnectObject.LOG_DEBUG is set.
     */
    private void logInfo(String tag, String value) {
        LogObject.L(sid, tag + " " + value);
    }

    private void logDebug(String tag, String value) {
        if ( ORBConnectObject.LOG_DEBUG ) {
            android.util.Log.i(tag, value);
        }
    }

    /**
     * Runs on its own thread from onNetworkChange. It stops any active or pending attempt, then
     * reschedules with random jitter: 100–399 ms on the first report, 2200–2999 ms afterwards.
     */
    private void onNetworkChanged(boolean init) {
        long now = System.currentTimeMillis();

        // A network change gives a full new timeout window.
        this.lastConnectTime = now;

        // With autoConnect on, stopConnect does not broadcast, so the reschedule or message 201
        // below reports the new state.
        if ( this.cameraInfo.p2pType != -1 ) {
            this.logInfo(this.logTag, "Current type : " + this.cameraInfo.p2pType + " stop connect.");
            this.stopConnect();
        }

        if ( this.networkType > -1 ) {
            if (this.autoConnect != true) {
                this.logInfo(this.logTag, "M2M onNetworkChange [DISABLE AUTO CONNECT] sdk will be not retry.");
                return;
            }
            java.util.Random r = new java.util.Random();
            // nextDouble is in [0, 1): 0.5 gives 250 ms on the first report and 2600 ms on later
            // ones.
            double delayTime = r.nextDouble();

            if(init) {
                this.scheduleConnect((int) (delayTime * 300) + 100, this.networkType, 1);
            }else {
                this.scheduleConnect((int) (delayTime * 800) + 2200, this.networkType, 2);
            }
        } else if ( this.handler != null ) {
            if(this.autoConnect == true)
                this.handler.obtainMessage(201).sendToTarget();
        }
    }

    /**
     * Copies the task's type, or -1 for no task, into cameraInfo and broadcasts with error 0 only
     * when it differs; returns whether it changed.
     */
    private boolean updateConnectionType(ORBConnectTask task) {
        int type = -1;
        if ( task != null ) {
            type = task.m2mConnectionType;
        }
        if ( this.cameraInfo.p2pType != type ) {
            this.logInfo(this.logTag, "p2pType " + this.cameraInfo.p2pType + " -> " + type);
            this.cameraInfo.p2pType = type;
            this.cameraInfo.errorCode = 0;
            this.broadcastStatusWithTime(0, (task != null) ? task.getConnectTime() : 0);
            return true;
        }
        this.logInfo(this.logTag, "p2pType " + this.cameraInfo.p2pType + " no change");
        return false;
    }

    /**
     * Runs on the handler thread for message 201.
     */
    private void notifyStatusChanged() {
        this.broadcastStatus(0);
    }

    /**
     * Sorts a connect error into stop or retry. It stops on -1, -2, 1005, 1003 and 3100, on other
     * codes above 5000 except 5028, and on any non-zero code while autoConnect is off. Status is
     * always set to -1 with the code. Example: 3001 with autoConnect retries after 3 s, and 5100
     * broadcasts and stops.
     */
    private void handleError(final int theConnectError) {

        boolean doStop = false;

        if (theConnectError == -1) {
            doStop = true;
        }

        if (theConnectError == -2) { // internet
            doStop = true;
        }

        if (theConnectError == 1005) {
            doStop = true;
        }

        if (theConnectError == 1003) {
            doStop = true;
        }

        if (theConnectError == 3100) {
            doStop = true;
        }

        if (theConnectError != 0) {
            if ( this.autoConnect != true )
                doStop = true;
        }

        this.cameraInfo.p2pType = -1;
        this.cameraInfo.errorCode = theConnectError;

        // Delay is in seconds: 6 by default, 3 for 5028, 3001 and 3002, and deadline-based for -3,
        // 3011, 3012 and 3000.
        int delay = 6;
        if ( theConnectError == -3 ) {
            delay = getRetryDelay(30);
        }

        switch ( theConnectError ) {
            case 3011:
            case 3012:
                delay = getRetryDelay(30);
                break;
            case 5028:
            case 3001:
            case 3002:
                delay = 3;
                break;
            case 3000:
                // 3000 also calls changeIP on the SDK before the retry.
                ZenvivioM2MSDK.getInstance().changeIP();
                delay = getRetryDelay(1);
                break;
            case 3900:
                break;
            default:
                // other errors above 5000 are not retried
                if ( theConnectError > 5000 ) {
                    doStop = true;
                }
                break;
        }

        // Retries are not broadcast here. Code 0 with autoConnect off neither broadcasts nor
        // retries.
        if ( doStop ) {
            this.broadcastStatus(theConnectError);
        } else {
            if (this.autoConnect == true) {
                this.logDebug(this.logTag, "error : " + theConnectError + " retry ...");
                this.scheduleConnect(delay * 1000, this.networkType, 5);
            }
        }
    }

    /**
     * With timeout of at least 6000 ms the argument is ignored and the whole seconds left in the
     * window are returned: timeout 30000 with 12 s elapsed gives 18. Once past the deadline,
     * scheduleConnect's own check reports 1005 instead.
     */
    private int getRetryDelay(int delay) {
        if ( this.timeout >= 6000 ) {
            long now = System.currentTimeMillis();
            // The cast applies to the difference before the integer division, which truncates
            // toward zero.
            delay = (int) (this.timeout - (now - this.lastConnectTime)) / 1000;
        }

        return delay;
    }

    /**
     * Resets status, ends the current connection and opens a new deadline window before scheduling
     * a start in 20 ms; connectDevice broadcasts the connecting state when it runs.
     */
    private void restartConnection() {
        this.cameraInfo.p2pType = -1;
        this.cameraInfo.errorCode = 0;

        this.endConnection();
        this.lastConnectTime = System.currentTimeMillis();
        this.scheduleConnect(20, this.networkType, 3);
    }

    /**
     * The connection manager's return value lets stopConnect decide whether a reset is needed.
     */
    private boolean endConnection() {
        ORBConnectionManager orbConnectionManager = ORBConnectionManager.getInstance();
        return orbConnectionManager.endConnectionWithSID(sid);
    }

    /**
     * Called from P2PLostListener. A missing online manager sets p2pType -1 and broadcasts the
     * stored error on every call; otherwise peerRealType is adopted and broadcast only when it
     * changed.
     */
    final P2PManager refreshP2PManager() {
        P2PManager p2p = null;;
        if ( this.sid != null )
            p2p = M2MDeviceManager.this.getP2PManager().getOnLineP2PManager(this.sid);

        int type = -1;
        if ( p2p == null ) {
            this.cameraInfo.p2pType = -1;
            this.broadcastStatus(this.cameraInfo.errorCode);
        } else {
            type = p2p.peerRealType;
            if ( this.cameraInfo.p2pType != type ) {
                logDebug(this.logTag, "p2pType " + this.cameraInfo.p2pType + " -> " + type);
                this.cameraInfo.p2pType = type;
                this.cameraInfo.errorCode = 0;
                this.broadcastStatusWithTime(0, p2p.connect_time);
            } else {
                logDebug(this.logTag, "no change >>> " + type);
            }
        }

        return p2p;
    }


    /**
     * Runs on the handler thread for message 200. It marks the session connecting (p2pType 0,
     * broadcast), starts CreateP2PConnectALL with the three listeners and arms the 202 watchdog.
     */
    private void connectDevice() {
        // With no reachable network it reports failure with code 0 and does not retry.
        if ( this.networkType <= -1 ) {
            logInfo(this.logTag, "client disconnected internet." + this.networkType + "  " + this.cameraInfo.p2pType);
            this.cameraInfo.p2pType = -1;
            this.cameraInfo.errorCode = 0;
            this.broadcastStatus(0);
            return;
        }

        // An attempt already in flight is not duplicated.
        if ( this.running == true && this.cameraInfo.p2pType == 0 ) {
            logInfo(this.logTag, "manager is running...");
            return;
        }

        this.logInfo(this.logTag, "onConnectDevice   Try connect ... " + this.retryCount + " times. network " + this.networkType);
        // A non-null list is cameraInfo's own, so adding 9001 changes it there too; a null list
        // gets a fresh one that is not stored back.
        List<Integer> remotePorts = this.cameraInfo.remotePorts;
        if (remotePorts == null) {
            remotePorts = new ArrayList<>();
        }

        running = true;
        this.cameraInfo.p2pType = 0;
        this.cameraInfo.errorCode = 0;
        this.broadcastStatus(0);

            // A credential pair with only one half set is cleared entirely, so both are null for
            // the attempt.
            if ( this.cameraInfo.account != null && this.cameraInfo.password != null ) {
                if ( remotePorts.contains(9001) == false ) {
                    remotePorts.add(9001);
                }
            } else {
                this.cameraInfo.account = null;
                this.cameraInfo.password = null;
            }

            ORBConnectionManager orbConnectionManager = ORBConnectionManager.getInstance();
            // isWifi is a field of the shared singleton and is rewritten on each attempt.
            orbConnectionManager.isWifi = (this.networkType == NetworkStatusReachableViaWiFi) ? true : false;
            orbConnectionManager.CreateP2PConnectALL(this.context, this.sid, remotePorts, this.cameraInfo.account, this.cameraInfo.password, resultListener, lostListener, speedListener);
            if ( this.handler !=  null ) {
                // Watchdog delay is max(32 s, timeout): timeout 45000 waits 45 s, while -1 or
                // 10000 waits 32 s.
                long delay = 32 * 1000;
                if ( this.timeout > delay ) {
                    delay = this.timeout;
                }
                this.handler.sendEmptyMessageDelayed(202, delay);
            }
    }


    /**
     * A null cameraInfo.sid makes message 200 a no-op.
     */
    private void startConnectIfSidSet() {
        if ( this.cameraInfo.sid == null ) {
            return;
        }
        this.connectDevice();
    }




    public static String getZenvivioM2MVersion() {
        return ORBConnectionManager.getVersion();
    }

    /**
     * ensureVersionSet writes this same string into LogPackage only when no version is set there
     * yet.
     */
    public static String getVersion() {
        return "1.4.28";
    }

    private static void ensureVersionSet() {
        String v = LogPackage.getM2MVersion();
        if ( v == null || v.length() == 0 ) {
            v = "1.4.28";
            LogPackage.setM2MVersion(v);
        }

        ORBConnectionManager.getInstance();
    }

    public static void hideSessionID(boolean hide) {
        M2MDeviceManager.hideSessionID = hide;
    }

    public static boolean hostIsListening() {
        return ZenvivioLANManager.getInstance().isListening();
    }

    /**
     * Ends the connection and clears running; if something ended or status was not -1, it resets
     * to -1 with code 0. It broadcasts only when autoConnect is off, because with it on
     * onNetworkChanged follows with a reschedule or message 201.
     */
    private void stopConnect() {
        boolean needBroadcast = this.endConnection();
        this.running = false;

        if(needBroadcast || this.cameraInfo.p2pType != -1) {

            this.cameraInfo.p2pType = -1;
            this.cameraInfo.errorCode = 0;

            if ( this.autoConnect != true ) {
                this.broadcastStatus(0);
            }
        }
    }

    /**
     * Static setup for the shared SDK: call setUsedDomainName first, since its flag is passed in
     * here. It resets _netType so the next network report from any instance restarts ping, starts
     * ping when the SDK has an IP, and returns whether it has one.
     */
    public static boolean initializeSDK() {
        ZenvivioM2MSDK zenvivioM2MSDK = ZenvivioM2MSDK.getInstance();
        String ip;
        zenvivioM2MSDK.setupDonameAddress(M2MDeviceManager.usedDomainName);
        M2MDeviceManager.ensureVersionSet();
        if ( ORBConnectObject.LOG_DEBUG ) {
            M2MDeviceManager.showVersion();
        }

        _netType = NetworkStatusInit;
        ip = zenvivioM2MSDK.getIP();
        if ( ip != null ) {
            // start ping
            PingTool.getInstance().StartPingWithAddress(ip);
        }

        return (ip != null) ? true : false;
    }

    public static boolean initializeSDKRDZ(String rdz) {
        ZenvivioM2MSDK.setRDZDomain(rdz);
        return M2MDeviceManager.initializeSDK();
    }

    /**
     * Sets region 1 before the common initialization.
     */
    public static boolean initializeSDKWithChina() {
        ZenvivioM2MSDK.setRegion(1);
        return M2MDeviceManager.initializeSDK();
    }

    /**
     * Same IP test whose result initializeSDK returns.
     */
    public static boolean isReady() {
        ZenvivioM2MSDK zenvivioM2MSDK = ZenvivioM2MSDK.getInstance();
        String ip = zenvivioM2MSDK.getIP();
        return ip != null;
    }

    public static void setUsedDomainName(boolean usedDomainName) {
        M2MDeviceManager.usedDomainName = usedDomainName;
    }

    public static void setupLog(boolean enable) {
        ORBConnectObject.setupLog(enable);
    }

    public static void showVersion() {
        if ( M2MDeviceManager.usedDomainName ) {
            android.util.Log.i("M2M", "ZenvivioSDK CA Version : " + M2MDeviceManager.getZenvivioM2MVersion() + " - " + M2MDeviceManager.getVersion());
        } else {
            android.util.Log.i("M2M", "ZenvivioSDK Version : " + M2MDeviceManager.getZenvivioM2MVersion() + " - " + M2MDeviceManager.getVersion());
        }
    }

    /**
     * QueryClientIP runs on a new thread, and the callback is invoked on that worker thread, not
     * the caller's; a null callback is allowed.
     */
    public static void startClientByLan(final String[] sessions, final onLanSearchListener callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> results = ZenvivioLANManager.getInstance().QueryClientIP(sessions);
                if( null != callback ) {
                    callback.onComplete(results);
                }
            }
        }).start();
    }

    public static void startHostByLan(String sessionID) {
        ZenvivioLANManager.getInstance().StartHostListen(sessionID);
    }

    public static void stopHostByLan() {
        ZenvivioLANManager.getInstance().StopHostListen();
    }

    public static void uninitializeSDK() {
        ZenvivioM2MSDK.getInstance().releaseSDK();
    }

    /**
     * Clears autoConnect so stopConnect broadcasts. Looper.quit behind quit discards queued
     * messages, including a pending 202 watchdog. A later RestartConnect can rebuild the thread,
     * since scheduleConnect creates it lazily.
     */
    @Override
    public void CloseConnect() {
        this.handler = null;
        if ( this.handlerThread != null ) {
            this.handlerThread.quit();
        }
        this.handlerThread = null;
        this.logDebug(this.logTag, "closeConnect");
        this.autoConnect = false;
        this.stopConnect();
    }

    /**
     * Re-enables retries and restarts only when both sids are set; the start still waits for a
     * non-negative networkType.
     */
    @Override
    public void RestartConnect() {
        this.logDebug(this.logTag, "call api RestartConnect");
        if ( this.cameraInfo.sid == null || this.sid == null){
            return;
        }

        this.autoConnect = true;
        this.restartConnection();
    }

    @Override
    public Object getCameraInfo() {
        return this.cameraInfo;
    }

    @Override
    public int getErrorCode() {
        return this.cameraInfo.errorCode;
    }

    @Override
    public int getLocalPort(final int remote_port) {
        return getLocalPort(remote_port, 0);
    }
    /**
     * Maps a remote port to a local one over the current connection, reusing an existing mapping
     * before calling AddNewPort. Returns -2 with no session, -3 when not connected, -4 when the
     * task's type is not positive, and -1 when there is no task or the add fails. Logging is
     * skipped for ports 9001 and 9002.
     */
    @Override
    public int getLocalPort(final int remote_port, int connectTimes) {
        if ( this.cameraInfo == null || this.sid == null) {
            this.logInfo(this.logTag, "getLocalPort session id is null.");
            return -2;
        }

        if ( this.cameraInfo.p2pType <= 0 ) {
            this.logInfo(this.logTag, "getLocalPort session type " + this.cameraInfo.p2pType);
            return -3;
        }

        ORBConnectTask task = null;
        ORBConnectionManager orbConnectionManager = ORBConnectionManager.getInstance();
        if ( connectTimes > 0 ) {
            task = orbConnectionManager.getConnectionWithSID(this.sid, connectTimes);
        } else {
            task = orbConnectionManager.getConnectionWithSID(this.sid);
        }


        if (task != null) {
            if (task.m2mConnectionType <= 0) {
                if ( remote_port != 9001 && remote_port != 9002 ) {
                    this.logInfo(this.logTag, "getLocalPort session type " + task.m2mConnectionType);
                }
                return -4;
            }

            //check exist
            SparseIntArray mapping = task.getMappingPort();
            if (mapping != null) {
                // SparseIntArray.get returns 0 for a missing key, so the positive test also covers
                // an absent mapping.
                int local_port = mapping.get(remote_port);
                if (local_port > 0) {
                    if (remote_port != 9001 && remote_port != 9002) {
                        this.logInfo(this.logTag, "Find (" + task.m2mConnectionType + ") " + remote_port + " mapping to " + local_port);
                    }
                    return local_port;
                }
            }

            //add
            int local_port = task.AddNewPort(remote_port);
            if (local_port > 0) {
                if ( remote_port != 9001 && remote_port != 9002 ) {
                    this.logInfo(this.logTag, "Add (" + task.m2mConnectionType + ") " + remote_port + " mapping to " + local_port);
                }
                return local_port;
            } else {
                return -1;
            }
        }

        return -1;
    }

    @Override
    public int getNetworkType() {
        return this.networkType;
    }

    @Override
    public int getP2PType() {
        return this.cameraInfo.p2pType;
    }

    @Override
    public String getRTSPPoint() {
        return this.rtspPoint;
    }

    /**
     * The callback runs synchronously with success true and the current value, which may be null.
     */
    @Override
    public void getRTSPPoint(DeviceApi.RTSPPointCallback callback) {
        callback.onResult(true, this.rtspPoint);
    }

    @Override
    public String getSID() {
        if(this.sid != null) {
            return this.sid;
        }
        return this.cameraInfo.sid;
    }

    @Override
    public String getServerID() {
        if ( this.sid == null ) {
            return null;
        }

        ORBConnectTask task = ORBConnectionManager.getInstance().getConnectionWithSID(this.sid);

        if ( task != null ) {
            return task.serverId;
        }
        return null;
    }

    /**
     * App entry point for network reports. Repeats of the same type within 300 ms are ignored;
     * otherwise networkType is updated and the work continues on a new thread, so the caller is
     * not blocked. Example: WiFi reported twice 100 ms apart runs once, 500 ms apart twice.
     */
    @Override
    public void onNetworkChange(int type) {
        if ( this.cameraInfo == null || this.sid == null) {
            this.logInfo(this.logTag, "session id is null.");
            return;
        }

        long now = System.currentTimeMillis();

        boolean isInit = false;
        boolean needCheck = false;
        // The first report after construction uses the short reconnect delay.
        if ( this.networkType == NetworkStatusInit ) {
            isInit = true;
        }

        if ( type == this.networkType ) {
            this.logDebug(this.logTag, "onNetworkChange time " + (now - this.lastNetworkChangeTime));
            // The first report, with no earlier change time, always proceeds, even when it equals
            // the current type.
            if ( this.lastNetworkChangeTime <= 0 ) {
                needCheck = true;
            } else {
                if ( now - this.lastNetworkChangeTime < 300 ) {
                    needCheck = false;
                } else {
                    needCheck = true;
                }
            }
        } else {
            this.logInfo(this.logTag, "onNetworkChange " + this.networkType + " -> " + type + " (" + this.cameraInfo.p2pType + ")");
            needCheck = true;
        }

        // Updated even for ignored reports, so same-type reports arriving every 200 ms keep being
        // ignored.
        this.lastNetworkChangeTime = now;

        if ( needCheck == false ) {
            return;
        }

        this.networkType = type;
        // Ping restarts only when the type differs from the last one any instance saw and the
        // network is reachable.
        if ( this.networkType != _netType ) {
            _netType = this.networkType;
            if ( this.networkType > -1 ) {
                ZenvivioM2MSDK zenvivioM2MSDK = ZenvivioM2MSDK.getInstance();
                String ip = zenvivioM2MSDK.getIP();
                if ( ip != null ) {
                    PingTool.getInstance().StartPingWithAddress(ip);
                }
            }
        }

        final boolean init = isInit;

        new Thread(new Runnable() {
            @Override
            public void run() {
                M2MDeviceManager.this.onNetworkChanged(init);
            }
        }).start();
    }

    /**
     * Clears running now and runs CloseConnect on a new thread, so the call returns at once.
     */
    @Override
    public void release() {
        this.logDebug(this.logTag, "release m2m");
        this.running = false;

        new Thread(new Runnable() {
            @Override
            public void run() {
                M2MDeviceManager.this.CloseConnect();
            }
        }).start();
    }

    /**
     * Receives startClientByLan results on its worker thread.
     */
    public interface onLanSearchListener {
        void onComplete(HashMap<String, String> results);
    }
}

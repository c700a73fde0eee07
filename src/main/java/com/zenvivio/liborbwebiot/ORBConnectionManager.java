/*
 * Keeps one shared registry of tunnel connect attempts, grouped by a caller's session id, and lets
 * callers start, look up, interrupt and close them. CreateP2PConnectALL starts one ORBConnectTask
 * per connection type and parks each in pendingTasks. Each attempt's completion callback runs
 * handleConnectResult, which moves a connected task into activeTasks under its server id and drops
 * it from pendingTasks. Lookups and teardown walk those two maps by key prefix, exact key or mode
 * bits. lostListeners holds one loss callback per session, which the tunnel's disconnect callback
 * fires. Several methods that touch the maps lock the singleton, so callers should reach it
 * through getInstance.
 */
package com.zenvivio.liborbwebiot;

import android.content.Context;
import android.util.ArrayMap;
import android.util.Log;

import com.zenvivio.Log.LogObject;
import com.zenvivio.Log.LogPackage;
import com.zenvivio.m2m.ErrorObject;
import com.zenvivio.m2m.ORBConnectObject;
import com.zenvivio.m2m.ORBConnectTask;
import com.zenvivio.m2m.TunnelAPIs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ORBConnectionManager {

    /**
     * Read only when CreateP2PConnectALL starts, so it must be set before that call to pick the
     * type list; changing it later has no effect until the next creation call.
     */
    public boolean isWifi = false;
    /**
     * Order matters: CreateP2PConnectALL starts tasks in this order, and
     * getConnectionWithSID(String) probes them in this order, stopping at the first connected one.
     */
    private final static int[] wifiTypes = new int[]{TunnelAPIs.TYPE_LAN, TunnelAPIs.TYPE_P2P, TunnelAPIs.TYPE_RELAY};
    private final static int[] mobileTypes = new int[]{TunnelAPIs.TYPE_ALL_P2P, TunnelAPIs.TYPE_RELAY};
    /**
     * Null until the first CreateP2PConnectALL call. getConnectionWithSID(String), and addPort
     * through it, loop over this array, so they need a creation call to have run first.
     */
    private int[] connectTypes;

    private static ORBConnectionManager instance = null;
    /**
     * Keyed by each task's _keyId. Holds attempts that were started but not yet reported through
     * handleConnectResult, interrupted or removed by a teardown.
     */
    private ArrayMap<String, ORBConnectTask> pendingTasks = new ArrayMap<String, ORBConnectTask>();
    /**
     * Keyed by server id. Only tasks reporting a positive m2mConnectionType are put here, and
     * session lookups match these keys by session-id prefix.
     */
    private ArrayMap<String, ORBConnectTask> activeTasks = new ArrayMap<String, ORBConnectTask>();
    /**
     * Filled by CreateP2PConnectALL and cleared by removeSessionTasks. The disconnect callback
     * looks a listener up by the part of the server id before the first underscore.
     */
    private ArrayMap<String, ORBConnectTask.ConnectionLostListener> lostListeners = new ArrayMap<String, ORBConnectTask.ConnectionLostListener>(); //sessionId listener

    /**
     * Receives addPort's outcome. success is true only for a positive code, and newport carries
     * the raw code, including addPort's own -1 and -2.
     */
    public interface AddPortListener{
        public void onDone(boolean success, int newport);
    }

    /**
     * Appends a fixed library suffix to the tunnel library's version string. getInstance stores
     * the result in LogPackage when no version is set yet.
     */
    public static String getVersion() {
        return TunnelAPIs.getM2MVersion() + " - 2.3.33";
    }

    /**
     * Private, so the only instance comes from getInstance. Installing the disconnect callback
     * here makes the tunnel report losses to this one instance.
     */
    private ORBConnectionManager(){

        initListeners();
    }

    /**
     * Passes straight through to TunnelAPIs. It is static, so it can be called before getInstance.
     */
    static public void setConfigPath(String configpath) {

        TunnelAPIs.setConfigPath(configpath);
    }

    /************* listener start ************/
    private void initListeners() {

        //Client side:Connection status
        TunnelAPIs.mClientConnectListener = new TunnelAPIs.ClientConnectListener() {

            // Runs when the tunnel reports a lost client connection. The task is looked up before
            // removeServerTask drops it, since afterwards the lookup would find nothing. The task
            // is then marked -1 and the session's loss listener is told. Example: server_id
            // "abc_2" gives sid "abc". If no active task has that exact key, no listener is
            // called.
            @Override
            public void clientDisConnectionCB(String account, String server_id, String sessionId, int reasonid) {
                String sid = server_id.split("_")[0];
                LogObject.L(sid, "[LOST] " + server_id, new Object[0]);

                ORBConnectTask task = getConnectionWithServerId(server_id);
                removeServerTask(server_id);
                if (task != null) {
                    task.m2mConnectionType = -1;
                    if (lostListeners != null) {
                        ORBConnectTask.ConnectionLostListener listener = lostListeners.get(sid);
                        if (listener != null) {
                            listener.onConnectionLost(sid, reasonid);
                        }
                    }
                }
            }

        };
    }
    /************* listener end ************/

    private void handleConnectResult(ORBConnectTask orbConnectTask){
        // Called through the wrapped result listener of CreateP2PConnectALL for every finished
        // attempt. A task with positive m2mConnectionType moves from pendingTasks to activeTasks;
        // any other task only leaves pendingTasks.
        String sessionid = orbConnectTask.SessionID;
        String server_id = orbConnectTask.serverId;
        long connecttime = orbConnectTask.getConnectTime();

        try{
            // Locks the same monitor as the synchronized methods, so the put cannot interleave
            // with their walks of activeTasks. A second connected task with the same server id
            // replaces the first entry.
            if(orbConnectTask.m2mConnectionType > 0) {
                synchronized (this) {
                    this.activeTasks.put(server_id, orbConnectTask);
                }
            }
        } catch (Exception e) {
            LogObject.V("M2MManager", "Exception 449 " + e.getLocalizedMessage());
            if (ORBConnectObject.LOG_DEBUG) LogObject.L(orbConnectTask.SessionID, e.getLocalizedMessage(), new Object[0]);
        }

        //remove complete pendingTask
        try {
            synchronized (this) {
                // Removed by the same _keyId that CreateP2PConnectALL stored it under, so each
                // reported attempt leaves pendingTasks whatever its result.
                this.pendingTasks.remove(orbConnectTask._keyId);
            }
        } catch (Exception e) {
            LogObject.V("M2MManager", "Exception 455 " + e.getLocalizedMessage());
            if (ORBConnectObject.LOG_DEBUG) LogObject.L(orbConnectTask.SessionID, e.getLocalizedMessage(), new Object[0]);
        }

        // A connected task gets a command test. A task with negative type and negative error code
        // tears down the whole session through endConnectionWithSID, which also closes the
        // session's other pending and active tasks and drops its loss listener. A type of zero, or
        // a non-negative error code, changes nothing further.
        if(orbConnectTask.m2mConnectionType > 0) {
            orbConnectTask.StartCMDTest(); //Test m2m connection
        }else if(orbConnectTask.m2mConnectionType < 0){
            if(orbConnectTask.mErrorcode < 0) {
                try {
                    endConnectionWithSID(orbConnectTask.SessionID);
                } catch (Exception e) {
                    LogObject.V("M2MManager", "Exception 495 " + e.getLocalizedMessage());
                    if (ORBConnectObject.LOG_DEBUG) LogObject.L(orbConnectTask.SessionID, e.getLocalizedMessage(), new Object[0]);
                }
            }
        }

    }

    /************* getInstance ************/
    public synchronized static ORBConnectionManager getInstance(){

        // Lazy creation; the static synchronized method locks the class, so concurrent first calls
        // still build only one instance.
        if(instance == null){
            instance = new ORBConnectionManager();

        }

        //zenvivio version
        String zenvivioVersion = LogPackage.getZenvivioVersion();
        // Checked on every call, but the version is only written when LogPackage has none, that
        // is, null or empty.
        if(zenvivioVersion==null || zenvivioVersion.length()==0){
            String version = getVersion();
            LogPackage.setZenvivioVersion(version);
        }

        return instance;
    }

    public boolean endAllConnections() {

        // True when at least one server id still had an active task to close. An exception for one
        // id is logged and the loop goes on to the rest.
        boolean rtn = false;
        // Iterate over a copy, since ending a connection removes it from activeTasks
        Iterator iterator_key = new ArrayList<String>(this.activeTasks.keySet()).iterator();
        String server_id = "";

        while(iterator_key.hasNext()){
            server_id = (String) iterator_key.next();
            try {
                boolean closed = this.endConnectionWithServerId(server_id);
                if(closed) rtn = closed;
            } catch (Exception e) {
                LogObject.V("M2MManager", "Exception 429 " + e.getLocalizedMessage());
            }
        }

        return rtn;
    }

    public boolean endConnectionWithSID(String sessionId){

        // Null or empty ids return false at once; an empty id would prefix-match every key, since
        // startsWith("") is always true.
        if(sessionId==null || sessionId.length() == 0) return false;
        boolean rtn = false;

        Iterator iterator_key = null;
        List<String> delList = new ArrayList<String>();
        // Matching is by key prefix, not equality. Keys are gathered first and closed afterwards,
        // so that closing does not run during the walk.
        iterator_key = this.activeTasks.keySet().iterator();
        while (iterator_key.hasNext()){
            String _key = (String)iterator_key.next();
            if(_key != null && _key.startsWith(sessionId)) delList.add(_key);
        }

        ORBConnectTask connectTask = null;
        for(String key : delList) {

            // Stops early if the map has been emptied while the gathered keys are processed.
            if(this.activeTasks == null || this.activeTasks.size() == 0) break;

            // rtn becomes true for any matching key still present, even if CloseConnect then
            // throws.
            if(this.activeTasks.containsKey(key)) {
                try {
                    connectTask = this.activeTasks.get(key);
                    connectTask.CloseConnect();
                } catch (Exception e) {
                    connectTask = null;
                    LogObject.V("M2MManager", "Exception 494 " + e.getLocalizedMessage());
                }
                rtn = true;
            }
        }
        delList.clear();
        // Closing does not remove map entries. removeSessionTasks clears the session's active and
        // pending entries and its loss listener.
        removeSessionTasks(sessionId);

        return rtn;
    }

    /**
     * Closes at most one task: the one findTask picks for connect_mode, and only that task's
     * server entry is removed while the loss listener stays. With connect_mode above 0 the first
     * task sharing a mode bit is chosen; with 0 or below, the last active task of the session is
     * chosen.
     */
    public boolean endConnectionWithSID(String sessionId, int connect_mode){
        boolean rtn = false;
        if(sessionId == null) return false;

        ORBConnectTask connectTask = getConnectionWithSID(sessionId, connect_mode);
        if(connectTask != null){
            connectTask.CloseConnect();
            rtn = true;
            removeServerTask(connectTask.serverId);
        }

        return rtn;
    }

    public boolean endConnectionWithServerId(String serverId) {

        // Returns true only when an active task was found and closed. removeServerTask runs either
        // way, so pending attempts for this server id are dropped even when nothing was active.
        boolean rtn = false;
        ORBConnectTask connectTask = null;

        try{
            connectTask = getConnectionWithServerId(serverId);
        } catch (Exception e) {
            connectTask = null;
            LogObject.V("M2MManager", "Exception 409 " + e.getLocalizedMessage());
        }

        if(connectTask != null){
            connectTask.CloseConnect();
            rtn = true;
        }
        removeServerTask(serverId);

        return rtn;
    }

    public ORBConnectTask getConnectionWithSID(String sessionId){
        ORBConnectTask connectTask = null;
        // connectTask is overwritten on each pass, so when no task is connected the result is
        // whatever the last type yielded. That can be null even if an earlier type found an
        // unconnected task. Example with mobileTypes: ALL_P2P finds a task at -1 and RELAY finds
        // none, so the result is null.
        for (int type : connectTypes) {
            connectTask = getConnectionWithSID(sessionId, type);

            // Debug-only trace of each probe; it does not affect the result.
            if(ORBConnectObject.LOG_DEBUG) {
                if(connectTask != null){
                    String m2mConnectionType = connectTask.m2mConnectionType > 0 ? String.format(Locale.US, " - %d true", connectTask.m2mConnectionType) : String.format(Locale.US, " - %d false", connectTask.m2mConnectionType);
                    LogObject.L(sessionId, "check_connect " + type + m2mConnectionType, new Object[0]);
                } else {
                    LogObject.L(sessionId, "check_connect " + type + " - false", new Object[0]);
                }
            }

            if (connectTask != null && connectTask.m2mConnectionType > 0) {
                break;
            }
        }

        return connectTask;
    }

    public ORBConnectTask getConnectionWithSID(String sessionId, int mode){

        // Passes a null server id, so with mode 0 or below findTask returns the last active task
        // whose key starts with the session id.
        return findTask(sessionId,mode,null);
    }

    /**
     * Server ids carry the session id before their first underscore. findTask uses that part to
     * narrow keys and then requires an exact key match.
     */
    public ORBConnectTask getConnectionWithServerId(String serverId){

        ORBConnectTask connectTask = null;

        if(serverId==null){
            return connectTask;
        }

        // Example: "abc_2" yields "abc"; an id with no underscore yields itself.
        String sid = serverId.split("_")[0];
        if(sid==null){
            return connectTask;
        }
        connectTask = findTask(sid,0,serverId);
        return connectTask;
    }

    public ORBConnectTask getGoing(String sessionId){

        // Returns the first pending attempt whose key starts with the session id, in map iteration
        // order, or null. This method does not take the instance lock.
        if (sessionId == null) {
            LogObject.D("M2MManager", "getGoing : Session id is null");
            return null;
        }

        ORBConnectTask connectTask = null;
        Iterator iterator_key = this.pendingTasks.entrySet().iterator();
        while (iterator_key.hasNext()) {
            try {
                Map.Entry p = (Map.Entry) iterator_key.next();
                // Null keys are skipped, since calling startsWith on them would throw.
                if(p.getKey() == null) {
                    LogObject.D("M2MManager", "getGoing : key is null");
                    continue;
                }
                if (((String) p.getKey()).startsWith(sessionId)) {
                    connectTask = (ORBConnectTask)p.getValue();
                    break;
                }

            } catch (Exception e) {
                // A failure on one entry clears the result and the walk goes on to the next entry.
                connectTask = null;
                LogObject.V("M2MManager", "Exception 359 " + e.getLocalizedMessage());
                if (ORBConnectObject.LOG_DEBUG) LogObject.L(sessionId, e.getLocalizedMessage(), new Object[0]);
            }
        }

        return connectTask;
    }

    /**
     * Looks up an active task whose key begins with sessionId. With mode > 0 the first task
     * sharing any bit with connect_mode wins, e.g. mode 6 (binary 110) matches connect_mode 2, 4
     * or 6 but not 1 or 8. With mode <= 0 an entry whose key equals server_id wins, or null if there
     * is none; with a null server_id the last prefix match seen is returned, or null if there is none.
     */
    private synchronized ORBConnectTask findTask(String sessionId, int mode,String server_id){

        // An empty map returns null without iterating.
        if(this.activeTasks==null ||this.activeTasks.size()==0){
            return null;
        }
        ORBConnectTask connectTask = null;
        Iterator iterator_key = activeTasks.entrySet().iterator();

        while (iterator_key.hasNext()) {
            try {
                Map.Entry p = (Map.Entry) iterator_key.next();
                // Non-matching keys are skipped before any mode or server-id check.
                if (!((String) p.getKey()).startsWith(sessionId)) {
                    continue;
                }
                if (mode > 0) {
                    if ((((ORBConnectTask) p.getValue()).connect_mode & mode) > 0) {
                        connectTask = (ORBConnectTask) p.getValue();
                        break;
                    }
                } else {
                    if (server_id == null) {
                        connectTask = (ORBConnectTask) p.getValue();
                        continue;
                    }
                    if (!((String) p.getKey()).equals(server_id)) {
                        continue;
                    }
                    connectTask = (ORBConnectTask) p.getValue();
                    break;
                }
            } catch (Exception e) {
                // A failing entry is logged and the walk continues, keeping any task found so far.
                LogObject.V("M2MManager", "Exception 526 " + e.getLocalizedMessage());
                if (ORBConnectObject.LOG_DEBUG) LogObject.L(sessionId, e.getLocalizedMessage(), new Object[0]);
            }
        }

        return connectTask;
    }

    private synchronized void removeServerTask(String server_id) {

        // Drops the active entry keyed exactly by server_id and every pending attempt whose
        // serverId equals it. Pending tasks are not closed here.
        if (server_id == null) return;

        String sid = null;
        // sid only serves as the log tag. A string made only of hyphens splits to an empty array,
        // which leaves sid null so the fixed tag is used.
        String[] tmpArray = server_id.split("-");
        if (tmpArray.length > 0) sid = tmpArray[0];

        List<String> delList = null;
        Iterator iterator_key = null;

        if (this.activeTasks.containsKey(server_id)) {
            if (sid != null) {
                LogObject.V(sid, "[DEL-1] " + server_id);
            } else {
                LogObject.V("TAG-A [DEL-1] ", server_id);
            }
            this.activeTasks.remove(server_id);
        }

        //Check pendingTasks
        delList = new ArrayList<String>();
        // Pending entries are matched on the task's own serverId, not the key, because pending
        // keys are _keyId values.
        iterator_key = pendingTasks.entrySet().iterator();
        while (iterator_key.hasNext()) {
            try {
                Map.Entry p = (Map.Entry) iterator_key.next();
                if (((ORBConnectTask) p.getValue()).serverId == null || !((ORBConnectTask) p.getValue()).serverId.equals(server_id))
                    continue;
                delList.add((String) p.getKey());
                if (sid != null) {
                    LogObject.V(sid, "[DEL-2] " + server_id);
                } else {
                    LogObject.V("TAG-A [DEL-2] ", server_id);
                }
            } catch (Exception e) {
                LogObject.V("M2MManager", "Exception 629 " + e.getLocalizedMessage());
            }
        }

        // Removal happens after the walk, so the iterator is not disturbed by keys vanishing under
        // it.
        for (String _key : delList) {
            try {
                this.pendingTasks.remove(_key);
            } catch (Exception e) {
                LogObject.V("M2MManager", "Exception 638 " + e.getLocalizedMessage());
            }
        }
        delList.clear();

    }

    private synchronized void removeSessionTasks(String sessionId) {

        // Clears a whole session. It removes active keys by prefix and pending tasks whose getSID
        // equals the id exactly; those pending tasks are closed first. Active tasks are not closed
        // here, so endConnectionWithSID closes them beforehand.
        if (sessionId == null) return;

        List<String> delList = new ArrayList<String>();
        Iterator iterator_key = activeTasks.entrySet().iterator();

        while (iterator_key.hasNext()) {
            try {
                Map.Entry p = (Map.Entry) iterator_key.next();
                if (((String) p.getKey()).startsWith(sessionId)) {
                    delList.add((String) p.getKey());
                }
            } catch (Exception e) {
                LogObject.V("M2MManager", "Exception 731 " + e.getLocalizedMessage());
                if (ORBConnectObject.LOG_DEBUG) LogObject.L(sessionId, e.getLocalizedMessage(), new Object[0]);
            }
        }

        for (String key : delList) {
            try {
                if (this.activeTasks.containsKey(key)) {
                    this.activeTasks.remove(key);
                    LogObject.V(sessionId, "[DEL-3] "+key);
                }
            } catch (Exception e) {
                LogObject.V("M2MManager", "Exception 754 " + e.getLocalizedMessage());
                if (ORBConnectObject.LOG_DEBUG) LogObject.L(sessionId, e.getLocalizedMessage(), new Object[0]);
            }
        }

        //Check pendingTasks
        delList = new ArrayList<String>();
        iterator_key = pendingTasks.entrySet().iterator();
        while (iterator_key.hasNext()) {
            try {
                Map.Entry p = (Map.Entry) iterator_key.next();
                // Pending tasks are matched by exact getSID equality, unlike the prefix rule used
                // for active keys above.
                if (p.getValue() != null && ((ORBConnectTask) p.getValue()).getSID() != null && ((ORBConnectTask) p.getValue()).getSID().equals(sessionId)) {
                    ((ORBConnectTask) p.getValue()).CloseConnect();
                    delList.add((String) p.getKey());
                }
            } catch (Exception e) {
                LogObject.V("M2MManager", "Exception 576 " + e.getLocalizedMessage());
                if (ORBConnectObject.LOG_DEBUG) LogObject.L(sessionId, e.getLocalizedMessage(), new Object[0]);
            }
        }
        for (String key : delList) {
            try {
                this.pendingTasks.remove(key);
            } catch (Exception e) {
                LogObject.V("M2MManager", "Exception 585 " + e.getLocalizedMessage());
                if (ORBConnectObject.LOG_DEBUG) LogObject.L(sessionId, e.getMessage(), new Object[0]);
            }
        }

        // Once the listener is gone, a later disconnect callback for this session finds nobody to
        // notify.
        try {
            //Remove SID listener
            this.lostListeners.remove(sessionId);
        } catch (Exception e) {
            LogObject.V("M2MManager", "Exception 619 " + e.getLocalizedMessage());
            if (ORBConnectObject.LOG_DEBUG) LogObject.L(sessionId, e.getMessage(), new Object[0]);
        }
    }

    public void addPort(int port, String sessionId, ORBConnectionManager.AddPortListener addPortListener)
    {
        // Codes: -2 for a null session id, -1 when getConnectionWithSID finds no task, otherwise
        // AddNewPort's return value. Example: 8080 gives (true, 8080) and 0 gives (false, 0). The
        // task passed to AddNewPort may be unconnected, since getConnectionWithSID can return one.
        int result = -2;
        if(sessionId != null) {
            ORBConnectTask orbConnectTask  = getConnectionWithSID(sessionId);
            if(orbConnectTask != null){
                result = orbConnectTask.AddNewPort(port);
            }
            else {
                result = -1;
            }
        }
        if(addPortListener != null)
        {
            addPortListener.onDone((result > 0), result);
        }
    }

    /**
     * <p>Create both Turn and p2p at the same time.<p/>
     * @param sessionId is a unique string.
     * @param mPorts is a list of port which your want to control the remote server.
     * @param m2m_account is the account did when you register m2m server.
     * @param m2m_password is the password did when you register m2m server.
     * @param resultListener is a listener when p2p/turn connection success do this method.
     * @param connectionLostListener is a listener.When connection was lost happen,you can get notice to do this listener.
     * @param speedTimeListener is a listener.When you're communication directly through sockets.you can get traffic speed by this method.
     */
    public synchronized void CreateP2PConnectALL(final Context context, final String sessionId, final List<Integer> mPorts, final String m2m_account, final String m2m_password,
                                    final ORBConnectTask.ConnectionResultListener resultListener, final ORBConnectTask.ConnectionLostListener connectionLostListener ,final ORBConnectTask.SpeedTimeListener speedTimeListener) {

        //init debugger of logObject
        if(LogObject.getInstance()==null){
            // LogObject is initialised with the application context the first time it is needed.
            LogObject.getInstance(context.getApplicationContext());
        }

        // An empty session id reports error 3003 with a null task and starts nothing; the loss
        // listener is not stored either.
        if (sessionId == null || sessionId.length() == 0) {
            if(resultListener != null) {
                ErrorObject errorObject = new ErrorObject().getErrorObject(3003, null);
                resultListener.onComplete(null, errorObject);
            }
            if (ORBConnectObject.LOG_DEBUG) Log.e("M2MManager", "zenvivio session id null.");
            return;
        }

        try {
            //Add SID listener
            if(lostListeners!=null){
                // Replaces any earlier listener stored for the same session; a null listener is
                // stored as is.
                lostListeners.put(sessionId, connectionLostListener);
            }
        } catch (Exception e) {

        }

        // Wraps the caller's listener so the bookkeeping in handleConnectResult runs before the
        // caller sees the result. A null task skips that bookkeeping but is still passed on.
        ORBConnectTask.ConnectionResultListener _resultListener = new ORBConnectTask.ConnectionResultListener() {
            @Override
            public void onComplete(ORBConnectTask orbConnectTask, ErrorObject errorObject) {

                if(orbConnectTask!=null)
                {
                    handleConnectResult(orbConnectTask);
                    if(ORBConnectObject.LOG_DEBUG)
                    {
                        String ret = "connection ";
                        String m2mConnectionType = orbConnectTask.m2mConnectionType > 0 ? "true " : "false ";
                        String mode_type = orbConnectTask.connect_mode + " ";
                        ret += m2mConnectionType + mode_type;
                        long diff = orbConnectTask.getConnectTime();
                        ret += (diff + "ms.");

                        LogObject.L(orbConnectTask.SessionID, ret, new Object[0]);
                    }

                }
                /** resultListener **/
                if(resultListener != null) {
                    resultListener.onComplete(orbConnectTask, errorObject);
                }
            }
        };

        //Create command control connect
        if(isWifi){
            // connectTypes is instance-wide, so a later call with a different isWifi also changes
            // the type order that lookups use for sessions created earlier.
            connectTypes = wifiTypes;
        }else{
            connectTypes = mobileTypes;
        }
        ZenvivioM2MSDK zenvivioM2MSDK = ZenvivioM2MSDK.getInstance();
        // One connect object is shared by every task started in the loop below; the loop only
        // rewrites its rdz_ip.
        ORBConnectObject connectObject = new ORBConnectObject();
        connectObject.SessionID = sessionId;
        connectObject.mPorts = mPorts;
        connectObject.m2m_account = m2m_account;
        connectObject.m2m_password = m2m_password;

        LogObject.L(sessionId, "Create connect", new Object[0]);

        ORBConnectTask connectTask = null;
        // The session number is fetched once and handed to every task of this call.
        String sn = LogObject.getInstance().getSessionNumber(sessionId);
        for (int mode : connectTypes) {

            // The server address is read again for each mode. If it is empty on any pass, error
            // 3100 is reported and the method returns, leaving attempts already started for
            // earlier modes in pendingTasks.
            connectObject.rdz_ip = zenvivioM2MSDK.getConnectPath();

            if(connectObject.rdz_ip == null || connectObject.rdz_ip.length() ==0 ){
                if(resultListener != null) {
                    ErrorObject errorObject = new ErrorObject().getErrorObject(3100, null);
                    resultListener.onComplete(null, errorObject);
                }
                Log.e("M2MManager", "zenvivio server address error.");
                return;
            }

            try {
                connectTask = new ORBConnectTask(context, mode, connectObject, _resultListener ,speedTimeListener, sn);

                try {
                    // Registered before StartConnect so that, when the result arrives,
                    // handleConnectResult finds the entry under the same _keyId and removes it.
                    pendingTasks.put(connectTask._keyId, connectTask);
                } catch (Exception e) {
                    if (ORBConnectObject.LOG_DEBUG) LogObject.L(sessionId, e.getLocalizedMessage(), new Object[0]);
                }
                // A failure creating or starting one task is logged, and the loop moves on to the
                // next mode.
                connectTask.StartConnect();
            } catch (Exception e) {
                if (ORBConnectObject.LOG_DEBUG) LogObject.L(sessionId, e.getLocalizedMessage(), new Object[0]);
            }
        }
    }

    /**
     * <p>Stops all pending connect attempts whose key starts with the sessionId
     *    and removes them from the pending list.<p/>
     * @param sessionId your want to stop the connection.
     */
    public synchronized void InterruptConnectWithSID(String sessionId) {

        // Pending keys are matched by prefix; each match is closed, then removed after the walk.
        // Active tasks are untouched. A null sessionId matches nothing, because every startsWith
        // call throws and is caught per entry.
        List<String> delList = new ArrayList<String>();
        Iterator iterator_key = pendingTasks.entrySet().iterator();
        while (iterator_key.hasNext()) {
            try {
                Map.Entry p = (Map.Entry) iterator_key.next();
                if(p.getKey() == null) continue;
                if (((String) p.getKey()).startsWith(sessionId)) {
                    ((ORBConnectTask) p.getValue()).CloseConnect();
                    delList.add((String) p.getKey());
                }
            } catch (Exception e) {
                LogObject.V("M2MManager", "Exception 656 " + e.getLocalizedMessage());
            }
        }
        for (String key : delList) {
            try {
                this.pendingTasks.remove(key);
            } catch (Exception e) {
                LogObject.V("M2MManager", "Exception 666 " + e.getLocalizedMessage());
            }
        }
        delList.clear();
    }

    /**
     * <p>Stops the pending connect attempt of the sessionId with the given type.
     * <p/>
     * @param sessionId is a unique string.
     * @param mode is a type of connection.
     */
    public synchronized void InterruptConnectWithSID(String sessionId, int mode) {

        List<String> delList = null;
        // Only a pending key equal to sessionId, a hyphen and the mode is matched; "abc" with mode
        // 2 gives "abc-2". That task is closed and removed.
        String task_name = sessionId + "-" + mode;
        delList = new ArrayList<String>();
        Iterator iterator_key = pendingTasks.entrySet().iterator();
        while (iterator_key.hasNext()) {
            try {
                Map.Entry pt = (Map.Entry) iterator_key.next();
                if (((String) pt.getKey()).equals(task_name)) {
                    ((ORBConnectTask) pt.getValue()).CloseConnect();
                    delList.add((String) pt.getKey());
                }
            } catch (Exception e) {
                LogObject.V("M2MManager", "Exception 686 " + e.getLocalizedMessage());
            }
        }

        for (String key : delList) {
            try {
                this.pendingTasks.remove(key);
            } catch (Exception e) {
                LogObject.V("M2MManager", "Exception 695 " + e.getLocalizedMessage());
            }
        }
        delList.clear();
    }

}

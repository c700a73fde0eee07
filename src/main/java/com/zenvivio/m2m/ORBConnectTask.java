/*
 * Opens a tunnel session to a peer, maps local ports through it, and can then authorize and
 * measure round-trip time. StartConnect checks the domain and session ID and runs startTask on a
 * ConnectAsyncTask; SyncConnectRunnable runs the same startTask on its own thread. startTask
 * retries the tunnel start, records serverId and the connection type, and maps each portMapping
 * key to a client port. m2mListener then starts authorization over the port mapped for 9001, or
 * reports straight to the ConnectionResultListener. StartCMDTest pings ten times over the port
 * mapped for 9002, and finishCmdTest folds the timings into speedObject. Watchdog threads,
 * listeners and CloseConnect coordinate through the volatile mCanceled flag.
 */
package com.zenvivio.m2m;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.ArrayMap;
import android.util.Log;
import android.util.SparseIntArray;

import com.zenvivio.Log.CMDTask;
import com.zenvivio.Log.LogObject;
import com.zenvivio.liborbwebiot.RequestTask;
import com.zenvivio.liborbwebiot.RequestParams;
import com.zenvivio.liborbwebiot.request.RequestExecutor;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one connection per session ID and connect mode. Only mCanceled is volatile, so that writes
 * from watchdog threads reach the polling loop in startTask.
 */
public class ORBConnectTask
{
	final String logPrefix;
	
	/**
	 * getTAG needs at least two characters here.
	 */
	public String SessionID;
	private final String domain;
	private final String account;
	private final String password;
	/**
	 * True only when both account and password were given; m2mListener checks it to decide whether
	 * startAuth runs after a successful connect.
	 */
	public final boolean needAuth;
	/**
	 * Session ID, a dash and the mode; for example "abc123" with mode 2 gives "abc123-2", which
	 * also forms logPrefix.
	 */
	public final String _keyId;
	
	/**
	 * Receives the final error code of a startTask run that returned TRUE.
	 */
	interface M2MResultListener
	{
		void onComplete(int errorCode);
	} 

	private ConnectionResultListener connectionResultListener = null;
	private SpeedTimeListener speedTimeListener = null;
	private CMDTask cmdTask = null;
	public SpeedObject speedObject = null;
	private ConnectAsyncTask connectAsyncTask = null;
	/**
	 * Removed from RequestExecutor's executor by SyncConnectRunnable when it finishes or times
	 * out.
	 */
	Runnable pendingRunnable = null;
	/**
	 * Keyed by the ping index "0" to "9"; each entry keeps its own send and receive times. It is
	 * created in startCmdChannel and set to null after the test or a failed request.
	 */
	private ArrayMap<String,SpeedObject> pingRecords = null;

	private TunnelAPIs tunnelApi;
	
	/**
	 * Static, so successive tasks in the process start mapping at different client ports.
	 */
	private static int portCounter = 0;
	public int connect_mode;
	/**
	 * Stays -1 until a tunnel starts; only a value above 0 allows port removal, tunnel stop and
	 * the ping test.
	 */
	public int m2mConnectionType = -1;
	
	public String serverId;
	public String peerAddress;
	/**
	 * 0 means success; -100 is set here when a port can't be mapped or the auth port is unmapped.
	 */
	public int mErrorcode;
	/**
	 * Written by watchdog threads, onCancelled, listeners and CloseConnect while startTask polls
	 * it.
	 */
	public volatile boolean mCanceled;
	
	/**
	 * Set by the first getConnectTime call; stopTunnel turns it into seconds online and then
	 * clears it.
	 */
	private long connectedTimeMillis = 0;
	
	long startTimeMillis;
	private long connectDurationMillis = 0;
	
	/**
	 * Maps each local port (key) to its mapped client port (value), or to -1 while unmapped.
	 */
	private final SparseIntArray portMapping;
	/**
	 * Lets the anonymous listeners pass this task to ConnectionResultListener.
	 */
	private final ORBConnectTask self;
	
	private String extraInfo = null;
	
	public ORBConnectTask(
			Context context,
			int connectMode,
			ORBConnectObject orbObj,
			ConnectionResultListener resultListener,
			SpeedTimeListener speedListener,
			String info)
	{
		PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
		
		extraInfo = info;
		
		mCanceled = false;

		boolean needA;
		domain = orbObj.rdz_ip;
		SessionID = orbObj.SessionID;
		// Adds 9001 to the caller's own port list when credentials exist, so startAuth finds a key
		// to read.
		if (orbObj.m2m_account != null && orbObj.m2m_password != null)
		{
			needA = true;
			account = orbObj.m2m_account;
			password = orbObj.m2m_password;
			if (!orbObj.mPorts.contains(9001))
				orbObj.mPorts.add(9001);
		}
		else
		{
			needA = false;
			account = null;
			password = null;
		}
		needAuth = needA;
		// 9002 is always added because StartCMDTest pings over the port mapped for it.
		if (!orbObj.mPorts.contains(9002))
			orbObj.mPorts.add(9002);

		portMapping = new SparseIntArray();
		portMapping.clear();
		// Every port starts at -1, so isPortMapped stays false until startTask maps them all.
		for (Integer port : orbObj.mPorts)
			portMapping.put(port, -1);

		connectionResultListener = resultListener;
		speedTimeListener = speedListener;
		this.connect_mode = connectMode;
		_keyId = SessionID + "-" + connectMode;
		logPrefix = "[M2MTask] " + _keyId + " ";
		tunnelApi = new TunnelAPIs();
		self = this;
	}
	/**
	 * Returns true once the connection is queued, not once it succeeds; on false, checkParams has
	 * already reported the error.
	 */
	public boolean StartConnect()
	{
		if (!checkParams())
			return false;
		startAsyncConnect();
		return true;
	}
	/**
	 * Sets the flag first so running loops stop, then cancels the async task and unmaps ports only
	 * when a tunnel exists. It resets every entry to -1 and stops the tunnel. Dropping tunnelApi
	 * makes a later startTask return FALSE and makes mapClientPort return 0; a second call finds
	 * nothing left to undo.
	 */
	public void CloseConnect()
	{
		mCanceled = true;
		if (connectAsyncTask != null)
		{
			try
			{
				connectAsyncTask.cancel(true);
			}
			catch (Exception e)
			{
			}
			connectAsyncTask = null;
		}
		for (int i = 0; i < portMapping.size(); i++)
		{
			int key = portMapping.keyAt(i); 
			int port = portMapping.valueAt(i);
			if (port > 0)
			{
				if (m2mConnectionType > 0)
				{
					//remove port-mapping
					removePortMapping(port);
				}
				else
					LogObject.V(logPrefix, "skip RemovePort");
			}
			portMapping.put(key, -1);
		}
		boolean removeTunnel = m2mConnectionType > 0 ? true : false;
		stopTunnel(removeTunnel);
		tunnelApi = null;
	}
	public String getSID()
	{
		return SessionID;
	}
	/**
	 * Takes the last two characters of the session ID plus the mode; for example "abc123" with
	 * mode 2 gives "23#2".
	 */
	public String getTAG()
	{
		return SessionID.substring(SessionID.length() - 2) + "#" + connect_mode;
	}
	/**
	 * Needs every value above 0. The constructor always adds 9002, so the map is never empty.
	 */
	public boolean isPortMapped()
	{
		for (int i = 0; i < portMapping.size(); i++)
		{
			if (portMapping.valueAt(i) <= 0) return false;
		}
		return true;
	}
	/**
	 * 在最大等待為 15x200 = 3 秒鐘的情況下，計算訊息來回的平均時間
	 */
	public synchronized void StartCMDTest()
	{
		// speedObject is reused and its counters are reset before the ping thread starts; the
		// synchronized keyword covers only this setup.
		if (speedObject == null)
		{
			speedObject = new SpeedObject();
		}
		speedObject.reset();
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				if (mCanceled) return;
				// With no tunnel, nothing is pinged; the attempt is still logged with speed 0,
				// except in LAN mode.
				if (m2mConnectionType <= 0)
				{
					if (connect_mode == TunnelAPIs.TYPE_LAN) return;
					LogObject.P2PConnectInfo(SessionID, getConnectTime(), mErrorcode, m2mConnectionType, connect_mode, 0, extraInfo, domain);
					return;
				}
				// Overall start time; pingListener sets the end once the receive count equals the
				// send count.
				speedObject.setStartTime();
				int port = -1; 
				try
				{
					if (portMapping != null)
					{
						port = portMapping.get(9002);
					}
				}
				catch (Exception e)
				{
				}
				// A value above 0 means 9002 was mapped; a missing key reads as 0.
				if (port > 0)
				{
					startCmdChannel(port);
					return;
				}
				if (connect_mode != TunnelAPIs.TYPE_LAN)
				{
                    LogObject.P2PConnectInfo(SessionID, getConnectTime(), mErrorcode, m2mConnectionType, connect_mode, 0, extraInfo, domain);
				}
			}
		}).start();
	}
	/**
	 * Checks the domain first (3100), then the session ID (3003), and reports each failure to the
	 * listener synchronously.
	 */
	private boolean checkParams()
	{
		if (domain == null || domain.length() == 0)
		{
			if (connectionResultListener != null)
				connectionResultListener
						.onComplete(this,
								new ErrorObject().getErrorObject(3100, "Domain error"));
			return false;
		}
		if (SessionID == null || SessionID.length() == 0)
		{
			if (connectionResultListener != null)
				connectionResultListener.onComplete(this,
						new ErrorObject().getErrorObject(3003, "SID is empty."));
			return false;
		}
		return true;
	}
	// client ports run from 10100 up to 40099
	private static int nextPort()
	{
		// Example: a counter of 0 gives 10100, 29999 gives 40099, and 30000 wraps to 10100. Once
		// the counter overflows to negative, the remainder is negative, so Math.abs keeps the port
		// in range.
		int port = Math.abs(portCounter % 30000) + 10100;
		portCounter++;
		return port;
	}
	/**
	 * add another client port.
	 * @param localPort the local port
	 * @return the port number for localPort,
	 * or -1 for failure.
	 */
	public int AddNewPort(int localPort)
	{
		// An unknown local port is registered as -1 first, so isPortMapped and CloseConnect
		// include it.
		if (portMapping.indexOfKey(localPort) < 0)
			portMapping.put(localPort, -1);
		int port = portMapping.get(localPort);
		if (port > 0)
			return port;
		// mapClientPort reports failure as 0, which fails the checks below.
		port = mapClientPort(localPort, nextPort());
		if (port > 0)
			portMapping.put(localPort, port);
		if (port > 0)
			return port;
		return -1;
	}
	//=========================
	// tries up to 100 consecutive client ports, returns the mapped one or 0
	private int mapClientPort(int localPort, int mapPort)
	{
		// Uses serverId, so it only works after startTask has recorded one. Example: a mapPort of
		// 10100 tries 10100 through 10199 and returns the first one that addClientPortMapping
		// accepts with 0.
		String sid = serverId;
		if (tunnelApi != null)
		{
			for (int i = mapPort; i < mapPort + 100 && !mCanceled; i++)
			{
				if (tunnelApi.addClientPortMapping(sid, i, localPort) == 0)
				{
					return i;
				}
			}
		}
		return 0;
	}
	private void startAsyncConnect()
	{
		connectAsyncTask = new ConnectAsyncTask(self);
		
		// Runs on the executor that RequestExecutor shares with authorization requests.
		connectAsyncTask.executeOnExecutor(RequestExecutor.getExecutor(), 0);
	}

	/**
	 * Holds the owner weakly, so a queued task doesn't keep the ORBConnectTask alive.
	 */
	public static class ConnectAsyncTask extends AsyncTask<Integer, Integer, Boolean>
	{
		private WeakReference<ORBConnectTask> taskRef;
		public ConnectAsyncTask(ORBConnectTask masterTask)
		{
			taskRef = new WeakReference<>(masterTask);
		}
		@Override
		protected Boolean doInBackground(Integer... params)
		{
			// Use mCanceled to force the async task to finish
			ORBConnectTask task = taskRef.get();
			// Watchdog: after 60 one-second ticks, if connectAsyncTask is still set, it raises
			// mCanceled so startTask returns FALSE at its next check. onPostExecute clears both
			// connectAsyncTask and taskRef, which ends the watchdog early.
			new Thread(new Runnable() {
				@Override
				public void run()
				{
					int checkCnt = 60;
					while(checkCnt > 0)
					{
						checkCnt --;
						try
						{
							Thread.sleep(1000);
						}
						catch (InterruptedException e)
						{
						}
						if (taskRef == null) break;
					}
					if (taskRef != null)
					{
						ORBConnectTask task = taskRef.get();
						if (task != null && task.connectAsyncTask != null)
						{
							task.mCanceled = true;
						}
					}
				}
			}).start();
			// Runs on the executor thread; the result goes to onPostExecute.
			return task.startTask();
		}
		@Override
		protected void onPreExecute()
		{
			ORBConnectTask task = taskRef.get();
			// Runs before doInBackground, so startTimeMillis marks the start used by
			// getConnectTime and by the 11-second cutoff for 3001.
			task.mCanceled = false;
			task.startTimeMillis = System.currentTimeMillis();
		}
		@Override
		protected void onCancelled()
		{
			// Only raises the flag. After a cancel, AsyncTask skips onPostExecute, so no listener
			// is told.
			super.onCancelled();
			ORBConnectTask task = taskRef.get();
			if (task != null) task.mCanceled = true;
			return;
		}
		@Override
		protected void onPostExecute(Boolean result)
		{
			if (taskRef == null) return;
			ORBConnectTask task = taskRef.get();
			if (task == null)
			{
				Log.e("ORB error", "P2P task null.");
			}
			else
			{
				if (task.connectAsyncTask != null) task.connectAsyncTask = null;
				// Only TRUE is reported. FALSE means the run was canceled or closed and stays
				// silent.
				if (result)
				{
					if (task.m2mListener != null)
					{
						task.m2mListener.onComplete(task.mErrorcode);
					}
					else
					{
						task.logMessage(task.logPrefix, "Listener null , m2m error code = " + task.mErrorcode);
					}
				}
				taskRef = null;
			}
		}
	}
	//=========================
	void logMessage(String prefix, String info)
	{
		LogObject.L(SessionID, prefix + " " + info);
	}
	/**
	 * Returns FALSE only when canceled or after CloseConnect. Any other outcome, including
	 * failure, returns TRUE with the outcome in mErrorcode.
	 */
	public Boolean startTask()
	{
		// mode bit 8 starts with a shorter timeout
		int localTimeout = (connect_mode & TunnelAPIs.TYPE_RELAY) > 0 ? 2000 : 10000;
		mErrorcode = 0;
		int tryCounter = 0;
		
		while (true)
		{
			if (tunnelApi == null)
				return Boolean.FALSE;
			logMessage(logPrefix, "StartConnect(" + tryCounter + ") " + connect_mode + " " + domain);
			// The result is comma-separated: the first field is the error code, and the second is
			// the server ID when the code is 0.
			String res = "";
			if (connect_mode > 0)
				res = tunnelApi.startConnClient2(localTimeout, SessionID, domain, connect_mode);
			else
				res = tunnelApi.startClientLan(SessionID);
			// Checked after the blocking call, so a canceled run tears down even if the connect
			// succeeded.
			if (mCanceled)
			{
				CloseConnect();
				logMessage(logPrefix, "is canceled.");
				return Boolean.FALSE;
			}
			String[] r = res.split(",");
			mErrorcode = Integer.parseInt(r[0]);
			if (mErrorcode == 0)
			{
				serverId = r[1];
				logMessage(logPrefix, "[START] " + serverId);
				m2mConnectionType = tunnelApi.GetClientTunnelConnType(serverId);
				peerAddress = tunnelApi.GetClientTunnelPeerAddress(serverId);
				// Each key gets a fresh base from nextPort and up to 100 tries.
				for (int i = 0; i < portMapping.size(); i++)
				{
					if (mCanceled)
					{
						CloseConnect();
						logMessage(logPrefix, "is canceled.");
						return Boolean.FALSE;
					}
					int key = portMapping.keyAt(i);
					int port = mapClientPort(key, nextPort());
					if (port > 0)
						portMapping.put(key, port);
					else
					{
						// connectAsyncTask is cleared first so that CloseConnect doesn't cancel
						// the running AsyncTask, which would suppress onPostExecute. The flag is
						// then lowered and -100 set, so the listener receives -100.
						connectAsyncTask = null;
						CloseConnect();
						mCanceled = false;
						m2mConnectionType = -1;
						mErrorcode = -100;
						return Boolean.TRUE;
					}
				}
				break;
			}
			else
			{
				if (mCanceled)
				{
					CloseConnect();
					logMessage(logPrefix, "is canceled.");
					return Boolean.FALSE;
				}
				long tryingTimeSpan = System.currentTimeMillis() - startTimeMillis;
				if (mErrorcode == 1003 ||
					mErrorcode == 1007)
				{
					// do not retry
					break;
				}
				// These codes add a one-second pause; the tryCounter check ends the loop on the
				// third failure, the same count the general limit reaches.
				if (mErrorcode == 1005 ||
					mErrorcode == 3011||
					mErrorcode == 3012)
				{
					try
					{
						Thread.sleep(1000);
					}
					catch (InterruptedException e)
					{
						// do nothing
					}
					if (mCanceled)
					{
						CloseConnect();
						logMessage(logPrefix, "is canceled.");
						return Boolean.FALSE;
					}
					if (tryCounter > 1) break;
				}
				// Elapsed time is counted from startTimeMillis; for example, 3001 after 11.5 s
				// stops retrying.
				if (mErrorcode == 3001 && tryingTimeSpan > 11 * 1000) break;
				
				// Retries after about 600 ms without counting toward tryCounter, so only
				// cancellation, such as from the watchdog, ends a run of 5022 results.
				if (mErrorcode == 5022)
				{
					for(int i = 0; i < 10; i++)
					{
						try
						{
							Thread.sleep(60);
						}
						catch (InterruptedException e) {}
						if (mCanceled)
						{
							CloseConnect();
							logMessage(logPrefix, "is canceled.");
							return Boolean.FALSE;
						}
					}
					logMessage(logPrefix, "is continue.");
				}
				else
				{
					tryCounter++;
					// For relay modes the timeout grows by attempt: 2000, then 5000, then 10000
					// ms; other modes use 10000.
					if ((connect_mode & TunnelAPIs.TYPE_RELAY) > 0)
					{
						if (localTimeout == 2000) localTimeout = 5000;
						else if (localTimeout == 5000) localTimeout = 10000;
					}
					else
						localTimeout = 10000;
					if (tryCounter >= 3) break;
				}
			}
		}
		// No tunnel: logs the failure (except in LAN mode). The first getConnectTime call fixes
		// the duration; if it is under a second, the method sleeps mode × 200 ms, for example 600
		// ms for mode 3.
		if (m2mConnectionType <= 0)
		{
			if (connect_mode != TunnelAPIs.TYPE_LAN)
				LogObject.P2PConnectInfo(SessionID, getConnectTime(), mErrorcode, m2mConnectionType, connect_mode, 0, extraInfo, domain);
			if (getConnectTime() < 1000)
			{
				try
				{
					Thread.sleep(connect_mode * 200);
				}
				catch (InterruptedException e)
				{
					LogObject.V(logPrefix, "Thread Interrupted");
				}
			}
		}
		return Boolean.TRUE;
	}
	/**
	 * Does nothing until serverId is set. It stops the tunnel only if the tunnel API still reports
	 * a positive type, and returns true only when the stop call returns 0.
	 */
	private boolean stopTunnel(boolean removeClient)
	{
		boolean res = false;
		if (tunnelApi != null && this.serverId != null)
		{
			if (removeClient)
			{
				int r = tunnelApi.GetClientTunnelConnType(serverId);
				if (r > 0)
				{
					if (connect_mode > 0)
					{
						r = tunnelApi.stopConnClient(this.serverId);
					}
					else
					{
						r = tunnelApi.stopLan();
					}
					if (r == 0)
					{
						res = true;
						logMessage(logPrefix, "[STOP] " + this.serverId);
					}
				}
			}
			if (connectedTimeMillis > 0)
			{
				// Whole seconds online; for example, 90500 ms gives 90.
				int keepOnline = (int) ((System.currentTimeMillis() - connectedTimeMillis) / 1000);
				LogObject.P2PDisconnectInfo(SessionID, m2mConnectionType, connect_mode, keepOnline, extraInfo);
				connectedTimeMillis = 0;
			}
		}
		return res;
	}
	/**
	 * The first call fixes both the duration and connectedTimeMillis; later calls return the
	 * cached value. Example: start at 1000 and first call at 4500 give 3500 from then on. A
	 * duration of 0 is recomputed on the next call.
	 */
	public long getConnectTime()
	{
		if (connectDurationMillis > 0) return connectDurationMillis;
		connectedTimeMillis = System.currentTimeMillis();
		connectDurationMillis =  System.currentTimeMillis() - startTimeMillis;
		return connectDurationMillis;
	}
	/**
	 * Sets the error code and feeds it through the same m2mListener path a finished connection
	 * takes.
	 */
	public void onComplete(int errorcode)
	{
		mErrorcode = errorcode;
		if (m2mListener != null)
		{
			m2mListener.onComplete(errorcode);
		}
	}
	/**
	 * Returns 0 when canceled or once the request is queued, and -100 when 9001 is still -1.
	 * needAuth implies the constructor added key 9001.
	 */
	private int startAuth()
	{
		if (mCanceled) return 0;
		int authPort = -1;
		try
		{
			if (portMapping != null)
			{
				authPort = portMapping.get(9001);
			}
		}
		catch (Exception e) {}
		if (authPort < 0)
		{
			return -100;
		}
		RequestParams request = new RequestParams();
		request.cmdType = 1005;
		request.port = authPort;
		request.listener = new RequestTask.RequestListener()
		{
			@Override
			public void onReqComplete(boolean complete, String result)
			{
				// A cancel during the request closes the connection and skips the auth report.
				if (mCanceled)
				{
					CloseConnect();
					return;
				}
				boolean ok = false;
				int status = 0;
				
				if (complete)
				{
					try
					{
						JSONObject json = new JSONObject(result);
						status = json.getInt("STATUS");
						// STATUS 0 is success; -1 also closes the connection and clears the
						// connection type.
						ok = status == 0;
						if (status == -1)
						{
							// status -1: close the connection
							CloseConnect();
							m2mConnectionType = -1;
						}
					}
					catch (JSONException e)
					{
						ok = false;
						// A reply without a parsable STATUS counts as -3, as does an incomplete
						// request.
						status = -3;
						try
						{
							JSONObject json = new JSONObject(result);
							String cmdId = json.getString("CMD_ID");
							cmdId.equals("ERROR_RSP");
						}
						catch (JSONException e1) {}
					}
				}
				else
				{
					status = -3;
				}
				if (authListener != null)
				{
					authListener.onAuthDone(ok, status);
				}
			}
		};
		logMessage(logPrefix, "authorization : start");
		// The server ID and credentials are passed as the request's arguments.
		new RequestTask(request).executeOnExecutor(RequestExecutor.getExecutor(), new String[]{serverId, account, password});
		return 0;
	}
	/**
	 * Returns true only when the tunnel API deletes the mapping with result 0.
	 */
	private boolean removePortMapping(int portNum)
	{
		boolean ret = false;
		if (tunnelApi != null && serverId != null)
		{
			int r = tunnelApi.delClientPortMapping(serverId, portNum);
			if (r == 0) ret = true;
		}
		return ret;
	}
	/**
	 * Turns startTask's code into a report. A cancel closes the connection without a report. Code
	 * 0 with needAuth starts startAuth, whose result arrives through authListener, so only an
	 * immediate failure is reported here, as -100.
	 */
	M2MResultListener m2mListener = new M2MResultListener()
	{
		@Override
		public void onComplete(int errorCode)
		{
			if (mCanceled)
			{
				CloseConnect();
			}
			else
			{
				if (errorCode == 0)
				{
					if (needAuth)
					{
						int val = startAuth();
						if (val < 0)
						{
							mErrorcode = val;
							if (connectionResultListener != null)
							{
								connectionResultListener.onComplete(self,
										new ErrorObject().getErrorObject(-100, "auth error."));
							}
						}
						return;
					}
				}
				if (connectionResultListener != null)
				{
					connectionResultListener.onComplete(self,
							new ErrorObject().getErrorObject(errorCode, null));
				}
			}
		}
	};
	/**
	 * Success reports 0; failure reports the status, such as -1 or -3.
	 */
	private AuthResultListener authListener = new AuthResultListener()
	{
		@Override
		public void onAuthDone(boolean done, int error)
		{
			if (done)
			{
				mErrorcode = 0;
			}
			else
			{
				mErrorcode = error;
			}
			logMessage(logPrefix, "authorization : done " + done);
			if (connectionResultListener != null)
			{
				connectionResultListener.onComplete(self,
						new ErrorObject().getErrorObject(mErrorcode, null));
			}
		}
	};
	/**
	 * Polls every 200 ms until both counts reach 10, at most 15 times. It then aggregates only
	 * records with a positive time; for example, 20, 30 and 40 ms give a min of 20, a max of 40
	 * and an average of 30.
	 */
	private void finishCmdTest()
	{
		int n = 15;
		do
		{
			try
			{
				Thread.sleep(200);
			}
			catch (InterruptedException e1)
			{
				e1.printStackTrace();
			}
		}
		while ((speedObject.SendCount != 10 || speedObject.ReceiveCount != 10) && --n > 0);
		if (cmdTask != null)
		{
			if (cmdTask != null)
			{
				cmdTask.stopConnect();
			}
			cmdTask = null;
			long min = Long.MAX_VALUE;
			long max = Long.MIN_VALUE;
			long avg = 0;
			int totalCNT = 0;
			for (Map.Entry<String, SpeedObject> set : pingRecords.entrySet())
			{
				long mt = set.getValue().getTimes();
				if (mt <= 0) continue;
				min = Math.min(min, mt);
				max = Math.max(max, mt);
				avg += mt;
				totalCNT ++;
			}
			speedObject.Min = (int) min;
			speedObject.Max = (int) max;
			// With no timed replies, min and max are reset to 0 instead of the extreme starting
			// values, and the average stays 0.
			if (totalCNT > 0)
				speedObject.Avg = (int) (avg / totalCNT);
			else
			{
				speedObject.Min = 0;
				speedObject.Max = 0;
			}
			if (speedTimeListener != null)
			{
				speedTimeListener.onComplete(self);
			}
			// Logged except in LAN mode without a tunnel.
			if (connect_mode != TunnelAPIs.TYPE_LAN || m2mConnectionType > 0)
				LogObject.P2PConnectInfo(SessionID, getConnectTime(), mErrorcode, m2mConnectionType, connect_mode, speedObject.Avg, extraInfo, domain);
		}
		pingRecords.clear();
		pingRecords = null;
	}
	/**
	 * Returns the live map, which CloseConnect resets to -1.
	 */
	public SparseIntArray getMappingPort() { return portMapping;}
	/**
	 * An echoed PING stamps the send time and counts a send, and the tenth triggers finishCmdTest.
	 * A PONG stamps the receive time; ERROR_RSP ends the first unanswered record. A failed request
	 * tears the channel down.
	 */
	private RequestTask.RequestListener pingListener = new RequestTask.RequestListener()
	{
		@Override
		public void onReqComplete(boolean complete, String result)
		{
			if (complete)
			{
				try
				{
					JSONObject json = new JSONObject(result);
					String sendIndex = null;
					String code = json.getString("CMD_ID");
					if (code != null)
					{
						if (code.equalsIgnoreCase("PING"))
						{
							// MSG carries the index string that startCmdChannel sent.
							sendIndex = json.getString("MSG");
							if(pingRecords.containsKey(sendIndex))
							{
								SpeedObject spd = pingRecords.get(sendIndex);
								if (spd != null)
									spd.setStartTime();
								speedObject.SendCount++;
							}
							if(speedObject.SendCount == 10)
							{
								finishCmdTest();
							}
							return;
						}
						else if (code.equalsIgnoreCase("PONG"))
						{
							sendIndex = json.getString("MSG");
							if (pingRecords.containsKey(sendIndex))
							{
								SpeedObject spd = pingRecords.get(sendIndex);
								if (spd != null)
									spd.setEndTime();
								speedObject.ReceiveCount++;
							}
						}
						else if (code.equalsIgnoreCase("ERROR_RSP"))
						{
							// Only the first record without an end time, in map order, is closed.
							for (Map.Entry<String, SpeedObject> set : pingRecords.entrySet())
							{
								if (set.getValue().End != 0) continue;
								else
								{
									set.getValue().setEndTime();
									speedObject.ReceiveCount++;
									break;
								}
							}
						}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				if (cmdTask != null)
				{
					cmdTask.stopConnect();
				}
				cmdTask = null;
				if (pingRecords != null)
				{
					pingRecords.clear();
					pingRecords = null;
				}
			}
			// PING returns early, so only replies and failures reach this check.
			if (speedObject.ReceiveCount == speedObject.SendCount)
			{
				speedObject.setEndTime();
			}
		}
	};
	/**
	 * Connects the command channel, then sends ten PINGs with MSG "0" through "9"; each record
	 * exists before its PING is sent, so the echo finds it. For example, i = 3 sends MSG "3".
	 */
	private void startCmdChannel(int port)
	{
		cmdTask  = new CMDTask(port, pingListener);
		cmdTask.startConnect();
		//========
		if (pingRecords == null)
		{
			pingRecords = new ArrayMap<>();
		}
		pingRecords.clear();
		for (int i = 0; i < 10; i++)
		{
			pingRecords.put(String.valueOf(i), new SpeedObject());
			String msg = String.format(Locale.US, "{\"CMD_ID\":\"PING\",\"MSG\":\"%d\", \"Keep-Alive\":true}", i);
			if (cmdTask != null) cmdTask.sendCommand(msg);
		}
	}
	/**
	 * Complete listener for connection task
	 */
	public interface ConnectionResultListener
	{
		/**
		 * on complete connection task
		 * @param orbTask connection object
		 * @param err error object
		 */
		 void onComplete(ORBConnectTask orbTask, ErrorObject err);
	}
	public interface AuthResultListener
	{
		/**
		 * @param authDone - return authentication result
		 * @param authError - return authentication error code
		 */
		void onAuthDone(boolean authDone, int authError);
	}
	/**
	 * Speed object for cmd test
	 */
	public class SpeedObject
	{
		/**
		 * 已送出數
		 */
		public int SendCount;
		/**
		 * 收到數
		 */
		public int ReceiveCount;
		/**
		 * 最小
		 */
		public int Min;
		/**
		 * 最大
		 */
		public int Max;
		/**
		 * 平均(10次)
		 */
		public int Avg;
		/**
		 * 起始時間
		 */
		public long Start;
		/**
		 * 結束時間
		 */
		public long End;
		public SpeedObject()
		{
			reset();
		}
		public void reset()
		{
			SendCount = 0;
			ReceiveCount = 0;
			// These extremes stand until finishCmdTest writes the computed values.
			Min = Integer.MAX_VALUE;
			Max = Integer.MIN_VALUE;
			Avg = 0;
			Start = 0;
			End = 0;
		}
		public void setStartTime()
		{
			Start = System.currentTimeMillis();
		}
		public void setEndTime()
		{
			End = System.currentTimeMillis();
		}
		/**
		 * Returns 0 for unanswered records (End 0) or reversed stamps; otherwise, for example,
		 * Start 1000 and End 1045 give 45.
		 */
		public int getTimes()
		{
			if (End <= Start) return 0;
			return (int) (End - Start);
		}
	}
	/**
	 * Complete listener for speed check
	 */
	public interface SpeedTimeListener
	{
		/**
		 * @param orbTask The connection object
		 */
		void onComplete(ORBConnectTask orbTask);
	}
	/**
	 * Listener for lost connections
	 */
	public interface ConnectionLostListener
	{
		/**
		 * @param sid Session ID
		 * @param errorCode Error code
		 */
		void onConnectionLost(String sid, int errorCode);
	}
	/**
	 * Runs startTask on the calling thread with the same 60-second watchdog as ConnectAsyncTask,
	 * then reports through m2mListener and removes pendingRunnable from the shared executor.
	 */
	class SyncConnectRunnable implements Runnable {
		ORBConnectTask owner = ORBConnectTask.this;
		private volatile boolean finished = false;
	@Override
	public void run()  {
	    resetState();
	    new Thread(new Runnable() {
	        @Override
	        public void run()
	        {
	            int timeoutCnt = 60;
	            while(timeoutCnt > 0)
	            {
	                timeoutCnt --;
	                try {
	                    Thread.sleep(1000);
	                } catch (InterruptedException e) {
	                }
	                // Stops early once onFinish runs. Otherwise, after 60 s it sets mCanceled so
	                // that startTask gives up, and removes the runnable from the shared executor.
	                if (finished) break;
	            }
	            if (!finished)
	            {
	            	owner.mCanceled = true;
	            	if (owner.pendingRunnable != null)
	            		RequestExecutor.getExecutor().remove(owner.pendingRunnable);
	            	owner.pendingRunnable = null;
	            	owner.logMessage(owner.logPrefix, "Thread need Interrupted ");
	            }
	        }
	    }
	).start();
	    // Blocks until startTask returns.
	    Boolean success = owner.startTask();
	    onFinish(success);
	}

	/**
	 * Plays the role of onPreExecute, so the start time and flag are fresh for each run.
	 */
	private void resetState()
	{
	    finished = false;
	    owner.mCanceled = false;
	    owner.startTimeMillis =  System.currentTimeMillis();
	}

	private void onFinish(Boolean success)
	{
	    // Set first, so the watchdog stops at its next tick; only a TRUE result is reported.
	    finished = true;
	    if (success)
	    {
	        if (owner.m2mListener != null)
	        {
	            owner.m2mListener.onComplete(owner.mErrorcode);
	        }
	    }
	    owner.logMessage(owner.logPrefix, "Thread finsh ");
	    if(owner.pendingRunnable != null)
	    {
	    	RequestExecutor.getExecutor().remove(owner.pendingRunnable);
	    	owner.pendingRunnable = null;
	    }
	}
	}
}

/*
 * Binds Java to the native orbwebm2m library: the natives start and stop LAN, host and client
 * tunnels and manage port mappings, while the public callback methods are entry points the native
 * side invokes with events. Each callback fans the event out in a fixed order: the private static
 * router, which forwards to host or P2P managers looked up in ZenvivioP2PManager, then the
 * per-instance mConnectCBListener2, then the static mAllLostListener, then mHostConnectListener or
 * mClientConnectListener. The static listener fields are shared by every instance, so registering
 * one affects all tunnels. A host connection also records the server ID, peer address and a status
 * of 0 on the instance.
 */
package com.zenvivio.m2m;

import android.os.PowerManager;
import android.util.Log;

import com.zenvivio.liborbwebiot.ZenvivioP2PManager;

import org.json.JSONObject;

public class TunnelAPIs {
    
	private static final boolean DEBUG = false;
	private static final String TAG = "M2M_TunnelAPIs";
	/**
	 * Starts at -1 and is set to 0 by hostConnectionCB; nothing in this class sets it back, so
	 * after the first host connection it stays 0.
	 */
	public int m_ntunnelStatus = -1;
    /**
     * Overwritten on each host connection, so this and m_strPeerAddress hold only the most recent
     * connection's values.
     */
    public String m_strP2PServerID = null;
    public String m_strPeerAddress = null;
	
	/**
	 * TYPE_P2P (6) equals TYPE_TCP|TYPE_UDP, TYPE_ALL_P2P (7) adds TYPE_LAN to that, and
	 * TYPE_RELAY_LAN (9) equals TYPE_RELAY|TYPE_LAN.
	 */
	public static final int TYPE_LAN = 1;
    public static final int TYPE_TCP = 2;
    public static final int TYPE_UDP = 4;
    public static final int TYPE_P2P = 6;
    public static final int TYPE_ALL_P2P = 7;
    public static final int TYPE_RELAY = 8;
	public static final int TYPE_RELAY_LAN = 9;
    
	
    static {
	    // Runs once when the class is first loaded; the native methods below can only be linked
	    // after this succeeds, and a failed load throws UnsatisfiedLinkError during class
	    // initialization.
	    System.loadLibrary("orbwebm2m");
	}


    public native int setConfigType(int cfgType);

    public static native String getM2MVersion();

    
    public static native int setConfigPath(String configPath);


    public native int init(String is64bit);
    
    
    public native int startHostLan(String hostSvrID);
    public native String startClientLan(String... clientSvrID);
    public native int stopLan();
    
    /**
     * The numbered variants add a relayType argument; host-side starts return an int, client-side
     * starts return a String.
     */
    public native int startConnHost(int type, String key, String extend);    
    public native int startConnHost2(int type, String key, String extend, int relayType);
    public native String startConnClient(int type, String key, String extend);
    public native String startConnClient2(int type, String key, String extend, int relayType);
    public native String startConnClient3(PowerManager Pm, int type, String key, String extend, int relayType);
    
    public native int stopConnHost(String extend);
    public native int stopConnClient(String extend);
    
    public native int addClientPortMapping(String peerAddr, int local, int remote);
    public native int delClientPortMapping(String peerAddr, int local);
    public native int addHostPortMapping(String peerAddr, String lipaddr, int lport, int rport);
    public native int delHostPortMapping(String peerAddr, String lipaddr, int rport);
    public native int ConnHostOnline(String peerAddr, String peerID);

    public native int GetClientTunnelConnType(String peerAddr);
    public native String GetClientTunnelPeerAddress(String peerAddr);

    public native String getHostVersion(String peerAddr, String peerID);   
    
    public interface HostConnectListener {
    	void notifyMsgCB(String strMsg);    	
    	void hostConnectionCB(String strServerAddr, String strServerID, String strPeerAddr, int nConnType);	
    }
    
    /**
     * Static, so one listener serves every TunnelAPIs instance and a later assignment replaces the
     * earlier one.
     */
    public static HostConnectListener mHostConnectListener = null;    
    
    
    public interface ClientConnectListener {
    	void clientDisConnectionCB(String strClientAddr, String strConnInfo, String strPeerAddr, int nConnType);  
    }
    
    public interface ConnectCBListener {
    	void notifyMsgCB(String strMsg);
    	void clientDisConnectionCB(String strClientAddr, String strConnInfo, String strPeerAddr, int nConnType);
    	void hostConnectionCB(String strServerAddr, String strServerID, String strPeerAddr, int nConnType);
    }
    
    /**
     * Per-instance listener, called after the static router and before the static listeners.
     */
    public ConnectCBListener mConnectCBListener2 = null;
    
    /**
     * Built-in router, always dispatched first. It forwards native events to the managers
     * registered in ZenvivioP2PManager before any application listener sees them.
     */
    private static final ConnectCBListener mConnectCBListener = new ConnectCBListener() {    	
		public void notifyMsgCB(String strMsg) {
			try {					
				// Expects JSON with string fields SID and Msg; if the text is not JSON or either
				// key is missing, JSONObject throws and the event is only logged by the catch
				// below, reaching no manager.
				JSONObject jsonObj = new JSONObject(strMsg);  						
				String strSID = jsonObj.getString("SID");						
				String strEvent = jsonObj.getString("Msg");	
				
				if(strSID!=null) {									
					P2PHostManager mP2PHostManager = ZenvivioP2PManager.getInstance().getP2PHostManager(strSID);            		
					if(mP2PHostManager!=null) {
			    		// SID selects the host manager and only the Msg value is passed on to its
			    		// listener.
			    		ZenvivioP2PManager.P2PHost_OnEventListener mObj = mP2PHostManager.mConnectResultListener;
			            if (mObj != null) {
			            	mObj.onMsg(strEvent);
			            }
					}
				}
			} catch (Exception e) {
				Log.v(TAG, "notifyMsgCB Exception: "+e.toString());	
			}
		}

		public void clientDisConnectionCB(String strServerAddr, String strServerID,	String strPeerAddr, int nConnType) {	
			// Only the part before the first underscore is used as the manager ID, e.g. a server
			// ID of "abc_2" looks up "abc"; an ID with no underscore is used whole.
			String[] strIDs = strServerID.split("_");
            String strID = "N/A";
            if(strIDs!=null) strID = strIDs[0];            	
            
			P2PManager mP2PManager = null;
			int nP2PType = 0;
			
			// nConnType is tested as a bit mask; when both speed bits are set the high-speed
			// manager is tried first, and nP2PType keeps the type actually matched so the removal
			// and listener call below use the same one.
			if((nConnType&P2PManager.P2PTYPE_SPEED_HIGH)>0) {
            	nP2PType = P2PManager.P2PTYPE_SPEED_HIGH;
            	mP2PManager = ZenvivioP2PManager.getInstance().getP2PManager(strID, nP2PType);
            }
			
			// Fall back to the normal-speed manager when no high-speed one was found
			if(mP2PManager==null && (nConnType&P2PManager.P2PTYPE_SPEED_NORMAL)>0) {
            	nP2PType = P2PManager.P2PTYPE_SPEED_NORMAL;
            	mP2PManager = ZenvivioP2PManager.getInstance().getP2PManager(strID, nP2PType);
            }
		        
		    if (mP2PManager != null) {
		    	// The manager is removed from the registry before its lost listener is called,
		    	// using the ID prefix and the matched type.
		    	ZenvivioP2PManager.getInstance().removeP2PManagerByID(strID, nP2PType);	
		        P2PManager.P2P_OnConnectionLostListener mConnectionLostListener = mP2PManager.mP2P_OnConnectionLostListener;
		        if (mConnectionLostListener != null) mConnectionLostListener.onConnectionLost(strID, nP2PType);	
		    }
		}

		public void hostConnectionCB(String strServerAddr, String strServerID,	String strPeerAddr, int nConnType) {
			
			// Keyed by the prefix of the server address rather than the server ID used on
			// disconnect, e.g. "host1_x" selects host manager "host1"; with no manager or no
			// listener the incoming connection is dropped without notice.
			String[] strIDs = strServerAddr.split("_");
            String strID = "N/A";
            if(strIDs!=null) strID = strIDs[0];
		
			 
			P2PHostManager mP2PHostManager = ZenvivioP2PManager.getInstance().getP2PHostManager(strID);
            if(mP2PHostManager!=null) {
            	ZenvivioP2PManager.P2PHost_OnEventListener mEventListener = mP2PHostManager.mConnectResultListener;
                if (mEventListener != null) mEventListener.onClientInComing(nConnType, strPeerAddr, strServerAddr);
            }
		}};
		
	public static ConnectCBListener mAllLostListener = null;
	public static ClientConnectListener mClientConnectListener = null;      
		
    // Called from native code
    public void hostConnectionCB(String strSvrAddr, String strSvrID, String strPeerAddr, int nConnType) {
    	// The state is stored before any listener runs, so listeners can read the new values from
    	// this instance.
    	m_ntunnelStatus = 0;
    	m_strP2PServerID = strSvrID;
    	m_strPeerAddress = strPeerAddr;    	
    	    	
    	// Each listener is null-checked separately; an exception thrown by one is not caught here,
    	// so it propagates to the caller and skips the listeners after it.
    	if (mConnectCBListener!=null) {
    		mConnectCBListener.hostConnectionCB(strSvrAddr, strSvrID, strPeerAddr, nConnType);	
    	}    	    	
    	
    	if (mConnectCBListener2!=null) {
    		mConnectCBListener2.hostConnectionCB(strSvrAddr, strSvrID, strPeerAddr, nConnType);
    	}
    	
    	if (mAllLostListener!= null)    {
    		mAllLostListener.hostConnectionCB(strSvrAddr, strSvrID, strPeerAddr, nConnType);
    	}
    	
    	if (null != mHostConnectListener) {
    		mHostConnectListener.hostConnectionCB(strSvrAddr, strSvrID, strPeerAddr, nConnType);
    	}
    	
    }
    
 // Called from native code
    public void clientDisConnectionCB(String strClientAddr, String strServerID, String strPeerAddr, int nConnType) {
    	// Unlike hostConnectionCB, a disconnect leaves m_ntunnelStatus and the stored server ID
    	// and peer address unchanged.
    	if (mConnectCBListener!=null) {
    		mConnectCBListener.clientDisConnectionCB(strClientAddr, strServerID, strPeerAddr, nConnType);	
    	}    	
    	
    	if (mConnectCBListener2!=null) {
    		mConnectCBListener2.clientDisConnectionCB(strClientAddr, strServerID, strPeerAddr, nConnType);
    	}
    	
    	if (mAllLostListener!= null)    {
    		mAllLostListener.clientDisConnectionCB(strClientAddr, strServerID, strPeerAddr, nConnType);
    	}
    	
    	if (null != mClientConnectListener) {
    		mClientConnectListener.clientDisConnectionCB(strClientAddr, strServerID, strPeerAddr, nConnType);
    	}
    	
    }
 
    
    /**
     * The last step goes to mHostConnectListener because ClientConnectListener has no message
     * callback; the router catches its own parsing errors, but the listeners after it are not
     * guarded.
     */
    public void notifyMsgCB(String strMsg) {    	
    	if (mConnectCBListener!=null) {
    		mConnectCBListener.notifyMsgCB(strMsg);	
    	}
    	
    	if (mConnectCBListener2!=null) {
    		mConnectCBListener2.notifyMsgCB(strMsg);
    	}
    	
    	if (mAllLostListener!= null)    {
    		mAllLostListener.notifyMsgCB(strMsg);
    	}
    	
    	if (null != mHostConnectListener) {
    		mHostConnectListener.notifyMsgCB(strMsg);
    	}
    	
    }
}

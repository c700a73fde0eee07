/*
 * Retries or reports failure for its owning manager when a P2PManager connection is lost.
 */
package com.zenvivio.libm2m.manager;

import com.zenvivio.Log.LogObject;
import com.zenvivio.m2m.P2PManager;

class P2PLostListener implements P2PManager.P2P_OnConnectionLostListener {

/**
 * Dereferenced without a null check, so it must be set first.
 */
M2MDeviceManager owner;

@Override
public void onConnectionLost(String sessionId, int errorCode) {
	LogObject.L(sessionId, "[" + sessionId + "] onConnectionLost : " + errorCode + " errorcode " + owner.cameraInfo.errorCode);

	P2PManager p2pmgr = this.owner.refreshP2PManager();
	// refreshP2PManager already updated status; only a missing manager with a non-negative code
	// retries.
	if ( owner.cameraInfo.errorCode >= 0 ) {
		if ( p2pmgr == null ) {
			owner.lastConnectTime = System.currentTimeMillis();
			if ( owner.autoConnect == true ) {
				this.owner.scheduleConnect(1000, this.owner.networkType, 6);
			} else {
				owner.cameraInfo.p2pType = -1;
				owner.broadcastStatus(owner.cameraInfo.errorCode);
			}
		}
	}
}

}

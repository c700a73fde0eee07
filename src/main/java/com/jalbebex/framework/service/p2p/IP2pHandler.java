package com.jalbebex.framework.service.p2p;

import android.app.Notification;

import java.util.List;

/** What the P2P service does when the network or the cameras change (told by NetworkChangeReceiver). */
public interface IP2pHandler {

    void onNetworkDisconnected();

    void onNetworkChangeCompleted();

    void onCameraStatusChanged(String userToken, List<P2pDevice> p2pDevices);

    void onServiceStatusChanged(int flag, Notification notification);
}

package com.jalbebex.framework.service.p2p;

/** Told by a P2pClient how its session to a camera ends up. */
public interface P2pEventHandler {
    void onP2pSessionOpenSucceeded(String registrationId);

    void onP2pSessionOpenFailed(String registrationId);

    void onP2pSessionTimeout(String registrationId);
}

package com.jalbebex.framework.service.p2p;

/** Receives the talkback audio a camera sends over a live P2P session. */
public interface P2pTalkbackHandler {
    void onP2pTalkbackReceived(byte[] data, int len);

    void onTimeout(String registrationId);
}

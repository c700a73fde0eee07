package com.jalbebex.devcomm.impl.hubble;

/**
 * What carries commands and talkback audio over an open P2P session. P2pCommunicationManager holds
 * one while a session is up; while it holds none, commands take the server path.
 */
public interface IP2pCommunicationHandler {

    /** Sends one command ("action=command&command=...") to the camera and returns its reply, or null. */
    String sendCommand(String command);

    void sendTalkbackData(byte[] data, int offset, int length);
}

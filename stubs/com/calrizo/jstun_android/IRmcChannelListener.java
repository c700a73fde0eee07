package com.calrizo.jstun_android;

/**
 * Stand-in for the callback interface of the native P2P channel library (not served by any
 * registry): what an RmcChannel reports to its owner.
 */
public interface IRmcChannelListener {
    void onRmcChannelConnected();

    void onRmcChannelDisconnected();

    void onRmcChannelHandshakeFailed();

    void onRmcJpegUpdated(byte[] data, int len);

    void onRmcTalkbackDataReceived(byte[] data, int len);
}

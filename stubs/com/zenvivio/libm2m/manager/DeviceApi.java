package com.zenvivio.libm2m.manager;

/** Stand-in for the remote-connection vendor SDK (com.zenvivio, not served by any registry): the app's handle on one camera's remote connection. */
public interface DeviceApi {
    interface RTSPPointCallback {
        void onResult(boolean success, String rtspPoint);
    }

    void CloseConnect();
    void RestartConnect();
    Object getCameraInfo();
    int getErrorCode();
    int getLocalPort(int remotePort);
    int getLocalPort(int remotePort, int connectTimes);
    int getNetworkType();
    int getP2PType();
    String getRTSPPoint();
    void getRTSPPoint(RTSPPointCallback callback);
    String getSID();
    String getServerID();
    void onNetworkChange(int type);
    void release();
}

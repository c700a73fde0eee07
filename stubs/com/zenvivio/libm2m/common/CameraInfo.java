package com.zenvivio.libm2m.common;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the remote-connection vendor SDK (com.zenvivio, not served by any registry): a camera to connect to, by session id, and its connection state. */
public class CameraInfo {
    public String sid, name, account, password, rtspUser, rtspPassword;
    public List<Integer> remotePorts;
    public int rtspPort;
    public int p2pType;
    public int errorCode;

    public CameraInfo setSID(String sid) { this.sid = sid; return this; }
    public CameraInfo setName(String name) { this.name = name; return this; }
    public CameraInfo setRTSPPort(int port) { this.rtspPort = port; return this; }

    public CameraInfo setPort(int[] ports) {
        remotePorts = new ArrayList<>();
        for (int port : ports) remotePorts.add(port);
        return this;
    }

    public CameraInfo setRTSPUser(String user, String password) {
        rtspUser = user;
        rtspPassword = password;
        return this;
    }

    public CameraInfo setIDPassword(String account, String password) {
        this.account = account;
        this.password = password;
        return this;
    }
}

package com.zenvivio.m2m;

import java.util.List;

/** Stand-in for the remote-connection vendor SDK (com.zenvivio, not served by any registry): what a connection is made with: session id, ports, account, rendezvous address. */
public class ORBConnectObject {
    public static boolean LOG_DEBUG = false;

    public String SessionID;
    public List<Integer> mPorts;
    public String m2m_account;
    public String m2m_password;
    public String rdz_ip;

    public static void setupLog(boolean enable) {
        LOG_DEBUG = enable;
    }
}

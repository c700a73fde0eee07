package com.zenvivio.liborbwebiot;

import android.content.Context;

import java.net.InetAddress;

/**
 * Stand-in for the remote-connection vendor SDK (com.zenvivio, not served by any registry): where the rendezvous server is. Its domain is a setting (setRDZDomain), "localhost" unless
 * set, and the address is what the domain resolves to; releaseSDK forgets it.
 */
public class ZenvivioM2MSDK {
    private static final ZenvivioM2MSDK INSTANCE = new ZenvivioM2MSDK();
    private static String sDomain = "localhost";
    private static int sRegion;
    private volatile String mIp;
    private boolean mUseDomainName;

    public static ZenvivioM2MSDK getInstance() {
        return INSTANCE;
    }

    public static void setRDZDomain(String domain) {
        sDomain = domain;
    }

    public static void setRegion(int region) {
        sRegion = region;
    }

    public void initConfig(Context context) {
    }

    public void setupDonameAddress(boolean useDomainName) {
        mUseDomainName = useDomainName;
        changeIP();
    }

    /** Resolves the domain again; the address is null when it does not resolve. */
    public void changeIP() {
        try {
            mIp = InetAddress.getByName(sDomain).getHostAddress();
        } catch (Exception e) {
            mIp = null;
        }
    }

    public String getIP() {
        return mIp;
    }

    public String getConnectPath() {
        return mIp;
    }

    public void releaseSDK() {
        mIp = null;
    }
}

package com.calrizo.jstun_android;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the native STUN client library (not served by any registry). It opens the UDP
 * socket a P2P session runs on, bound to this machine's loopback address. There is no STUN
 * server here, so the public endpoint it reports is the local one. Sockets are handed to an
 * RmcChannel by a number, as the native library hands a socket descriptor.
 */
public class StunClient {

    private static final Map<Integer, DatagramSocket> SOCKETS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_SOCK = new AtomicInteger(1);

    private int mP2pMode;
    private int mSock = -1;
    private DatagramSocket mSocket;
    private String mLocalIp;

    /** The socket registered under a descriptor, or null. */
    static DatagramSocket socket(int sock) {
        return SOCKETS.get(sock);
    }

    public void setP2pMode(int p2pMode) {
        mP2pMode = p2pMode;
    }

    public int getP2pMode() {
        return mP2pMode;
    }

    public void init() {
        destroy();
        try {
            mSocket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            mSock = NEXT_SOCK.getAndIncrement();
            SOCKETS.put(mSock, mSocket);
        } catch (SocketException e) {
            mSocket = null;
            mSock = -1;
        }
    }

    public int get_sock() {
        return mSock;
    }

    public boolean isRunning() {
        return mSocket != null && !mSocket.isClosed();
    }

    /** The address the phone has on the local network, as the app reports it to the camera. */
    public void setLocal_ip(String localIp) {
        mLocalIp = localIp;
    }

    public String getLocal_ip() {
        if (mLocalIp != null) {
            return mLocalIp;
        }
        return isRunning() ? mSocket.getLocalAddress().getHostAddress() : null;
    }

    public int getLocal_port() {
        return isRunning() ? mSocket.getLocalPort() : -1;
    }

    public String getPublic_ip() {
        return isRunning() ? mSocket.getLocalAddress().getHostAddress() : null;
    }

    public int getPublic_port() {
        return getLocal_port();
    }

    public void destroy() {
        if (mSocket != null) {
            SOCKETS.remove(mSock);
            mSocket.close();
            mSocket = null;
            mSock = -1;
        }
    }
}

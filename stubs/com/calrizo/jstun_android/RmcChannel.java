package com.calrizo.jstun_android;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the native P2P channel library (not served by any registry). It runs a session
 * with a camera over the UDP socket of a StunClient, in plain datagrams:
 * "HELLO key" (answered "WELCOME" or "DENIED"), "CMD command" (answered "RES reply"),
 * "BYE", "TALK"+audio (talkback to the camera); the camera sends "JPEG"+image and "TALK"+audio.
 * Channel type 0 (local) and 1 (remote) talk to the camera's endpoint, type 2 (relay) to the
 * server endpoint. The channel counts as disconnected when nothing arrives for
 * {@link #RECEIVE_TIMEOUT_MS}.
 */
public class RmcChannel {

    static final int RECEIVE_TIMEOUT_MS = 10000;
    private static final int COMMAND_TIMEOUT_MS = 5000;

    private final IRmcChannelListener mListener;
    private final BlockingQueue<String> mReplies = new LinkedBlockingQueue<>();
    /** The newest picture the camera sent, for the player reading the stream over the session. */
    private final BlockingQueue<byte[]> mJpegs = new LinkedBlockingQueue<>(1);
    private DatagramSocket mSocket;
    private int mSockFd = -1;
    private String mDestIp, mServerIp, mRandomNumber, mAesKey, mCameraMac;
    private int mDestPort = -1, mServerPort = -1;
    private int mChannelType, mChannelMode, mSessionType;
    private boolean mFrameFiltering, mAlwaysSendAccessStream;
    private volatile boolean mInitDone, mRunning, mConnected;

    public RmcChannel(IRmcChannelListener listener) {
        mListener = listener;
    }

    public static String getRmcChannelModeName(int mode) {
        switch (mode) {
            case 0:
                return "PREVIEW";
            case 3:
                return "FULL";
            default:
                return "MODE_" + mode;
        }
    }

    public void setSockFd(int sockFd) {
        mSockFd = sockFd;
        mSocket = StunClient.socket(sockFd);
    }

    public boolean hasP2pDirectInfo() {
        return mDestIp != null && !mDestIp.isEmpty() && mDestPort > 0;
    }

    public boolean hasP2pRelayInfo() {
        return mServerIp != null && !mServerIp.isEmpty() && mServerPort > 0;
    }

    /** Ready when there is a socket and an endpoint for the channel type. */
    public boolean startInit() {
        mInitDone = mSocket != null && !mSocket.isClosed()
                && (mChannelType == 2 ? hasP2pRelayInfo() : hasP2pDirectInfo());
        return mInitDone;
    }

    public boolean isInitDone() {
        return mInitDone;
    }

    /** Greets the camera and, in the background, waits for it and receives what it sends. */
    public boolean start() {
        if (!mInitDone) {
            return false;
        }
        mRunning = true;
        mReplies.clear();
        final DatagramSocket socket = mSocket;
        Thread receiver = new Thread(() -> receive(socket), "RmcChannel-" + mSockFd);
        receiver.setDaemon(true);
        receiver.start();
        return send("HELLO " + (mAesKey == null ? "" : mAesKey));
    }

    private void receive(DatagramSocket socket) {
        byte[] buffer = new byte[65507];
        try {
            socket.setSoTimeout(RECEIVE_TIMEOUT_MS);
            while (mRunning) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
                String text = new String(data, 0, Math.min(data.length, 7), StandardCharsets.US_ASCII);
                if (text.startsWith("WELCOME")) {
                    mConnected = true;
                    mListener.onRmcChannelConnected();
                } else if (text.startsWith("DENIED")) {
                    mRunning = false;
                    mListener.onRmcChannelHandshakeFailed();
                    mListener.onRmcChannelDisconnected();
                } else if (text.startsWith("RES ")) {
                    mReplies.offer(new String(data, 4, data.length - 4, StandardCharsets.UTF_8));
                } else if (text.startsWith("JPEG")) {
                    mJpegs.clear();
                    mJpegs.offer(Arrays.copyOfRange(data, 4, data.length));
                    mListener.onRmcJpegUpdated(Arrays.copyOfRange(data, 4, data.length), data.length - 4);
                } else if (text.startsWith("TALK")) {
                    mListener.onRmcTalkbackDataReceived(Arrays.copyOfRange(data, 4, data.length), data.length - 4);
                }
            }
        } catch (SocketTimeoutException e) {
            if (mRunning) {
                mRunning = false;
                mConnected = false;
                mListener.onRmcChannelDisconnected();
            }
        } catch (IOException e) {
            // The socket was closed: the session ended.
        }
        mConnected = false;
    }

    private boolean send(String message) {
        String ip = mChannelType == 2 ? mServerIp : mDestIp;
        int port = mChannelType == 2 ? mServerPort : mDestPort;
        byte[] data = message.getBytes(StandardCharsets.UTF_8);
        try {
            mSocket.send(new DatagramPacket(data, data.length, new InetSocketAddress(ip, port)));
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /** Sends a camera command over the session and waits for its reply; null without one. */
    public String sendCommand(String command) {
        if (!mConnected) {
            return null;
        }
        mReplies.clear();
        if (!send("CMD " + command)) {
            return null;
        }
        try {
            return mReplies.poll(COMMAND_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return null;
        }
    }

    /** The next picture the camera sends over the session (waits up to the timeout); null without one. */
    public byte[] takeJpeg(long timeoutMs) {
        try {
            return mConnected ? mJpegs.poll(timeoutMs, TimeUnit.MILLISECONDS) : null;
        } catch (InterruptedException e) {
            return null;
        }
    }

    /** Sends talkback audio (the phone's microphone) to the camera over the session. */
    public boolean sendTalkbackData(byte[] data, int offset, int length) {
        if (!mConnected) {
            return false;
        }
        byte[] packet = new byte[length + 4];
        System.arraycopy("TALK".getBytes(StandardCharsets.US_ASCII), 0, packet, 0, 4);
        System.arraycopy(data, offset, packet, 4, length);
        String ip = mChannelType == 2 ? mServerIp : mDestIp;
        int port = mChannelType == 2 ? mServerPort : mDestPort;
        try {
            mSocket.send(new DatagramPacket(packet, packet.length, new InetSocketAddress(ip, port)));
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    public void sendChangeModeCmd(String command) {
        sendCommand(command);
    }

    public void stop() {
        if (mRunning && mSocket != null && !mSocket.isClosed()) {
            send("BYE");
        }
        mRunning = false;
        mConnected = false;
    }

    public void destroy() {
        stop();
        mInitDone = false;
        mSocket = null;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isValid() {
        return mInitDone && mConnected;
    }

    public long getRmcChannelInfoPtr() {
        return mInitDone ? mSockFd : 0;
    }

    public String getRmcConnectionTypeAnalytic() {
        return mChannelType == 0 ? "local" : mChannelType == 2 ? "relay" : "remote";
    }

    public int getRmcChannelType() { return mChannelType; }
    public void setRmcChannelType(int type) { mChannelType = type; }
    public int getChannelMode() { return mChannelMode; }
    public void setChannelMode(int mode) { mChannelMode = mode; }
    public void setRmcSessionType(int type) { mSessionType = type; }
    public void setFrameFilteringEnabled(boolean enabled) { mFrameFiltering = enabled; }
    public void setAlwaysSendAccessStream(boolean always) { mAlwaysSendAccessStream = always; }
    public String getDestIp() { return mDestIp; }
    public void setDestIp(String ip) { mDestIp = ip; }
    public int getDestPort() { return mDestPort; }
    public void setDestPort(int port) { mDestPort = port; }
    public String getServerIp() { return mServerIp; }
    public void setServerIp(String ip) { mServerIp = ip; }
    public int getServerPort() { return mServerPort; }
    public void setServerPort(int port) { mServerPort = port; }
    public String getRandomNumber() { return mRandomNumber; }
    public void setRandomNumber(String randomNumber) { mRandomNumber = randomNumber; }
    public String getAesKey() { return mAesKey; }
    public void setAesKey(String aesKey) { mAesKey = aesKey; }
    public String getCameraMac() { return mCameraMac; }
    public void setCameraMac(String mac) { mCameraMac = mac; }
}

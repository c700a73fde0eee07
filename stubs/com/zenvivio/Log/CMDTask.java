package com.zenvivio.Log;

import com.zenvivio.liborbwebiot.RequestTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the remote-connection vendor SDK (com.zenvivio, not served by any registry): a command channel to the camera through a mapped local port; each line sent is answered
 * by one line, handed to the listener.
 */
public class CMDTask {
    private final int mPort;
    private final RequestTask.RequestListener mListener;
    private Socket mSocket;
    private PrintWriter mOut;

    public CMDTask(int port, RequestTask.RequestListener listener) {
        mPort = port;
        mListener = listener;
    }

    public synchronized void startConnect() {
        try {
            mSocket = new Socket(InetAddress.getLoopbackAddress(), mPort);
            mOut = new PrintWriter(mSocket.getOutputStream(), true);
            final BufferedReader in = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), StandardCharsets.UTF_8));
            Thread reader = new Thread(() -> {
                try {
                    for (String line; (line = in.readLine()) != null; ) mListener.onReqComplete(true, line);
                } catch (Exception e) {
                    // closed
                }
            }, "CMDTask");
            reader.setDaemon(true);
            reader.start();
        } catch (Exception e) {
            mListener.onReqComplete(false, null);
        }
    }

    public synchronized void sendCommand(String message) {
        if (mOut != null) mOut.println(message);
    }

    public synchronized void stopConnect() {
        try {
            if (mSocket != null) mSocket.close();
        } catch (Exception e) {
            // already closed
        }
        mSocket = null;
        mOut = null;
    }
}

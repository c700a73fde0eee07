package com.syvalia.stubs.camera;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the cameras' answer to the local network scan (a device, not rebuilt here). On
 * localhost it listens on the scan's UDP request port and, for each plugged-in {@link Camera}
 * whose HTTP interface is served, replies to the sender in the 41-byte form the scan reads:
 * "Mot-Cam" at 0, the HTTP port at 16..23, the MAC (upper case, with colons) at 24..40. A query
 * naming a MAC (at its end, after the sender's address) is answered only by that camera.
 */
public final class CameraDiscovery {
    public static final int REQUEST_PORT = 10000;
    private static final String QUERY = "Mot-Cam QUERY";
    private static final java.util.regex.Pattern MAC_AT_END =
            java.util.regex.Pattern.compile("([0-9a-fA-F]{2}(:[0-9a-fA-F]{2}){5})$");

    private static DatagramSocket socket;

    private CameraDiscovery() {
    }

    public static synchronized void start() throws IOException {
        if (socket != null) return;
        // The port is the scan's own; another run on this machine may hold it for a while.
        DatagramSocket s = null;
        for (int tries = 0; s == null; tries++) {
            try {
                s = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), REQUEST_PORT));
            } catch (SocketException taken) {
                if (tries >= 300) throw taken;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    throw taken;
                }
            }
        }
        final DatagramSocket bound = s;
        socket = bound;
        Thread thread = new Thread(() -> serve(bound), "camera-discovery");
        thread.setDaemon(true);
        thread.start();
    }

    public static synchronized void stop() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    /** A MAC as the scan writes it: "AA:BB:CC:DD:EE:FF". */
    public static String withColons(String mac) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mac.length(); i += 2) {
            if (i > 0) sb.append(':');
            sb.append(mac, i, Math.min(i + 2, mac.length()));
        }
        return sb.toString().toUpperCase();
    }

    private static void serve(DatagramSocket s) {
        byte[] buffer = new byte[128];
        while (!s.isClosed()) {
            DatagramPacket request = new DatagramPacket(buffer, buffer.length);
            try {
                s.receive(request);
            } catch (SocketException closed) {
                return;
            } catch (IOException e) {
                continue;
            }
            String query = new String(request.getData(), 0, request.getLength(), StandardCharsets.UTF_8);
            if (!query.startsWith(QUERY)) continue;
            java.util.regex.Matcher named = MAC_AT_END.matcher(query);
            String wanted = named.find() ? named.group(1).toUpperCase() : null;
            for (Camera camera : Camera.all()) {
                int port = camera.httpPort();
                String mac = withColons(camera.macAddress);
                if (port < 0 || (wanted != null && !wanted.equals(mac))) continue;
                byte[] reply = String.format("%-9s%-7s%-8d%s", "Mot-Cam", "REPLY", port, mac)
                        .getBytes(StandardCharsets.UTF_8);
                try {
                    s.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
                } catch (IOException ignored) {
                    // the scanner has gone
                }
            }
        }
    }
}

package com.syvalia.stubs.camera;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The P2P side of the camera stand-in: the sessions it opens on request, each a UDP socket on
 * localhost that speaks the datagrams of the P2P channel stand-in (RmcChannel): "HELLO key" is
 * answered "WELCOME" when the key is the session's, else "DENIED"; "CMD c" is answered
 * "RES " + the camera's reply to c; "TALK" + audio is talkback, played by the camera (counted in
 * {@link Camera#talkbackBytes}); "BYE" ends the stream. While a peer is connected the camera
 * streams "JPEG" + a frame every {@link #FRAME_INTERVAL_MS}.
 * <ul>
 * <li>get_session_key&mode=M&port1=P&ip=I&streamname=S : opens session S, as
 * "get_session_key: error=200,key=HEX&ip=127.0.0.1&port1=PORT&upnp=0&sip=127.0.0.1&sp=PORT&rn=HEX"
 * (key and rn hex-encoded), or error=400 without a stream name;</li>
 * <li>close_p2p_rtsp_stun&streamname=S : closes it; p2p_ses_mode_set&value=V&streamname=S :
 * sets its channel mode; p2p_ses_mode_get&streamname=S : reads it.</li>
 * </ul>
 */
public final class CameraP2p {

    static final int FRAME_INTERVAL_MS = 500;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The open sessions by stream name. */
    public final Map<String, Session> sessions = new ConcurrentHashMap<>();

    /** The reply to a P2P command, or null when the command is not about P2P. */
    String command(Camera camera, String name, Map<String, String> params) {
        String stream = params.get("streamname");
        switch (name) {
            case "get_session_key": {
                if (stream == null || stream.isEmpty()) return name + ": error=400,";
                try {
                    Session session = new Session(camera, params.get("mode"));
                    Session old = sessions.put(stream, session);
                    if (old != null) old.close();
                    String port = String.valueOf(session.socket.getLocalPort());
                    return name + ": error=200,key=" + hex(session.key) + "&ip=127.0.0.1&port1=" + port
                            + "&upnp=0&sip=127.0.0.1&sp=" + port + "&rn=" + hex(session.randomNumber);
                } catch (IOException e) {
                    return name + ": error=500,";
                }
            }
            case "close_p2p_rtsp_stun": {
                Session session = stream == null ? null : sessions.remove(stream);
                if (session == null) return name + ": -1";
                session.close();
                return name + ": 0";
            }
            case "p2p_ses_mode_set":
            case "p2p_ses_mode_get": {
                Session session = stream == null ? null : sessions.get(stream);
                if (session == null) return name + ": -1";
                if (name.endsWith("set")) session.channelMode = params.get("value");
                return name + ": " + (name.endsWith("set") ? "0" : session.channelMode);
            }
            default:
                return null;
        }
    }

    void closeAll() {
        for (Session session : sessions.values()) session.close();
        sessions.clear();
    }

    private static String hex(String text) {
        StringBuilder sb = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.US_ASCII)) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static String randomText(int length) {
        String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(letters.charAt(RANDOM.nextInt(letters.length())));
        return sb.toString();
    }

    /** One P2P session of the camera. */
    public static final class Session {
        final Camera camera;
        public final String mode;
        final String key = randomText(16);
        final String randomNumber = randomText(8);
        final DatagramSocket socket;
        /** The app's socket once it said hello with the right key. */
        public volatile SocketAddress peer;
        public volatile String channelMode = "4";
        /** Frames sent to the peer so far. */
        public volatile int framesSent;

        Session(Camera camera, String mode) throws IOException {
            this.camera = camera;
            this.mode = mode;
            socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            Thread receiver = new Thread(this::receive, "CameraP2p-" + socket.getLocalPort());
            receiver.setDaemon(true);
            receiver.start();
        }

        private void receive() {
            byte[] buffer = new byte[65507];
            while (!socket.isClosed()) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (IOException e) {
                    return;
                }
                String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                SocketAddress from = packet.getSocketAddress();
                if (text.startsWith("HELLO ")) {
                    boolean ok = key.equals(text.substring(6));
                    send(from, (ok ? "WELCOME" : "DENIED").getBytes(StandardCharsets.US_ASCII));
                    if (ok && peer == null) {
                        peer = from;
                        Thread streamer = new Thread(this::stream, "CameraP2pStream-" + socket.getLocalPort());
                        streamer.setDaemon(true);
                        streamer.start();
                    }
                } else if (text.startsWith("CMD ") && from.equals(peer)) {
                    String command = text.substring(4);
                    send(from, ("RES " + camera.command(command)).getBytes(StandardCharsets.UTF_8));
                } else if (text.startsWith("TALK") && from.equals(peer)) {
                    camera.talkbackBytes.addAndGet(packet.getLength() - 4);
                } else if (text.startsWith("BYE") && from.equals(peer)) {
                    peer = null;
                }
            }
        }

        /** Streams the camera's picture, a JPEG frame, while the peer stays. */
        private void stream() {
            byte[] frame = CameraStream.jpegFrame(camera);
            byte[] packet = new byte[frame.length + 4];
            System.arraycopy("JPEG".getBytes(StandardCharsets.US_ASCII), 0, packet, 0, 4);
            System.arraycopy(frame, 0, packet, 4, frame.length);
            SocketAddress to;
            while ((to = peer) != null && !socket.isClosed()) {
                send(to, packet);
                framesSent++;
                try {
                    Thread.sleep(FRAME_INTERVAL_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        private void send(SocketAddress to, byte[] data) {
            try {
                socket.send(new DatagramPacket(data, data.length, to));
            } catch (IOException e) {
                // the peer went away
            }
        }

        void close() {
            peer = null;
            socket.close();
        }
    }
}

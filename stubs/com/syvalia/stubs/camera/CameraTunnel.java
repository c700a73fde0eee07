package com.syvalia.stubs.camera;

import com.zenvivio.m2m.TunnelAPIs;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for a camera's side of the remote connection (the device is not rebuilt). Given the key
 * and password of the cloud's record ("zenvivio"), the camera goes online as a host of the native
 * tunnel library ({@link TunnelAPIs}; its stand-in is stubs/native/orbwebm2m.c) and serves through
 * it its local HTTP interface (the tunnel's port 80) and the account check (port 9001: one JSON
 * line {"CMD_TYPE":1005,"ARG0":server id,"ARG1":account,"ARG2":password}, answered {"STATUS":0},
 * or {"STATUS":-1} for another password). {@link #stop()} (also {@link Camera#remove}) takes it
 * offline, and the clients connected to it hear that they lost it.
 */
public class CameraTunnel {
    private final Camera camera;
    /** The camera's handle on the tunnel library while online; its fields tell the last client. */
    public volatile TunnelAPIs host;
    private String key;
    private String password;
    private ServerSocket auth;

    CameraTunnel(Camera camera) {
        this.camera = camera;
    }

    /** Goes online under the key, serving the camera's HTTP interface (started if it is not). */
    public synchronized void start(String key, String password) throws IOException {
        stop();
        int httpPort = camera.httpPort() > 0 ? camera.httpPort() : camera.startHttp();
        String ip = camera.localIp != null ? camera.localIp : "127.0.0.1";
        this.key = key;
        this.password = password;
        auth = new ServerSocket(0, 16, InetAddress.getByName(ip));
        Thread checker = new Thread(this::checkAccounts, "CameraTunnel-" + key);
        checker.setDaemon(true);
        checker.start();
        TunnelAPIs tunnel = new TunnelAPIs();
        if (tunnel.startConnHost(TunnelAPIs.TYPE_ALL_P2P | TunnelAPIs.TYPE_RELAY, key, "localhost") != 0) {
            auth.close();
            throw new IOException("key " + key + " is already online");
        }
        tunnel.addHostPortMapping(key, ip, httpPort, 80);
        tunnel.addHostPortMapping(key, ip, auth.getLocalPort(), 9001);
        host = tunnel;
    }

    public synchronized void stop() {
        if (host != null) host.stopConnHost(key);
        host = null;
        try {
            if (auth != null) auth.close();
        } catch (IOException e) {
            // already closed
        }
        auth = null;
    }

    private void checkAccounts() {
        ServerSocket server = auth;
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
                JSONObject request = new JSONObject(line == null ? "{}" : line);
                boolean ok = request.optInt("CMD_TYPE") == 1005 && password != null && password.equals(request.optString("ARG2"));
                new PrintWriter(socket.getOutputStream(), true).println(new JSONObject().put("STATUS", ok ? 0 : -1));
            } catch (Exception e) {
                // closed, or a request that is not JSON
            }
        }
    }
}

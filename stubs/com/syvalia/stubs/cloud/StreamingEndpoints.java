package com.syvalia.stubs.cloud;

import com.google.gson.JsonObject;
import com.syvalia.stubs.camera.Camera;
import com.syvalia.stubs.camera.CameraStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Cloud stand-in for streaming: creating a media session with a camera. The session is a
 * job, as the real service answers (202 with the job's Location); the job reads back with the
 * session's stream URL when the camera is plugged in, or failed when it is offline. The stream
 * itself is not served: the player is a stand-in. Also each camera's P2P credential (key and id
 * of its local TLS link), made on first request and kept with the device. And talkback without
 * P2P: a talkback session names this server's relay (a TCP port on localhost); a connection to it
 * sends the session's talkback_uid and a newline, then the phone's audio, which the relay hands to
 * the camera ({@link Camera#talkbackBytes}) between start_talk_back and stop_talk_back.
 */
public class StreamingEndpoints implements CloudServer.Endpoints {
    private static final AtomicInteger SESSIONS = new AtomicInteger();

    @Override
    public void register(CloudServer server) {
        server.route("GET", "/v1/devices/{id}/p2p_credential.json", req -> {
            String regId = req.param("id").replaceAll("\\.json$", "");
            JsonObject device;
            synchronized (server) {
                device = DevicesEndpoints.devices(server).get(regId);
                String apiKey = req.param("api_key");
                if (!DevicesEndpoints.ownedBy(server, device, apiKey)) {
                    return CloudServer.Reply.error(404, "not found: " + regId);
                }
                if (!device.has("p2p_key")) {
                    device.addProperty("p2p_key", java.util.UUID.randomUUID().toString().replace("-", ""));
                    device.addProperty("p2p_id", "p2p-" + regId);
                }
            }
            JsonObject credential = new JsonObject();
            credential.add("p2pKey", device.get("p2p_key"));
            credential.add("p2pId", device.get("p2p_id"));
            return CloudServer.Reply.ok(credential);
        });
        // The stream stand-in: each request for the stream address gives the camera's current
        // picture as one JPEG frame (the player stand-in fetches it over and over).
        server.route("GET", "/live/{id}/{session}", req -> {
            Camera camera = Camera.find(req.params.get("id"));
            if (camera == null) return CloudServer.Reply.error(504, "device offline");
            CloudServer.Reply frame = new CloudServer.Reply(200, "");
            frame.contentType = "image/jpeg";
            frame.data = CameraStream.jpegFrame(camera);
            return frame;
        });
        server.route("POST", "/v1/devices/{id}/create_talkback_session.json", req -> {
            String regId = req.param("id");
            String uid = "talkback-" + SESSIONS.incrementAndGet();
            synchronized (server) {
                if (!DevicesEndpoints.ownedBy(server, DevicesEndpoints.devices(server).get(regId), req.param("api_key"))) {
                    return CloudServer.Reply.error(404, "not found: " + regId);
                }
                if (Camera.find(regId) == null) return CloudServer.Reply.error(504, "device offline");
                JsonObject session = new JsonObject();
                session.addProperty("registration_id", regId);
                session.addProperty("talking", false);
                talkbackSessions(server).put(uid, session);
            }
            JsonObject data = new JsonObject();
            data.addProperty("talkback_uid", uid);
            data.addProperty("relay_server", "127.0.0.1");
            data.addProperty("relay_port", relay(server).getLocalPort());
            return DevicesEndpoints.ok(data);
        });
        server.route("POST", "/v1/devices/start_talk_back.json", req -> talkback(server, req, true));
        server.route("POST", "/v1/devices/stop_talk_back.json", req -> talkback(server, req, false));
        server.route("POST", "/v5/devices/{id}/create_session", req -> {
            String regId = req.param("id");
            JsonObject device;
            synchronized (server) {
                device = DevicesEndpoints.devices(server).get(regId);
            }
            String apiKey = req.param("api_key");
            if (!DevicesEndpoints.ownedBy(server, device, apiKey)) {
                return CloudServer.Reply.error(404, "not found: " + regId);
            }
            JsonObject body = req.json();
            int session = SESSIONS.incrementAndGet();
            JsonObject job = new JsonObject();
            String jobId = "session-" + session;
            job.addProperty("id", jobId);
            job.addProperty("job_type", "create_session");
            JsonObject output = new JsonObject();
            if (Camera.find(regId) == null) {
                job.addProperty("status", 504);
                job.addProperty("state", "failed");
                output.addProperty("reason", "device offline");
                output.addProperty("deviceStatus", 0);
            } else {
                boolean secure = body != null && body.has("is_secure") && body.get("is_secure").getAsBoolean();
                job.addProperty("status", 200);
                job.addProperty("state", "completed");
                output.addProperty("rtmp_url", (secure ? "rtmps" : "rtmp") + "://" + server.url().replaceFirst("^http://", "")
                        + "/live/" + regId + "/" + session);
                output.addProperty("deviceStatus", 1);
            }
            job.add("output", output);
            synchronized (server) {
                DevicesEndpoints.jobs(server).put(jobId, job);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("status", 202);
            reply.addProperty("message", "Accepted");
            CloudServer.Reply r = new CloudServer.Reply(202, reply.toString());
            r.headers.put("Location", "/v1/jobs/" + jobId);
            return r;
        });
    }

    /** talkback_uid to its session: the camera's registration_id and whether it is talking. */
    private static Map<String, JsonObject> talkbackSessions(CloudServer server) {
        return server.keep("talkback_sessions", LinkedHashMap::new);
    }

    /** start_talk_back lets the session's audio through to the camera; stop_talk_back ends it. */
    private static CloudServer.Reply talkback(CloudServer server, CloudServer.Request req, boolean talking) {
        String uid = req.param("talkback_uid");
        synchronized (server) {
            JsonObject session = talkbackSessions(server).get(uid);
            if (session == null || !DevicesEndpoints.ownedBy(server, DevicesEndpoints.devices(server)
                    .get(session.get("registration_id").getAsString()), req.param("api_key"))) {
                return CloudServer.Reply.error(404, "no talkback session " + uid);
            }
            if (talking) {
                session.addProperty("talking", true);
            } else {
                talkbackSessions(server).remove(uid);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 200);
        reply.addProperty("message", "OK");
        return CloudServer.Reply.ok(reply);
    }

    /** The server's talkback relay, listening from its first talkback session on. */
    private static ServerSocket relay(CloudServer server) {
        return server.keep("talkback_relay", () -> {
            try {
                ServerSocket relay = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
                daemon(() -> {
                    try {
                        while (true) {
                            Socket connection = relay.accept();
                            daemon(() -> relayTalkback(server, connection));
                        }
                    } catch (IOException ignored) {
                        // closed
                    }
                });
                return relay;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    /** Hands a connection's audio to its session's camera; closes it once the session has ended. */
    private static void relayTalkback(CloudServer server, Socket connection) {
        try (Socket socket = connection; InputStream in = socket.getInputStream()) {
            StringBuilder uid = new StringBuilder();
            for (int c; (c = in.read()) > 0 && c != '\n'; ) uid.append((char) c);
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                JsonObject session;
                synchronized (server) {
                    session = talkbackSessions(server).get(uid.toString());
                }
                if (session == null) return;
                Camera camera = Camera.find(session.get("registration_id").getAsString());
                if (camera != null && session.get("talking").getAsBoolean()) camera.talkbackBytes.addAndGet(n);
            }
        } catch (IOException ignored) {
            // the phone went away
        }
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "talkback-relay");
        thread.setDaemon(true);
        thread.start();
    }
}

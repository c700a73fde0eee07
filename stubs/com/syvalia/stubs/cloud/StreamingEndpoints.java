package com.syvalia.stubs.cloud;

import com.google.gson.JsonObject;
import com.syvalia.stubs.camera.Camera;
import com.syvalia.stubs.camera.CameraStream;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Cloud stand-in, part K (streaming): creating a media session with a camera. The session is a
 * job, as the real service answers (202 with the job's Location); the job reads back with the
 * session's stream URL when the camera is plugged in, or failed when it is offline. The stream
 * itself is not served: the player is a stand-in. Also each camera's P2P credential (key and id
 * of its local TLS link), made on first request and kept with the device.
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
}

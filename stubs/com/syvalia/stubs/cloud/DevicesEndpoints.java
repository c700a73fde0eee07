package com.syvalia.stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syvalia.stubs.camera.Camera;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Device endpoints of the cloud server stand-in: the signed-in user's cameras (register, list,
 * details, rename, remove), the commands sent to them (publish_command with its polled job,
 * send_command), and the device status. Commands are handed to the camera stand-in
 * ({@link Camera}) registered under the device's registration id; a device whose camera is not
 * plugged in is offline. Devices belong to the account whose api_key registered them, so each
 * login of that user reaches them.
 */
public class DevicesEndpoints implements CloudServer.Endpoints {

    /** registration id to the device record, in the JSON form the app reads. */
    static Map<String, JsonObject> devices(CloudServer server) {
        return server.keep("devices", LinkedHashMap::new);
    }

    /** job id to the finished job (its "data" object). */
    static Map<String, JsonObject> jobs(CloudServer server) {
        return server.keep("device_jobs", LinkedHashMap::new);
    }

    /** zone id to the motion zone, in the JSON form the app reads. */
    static Map<String, JsonObject> zones(CloudServer server) {
        return server.keep("smart_zones", LinkedHashMap::new);
    }

    private static final AtomicInteger IDS = new AtomicInteger();

    @Override
    public void register(CloudServer server) {
        server.route("POST", "/v1/devices/register.json", req -> {
            JsonObject body = req.json();
            String apiKey = req.param("api_key");
            if (body == null || apiKey == null) return CloudServer.Reply.error(400, "api_key and body needed");
            JsonObject device = addDevice(server, apiKey, body);
            JsonObject data = new JsonObject();
            data.add("id", device.get("id"));
            data.add("registration_id", device.get("registration_id"));
            data.add("plan_id", device.get("plan_id"));
            data.addProperty("auth_token", "device-" + device.get("registration_id").getAsString());
            return ok(data);
        });
        CloudServer.Handler list = req -> {
            String apiKey = req.param("api_key");
            if (apiKey == null) return CloudServer.Reply.error(401, "api_key needed");
            JsonArray data = new JsonArray();
            synchronized (server) {
                for (JsonObject d : devices(server).values()) {
                    if (ownedBy(server, d, apiKey)) data.add(view(server, d));
                }
            }
            return ok(data);
        };
        server.route("GET", "/v2/devices", list);
        server.route("GET", "/v1/devices/own.json", list);
        server.route("GET", "/v1/devices/status", req -> {
            String id = req.param("registration_id");
            JsonObject d = id == null ? null : devices(server).get(id);
            if (d == null) return notFound(req);
            JsonObject data = new JsonObject();
            JsonObject device = new JsonObject();
            device.addProperty("status", Camera.find(id) != null ? "online" : "offline");
            data.add("device", device);
            return ok(data);
        });
        // The older device API asks one camera's status and reads it as a list of entries.
        server.route("GET", "/v1/devices/{id}/device_status.json", req -> {
            JsonObject d = owned(server, req);
            if (d == null) return notFound(req);
            JsonObject device = new JsonObject();
            device.addProperty("status", Camera.find(id(req)) != null ? "online" : "offline");
            JsonObject entry = new JsonObject();
            entry.add("device", device);
            JsonArray data = new JsonArray();
            data.add(entry);
            return ok(data);
        });
        server.route("GET", "/v1/devices/{id}", req -> {
            JsonObject d = owned(server, req);
            return d == null ? notFound(req) : ok(view(server, d));
        });
        server.route("DELETE", "/v1/devices/{id}", req -> {
            JsonObject d = owned(server, req);
            if (d == null) return notFound(req);
            synchronized (server) {
                devices(server).remove(id(req));
            }
            return ok(view(server, d));
        });
        CloudServer.Handler basic = req -> {
            JsonObject d = owned(server, req);
            JsonObject body = req.json();
            if (d == null) return notFound(req);
            if (body != null) {
                synchronized (server) {
                    for (String key : new String[]{"name", "mode", "firmware_version", "time_zone", "host_ssid", "host_router"}) {
                        JsonElement v = body.get(key);
                        if (v != null && !v.isJsonNull()) d.add(key, v);
                    }
                }
            }
            return ok(view(server, d));
        };
        server.route("POST", "/v1/devices/{id}/basic.json", basic);
        server.route("PUT", "/v1/devices/{id}/basic.json", basic);
        server.route("PUT", "/v1/devices/{id}/time_zone.json", req -> {
            JsonObject d = owned(server, req);
            String zone = req.param("time_zone");
            if (d == null) return notFound(req);
            if (zone == null) return CloudServer.Reply.error(400, "time_zone needed");
            synchronized (server) {
                d.addProperty("time_zone", zone);
            }
            JsonObject data = new JsonObject();
            data.addProperty("time_zone", zone);
            return ok(data);
        });
        server.route("POST", "/v1/devices/{id}/publish_command.json", req -> {
            JsonObject d = owned(server, req);
            if (d == null) return notFound(req);
            JsonObject body = req.json();
            String command = commandString(body);
            if (command == null) return CloudServer.Reply.error(400, "command needed");
            Camera camera = Camera.find(id(req));
            JsonObject job = new JsonObject();
            String jobId = String.valueOf(IDS.incrementAndGet());
            job.addProperty("id", jobId);
            job.addProperty("job_type", "publish_command");
            JsonObject output = new JsonObject();
            if (camera == null) {
                job.addProperty("status", 504);
                job.addProperty("state", "failed");
                output.addProperty("reason", "device offline");
            } else {
                job.addProperty("status", 200);
                job.addProperty("state", "completed");
                output.addProperty("response_message", camera.command(command));
            }
            job.add("output", output);
            synchronized (server) {
                jobs(server).put(jobId, job);
            }
            JsonObject data = new JsonObject();
            data.addProperty("status", 202);
            data.addProperty("job_id", jobId);
            JsonObject reply = new JsonObject();
            reply.addProperty("status", 202);
            reply.addProperty("message", "Accepted");
            reply.add("data", data);
            CloudServer.Reply r = new CloudServer.Reply(202, reply.toString());
            r.headers.put("Location", "/v1/jobs/" + jobId);
            r.headers.put("Retry-After", "1");
            return r;
        });
        server.route("GET", "/v1/jobs/{id}", req -> {
            String id = id(req);
            JsonObject job;
            synchronized (server) {
                job = jobs(server).get(id);
            }
            if (job == null) return notFound(req);
            JsonObject reply = new JsonObject();
            reply.add("status", job.get("status"));
            reply.add("data", job);
            return CloudServer.Reply.ok(reply);
        });
        // Motion zones ("smart zones") of a camera: one list per registration id.
        server.route("POST", "/v2/smartzone/{id}", req -> {
            JsonObject d = owned(server, req);
            JsonObject body = req.json();
            if (d == null) return notFound(req);
            if (body == null || !body.has("coordinate")) return CloudServer.Reply.error(400, "coordinate needed");
            JsonObject zone = body.deepCopy();
            zone.addProperty("id", "zone" + IDS.incrementAndGet());
            zone.addProperty("registrationId", id(req));
            zone.addProperty("userId", req.param("api_key"));
            synchronized (server) {
                zones(server).put(zone.get("id").getAsString(), zone);
            }
            return CloudServer.Reply.ok(zone);
        });
        server.route("GET", "/v2/smartzone", req -> {
            String regId = req.param("registration_id");
            JsonArray found = new JsonArray();
            synchronized (server) {
                for (JsonObject z : zones(server).values()) {
                    if (z.get("registrationId").getAsString().equals(regId)
                            && z.get("userId").getAsString().equals(req.param("api_key"))) found.add(z);
                }
            }
            return CloudServer.Reply.ok(found);
        });
        server.route("PUT", "/v2/smartzone/{id}", req -> {
            JsonObject zone = zones(server).get(req.param("id"));
            JsonObject body = req.json();
            if (zone == null || !zone.get("userId").getAsString().equals(req.param("api_key"))) return notFound(req);
            synchronized (server) {
                if (body != null) {
                    for (Map.Entry<String, JsonElement> e : body.entrySet()) {
                        if (!e.getKey().equals("api_key")) zone.add(e.getKey(), e.getValue());
                    }
                }
            }
            return CloudServer.Reply.ok(zone);
        });
        server.route("DELETE", "/v2/smartzone/{id}", req -> {
            JsonObject zone = zones(server).get(req.param("id"));
            if (zone == null || !zone.get("userId").getAsString().equals(req.param("api_key"))) return notFound(req);
            synchronized (server) {
                zones(server).remove(req.param("id"));
            }
            return CloudServer.Reply.ok(new JsonObject());
        });
        // Camera settings by the device token that registration gave ("device-" + registration id):
        // set_camera_setting stores each other query parameter on the camera, get_camera_setting
        // lists them as "get_camera_setting: name=value,...".
        server.route("GET", "/BMS/cameraservice", req -> {
            String token = req.query.get("auth_token");
            String regId = token != null && token.startsWith("device-") ? token.substring(7) : null;
            Camera camera = devices(server).containsKey(regId) ? Camera.find(regId) : null;
            String command = req.query.get("command");
            if (camera == null) return CloudServer.Reply.error(404, "no camera for this device token");
            CloudServer.Reply reply;
            if ("set_camera_setting".equals(command)) {
                for (Map.Entry<String, String> e : req.query.entrySet()) {
                    if (!e.getKey().equals("action") && !e.getKey().equals("command") && !e.getKey().equals("auth_token")) {
                        camera.command("set_" + e.getKey() + "&value=" + e.getValue());
                    }
                }
                reply = new CloudServer.Reply(200, command + ": 0");
            } else if ("get_camera_setting".equals(command)) {
                StringBuilder sb = new StringBuilder(command).append(": ");
                for (Map.Entry<String, String> e : new java.util.TreeMap<>(camera.settings).entrySet()) {
                    sb.append(e.getKey()).append('=').append(e.getValue()).append(',');
                }
                reply = new CloudServer.Reply(200, sb.toString());
            } else {
                return CloudServer.Reply.error(400, "unknown command " + command);
            }
            reply.contentType = "text/plain";
            return reply;
        });
        // The troubleshooting speed test uploads a body and times it; the reply gives its size.
        server.route("POST", "/v1/uploads/speed_test", req -> {
            JsonObject data = new JsonObject();
            data.addProperty("bytes", req.body.length());
            return ok(data);
        });
        server.route("POST", "/v1/devices/{id}/send_command.json", req -> {
            JsonObject d = owned(server, req);
            if (d == null) return notFound(req);
            String command = commandString(req.json());
            if (command == null) return CloudServer.Reply.error(400, "command needed");
            Camera camera = Camera.find(id(req));
            if (camera == null) return CloudServer.Reply.error(504, "device offline");
            JsonObject response = new JsonObject();
            response.addProperty("body", camera.command(command));
            response.addProperty("code", 200);
            response.addProperty("device_response_code", 200); // the name the Retrofit client reads
            response.addProperty("command", command);
            JsonObject data = new JsonObject();
            data.add("device_response", response);
            return ok(data);
        });
    }

    /**
     * Stores a device for the user of apiKey from a register body; returns its record. A camera the
     * same account already holds (set up again, as after a Wi-Fi change) keeps its record, id and
     * plan included, and takes what the registration sets; a camera new to the store starts on
     * freemium.
     */
    public static JsonObject addDevice(CloudServer server, String apiKey, JsonObject body) {
        String regId = body.get("registration_id").getAsString();
        JsonObject held;
        synchronized (server) {
            held = devices(server).get(regId);
        }
        boolean known = ownedBy(server, held, apiKey);
        JsonObject device = known ? held.deepCopy() : new JsonObject();
        if (!known) {
            device.addProperty("id", IDS.incrementAndGet());
            device.addProperty("registration_id", regId);
            device.addProperty("owner", owner(server, apiKey));
            device.addProperty("plan_id", "freemium");
        }
        Camera camera = Camera.find(regId);
        device.addProperty("device_model_id", camera != null ? camera.modelId
                : regId.length() >= 6 ? regId.substring(2, 6) : "");
        device.addProperty("mac_address", camera != null ? camera.macAddress : "");
        // The plan and the free trial are the store's: a register body sets neither.
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (!List.of("api_key", "registration_id", "plan_id", "device_free_trial", "free_trial_quota").contains(e.getKey())) {
                device.add(e.getKey(), e.getValue());
            }
        }
        if (!device.has("firmware_version") && camera != null) device.addProperty("firmware_version", camera.firmwareVersion);
        if (!known) device.addProperty("created_at", new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(new java.util.Date()));
        synchronized (server) {
            devices(server).put(regId, device);
        }
        return device;
    }

    /** The record as the app reads it: online state from the camera, the trial from the store, no owner. */
    private static JsonObject view(CloudServer server, JsonObject d) {
        JsonObject v = d.deepCopy();
        v.remove("owner");
        Camera camera = Camera.find(d.get("registration_id").getAsString());
        v.addProperty("is_available", camera != null);
        // A camera on the phone's network reports its own address there (port 80).
        if (camera != null && camera.localIp != null && !v.has("device_location")) {
            JsonObject location = new JsonObject();
            location.addProperty("local_ip", camera.localIp);
            location.addProperty("local_port_1", "80");
            v.add("device_location", location);
        }
        // The free trial as of now: its status and the days it still gives (all of them before it
        // starts), under the key the app reads for the profile's pending_free_trial_days; the quota is
        // the camera's one trial, 0 once used.
        try {
            JsonObject trial = SubscriptionEndpoints.trials(server).get(d.get("registration_id").getAsString());
            if (trial != null) v.add("device_free_trial", SubscriptionEndpoints.withStatus(trial));
            v.addProperty("free_trial_quota", trial != null ? 0 : 1);
            v.addProperty("free_trial_days_left", trial != null ? SubscriptionEndpoints.daysLeft(trial)
                    : SubscriptionEndpoints.TRIAL_DAYS);
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
        return v;
    }

    private static JsonObject owned(CloudServer server, CloudServer.Request req) {
        String apiKey = req.param("api_key");
        JsonObject d;
        synchronized (server) {
            d = devices(server).get(id(req));
        }
        return ownedBy(server, d, apiKey) ? d : null;
    }

    /** Whether the device belongs to the user of apiKey, at whichever login the key was given. */
    public static boolean ownedBy(CloudServer server, JsonObject device, String apiKey) {
        return device != null && apiKey != null && owner(server, apiKey).equals(device.get("owner").getAsString());
    }

    /** The account an api key was given to; a key that no login gave stands for itself. */
    static String owner(CloudServer server, String apiKey) {
        AccountEndpoints.Account account = AccountEndpoints.byToken(server, apiKey);
        return account != null ? "account:" + account.id : apiKey;
    }

    /** The command string the camera runs: the command in lower case, then its attributes. */
    private static String commandString(JsonObject body) {
        if (body == null || body.get("command") == null) return null;
        StringBuilder sb = new StringBuilder(body.get("command").getAsString().toLowerCase());
        JsonElement attributes = body.get("attributes");
        if (attributes != null && attributes.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : attributes.getAsJsonObject().entrySet()) {
                if (e.getValue().isJsonPrimitive()) sb.append('&').append(e.getKey()).append('=').append(e.getValue().getAsString());
                // A group of attributes (the motion area's grid and zone) is sent flat.
                if (e.getValue().isJsonObject()) {
                    for (Map.Entry<String, JsonElement> g : e.getValue().getAsJsonObject().entrySet()) {
                        if (g.getValue().isJsonPrimitive()) sb.append('&').append(g.getKey()).append('=').append(g.getValue().getAsString());
                    }
                }
            }
        }
        return sb.toString();
    }

    /** The {id} path parameter without a ".json" suffix. */
    private static String id(CloudServer.Request req) {
        return req.param("id").replaceAll("\\.json$", "");
    }

    static CloudServer.Reply ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 200);
        o.addProperty("message", "OK");
        o.add("data", data);
        return CloudServer.Reply.ok(o);
    }

    private static CloudServer.Reply notFound(CloudServer.Request req) {
        return CloudServer.Reply.error(404, "not found: " + id(req));
    }
}

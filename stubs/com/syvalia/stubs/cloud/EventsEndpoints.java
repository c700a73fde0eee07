package com.syvalia.stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Event endpoints of the cloud server stand-in (part H), answering from the events it stores:
 * <ul>
 * <li>POST /v2/devices/events?device_token=T : a camera uploads one event (alert, value,
 * alert_name, time_stamp, storage_mode, data); T is the auth token its registration gave
 * ("device-" and its registration id);</li>
 * <li>GET /v2/devices/{id}/events : the camera's events, newest first, filtered by alerts,
 * event_code, before_start_time and after_start_time, paged by page (from 1) and size, as
 * {"status", "data": {"total_events", "total_pages", "events"}};</li>
 * <li>DELETE /v2/devices/{id}/events?event_ids=1,2 : removes those events.</li>
 * </ul>
 * Only the user who owns the camera (api_key) reads or deletes its events.
 */
public class EventsEndpoints implements CloudServer.Endpoints {

    private static final AtomicInteger IDS = new AtomicInteger();

    /** registration id to its events, oldest first. */
    static Map<String, List<JsonObject>> events(CloudServer server) {
        return server.keep("device_events", LinkedHashMap::new);
    }

    /** The ISO form of the events' time_stamp, in UTC. */
    static String timeStamp(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    @Override
    public void register(CloudServer server) {
        server.route("POST", "/v2/devices/events", req -> {
            String token = req.query.get("device_token");
            String regId = token != null && token.startsWith("device-") ? token.substring("device-".length()) : null;
            JsonObject body = req.json();
            synchronized (server) {
                if (regId == null || !DevicesEndpoints.devices(server).containsKey(regId)) {
                    return CloudServer.Reply.error(401, "unknown device_token");
                }
                if (body == null || !body.has("alert")) return CloudServer.Reply.error(422, "alert needed");
                return ok(addEvent(server, regId, body));
            }
        });
        server.route("GET", "/v2/devices/{id}/events", req -> {
            String regId = owned(server, req);
            if (regId == null) return CloudServer.Reply.error(404, "no device " + req.params.get("id"));
            List<String> alerts = list(req.query.get("alerts"));
            String eventCode = req.query.get("event_code");
            String before = req.query.get("before_start_time");
            String after = req.query.get("after_start_time");
            List<JsonObject> found = new ArrayList<>();
            synchronized (server) {
                for (JsonObject e : events(server).getOrDefault(regId, new ArrayList<>())) {
                    String time = e.get("time_stamp").getAsString();
                    if (alerts != null && !alerts.contains(e.get("alert").getAsString())) continue;
                    if (eventCode != null && !eventCode.equals(string(e, "event_code"))) continue;
                    if (before != null && time.compareTo(before) >= 0) continue;
                    if (after != null && time.compareTo(after) <= 0) continue;
                    found.add(0, e);
                }
            }
            int size = number(req.query.get("size"), 10);
            int page = Math.max(number(req.query.get("page"), 1), 1);
            JsonArray pageEvents = new JsonArray();
            for (int i = (page - 1) * size; i < found.size() && i < page * size; i++) pageEvents.add(found.get(i));
            JsonObject data = new JsonObject();
            data.addProperty("total_events", found.size());
            data.addProperty("total_pages", (found.size() + size - 1) / size);
            data.add("events", pageEvents);
            return ok(data);
        });
        server.route("DELETE", "/v2/devices/{id}/events", req -> {
            String regId = owned(server, req);
            if (regId == null) return CloudServer.Reply.error(404, "no device " + req.params.get("id"));
            List<String> ids = list(req.query.get("event_ids"));
            JsonArray deleted = new JsonArray();
            synchronized (server) {
                List<JsonObject> stored = events(server).getOrDefault(regId, new ArrayList<>());
                for (JsonObject e : new ArrayList<>(stored)) {
                    if (ids != null && ids.contains(e.get("id").getAsString())) {
                        stored.remove(e);
                        deleted.add(e.get("id"));
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.add("deleted_event_ids", deleted);
            return ok(data);
        });
    }

    /** Stores an event of the camera regId as it uploaded it; returns the stored event. */
    static JsonObject addEvent(CloudServer server, String regId, JsonObject body) {
        JsonObject event = body.deepCopy();
        event.addProperty("id", IDS.incrementAndGet());
        event.addProperty("device_registration_id", regId);
        if (!event.has("time_stamp")) event.addProperty("time_stamp", timeStamp(new Date()));
        if (!event.has("storage_mode")) event.addProperty("storage_mode", 0);
        synchronized (server) {
            List<JsonObject> stored = events(server).computeIfAbsent(regId, k -> new ArrayList<>());
            int at = stored.size();
            while (at > 0 && string(stored.get(at - 1), "time_stamp").compareTo(string(event, "time_stamp")) > 0) at--;
            stored.add(at, event);
        }
        return event;
    }

    /** The registration id of the {id} camera when the api_key's user owns it, else null. */
    private static String owned(CloudServer server, CloudServer.Request req) {
        String regId = req.params.get("id").replaceAll("\\.json$", "");
        String apiKey = req.query.get("api_key");
        synchronized (server) {
            JsonObject device = DevicesEndpoints.devices(server).get(regId);
            return device != null && apiKey != null && apiKey.equals(string(device, "owner_api_key")) ? regId : null;
        }
    }

    private static List<String> list(String commaSeparated) {
        return commaSeparated == null || commaSeparated.isEmpty() ? null : Arrays.asList(commaSeparated.split(","));
    }

    private static int number(String value, int otherwise) {
        try {
            return value == null ? otherwise : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String string(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static CloudServer.Reply ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 200);
        o.addProperty("message", "OK");
        o.add("data", data);
        return CloudServer.Reply.ok(o);
    }
}

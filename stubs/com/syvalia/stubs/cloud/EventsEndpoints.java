package com.syvalia.stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Event endpoints of the cloud server stand-in, answering from the events it stores:
 * <ul>
 * <li>POST /v2/devices/events?device_token=T : a camera uploads one event (alert, value,
 * alert_name, time_stamp, storage_mode, data); T is the auth token its registration gave
 * ("device-" and its registration id);</li>
 * <li>GET /v2/devices/{id}/events(.json), and /v2/devices/events(.json) for all the user's cameras:
 * the events, newest first, filtered by alerts, event_code, before_start_time and
 * after_start_time, paged by page (from 1) and size, as
 * {"status", "data": {"total_events", "total_pages", "events"}};</li>
 * <li>DELETE /v2/devices/{id}/events(.json)?event_ids=1,2 : removes those events;</li>
 * <li>GET /v2/devices/{id}/events_summary?day=yyyy-MM-dd(&time_zone=hours) : the day's sleep
 * summary worked out of the camera's sleep readings, as {"summary": {...}};</li>
 * <li>POST /v2/devices/{id}/events/aggregate (body: registration_id, from_date, to_date,
 * aggregate_period in minutes, alert): per window of the period from from_date, the window's end
 * (time), its highest reading (max), the reading of each minute (raw, -1 for none) and the clips
 * of the camera's other events in it;</li>
 * <li>GET /v2/devices/{id}/events_week_aggregate?from_date&amp;to_date&amp;time_zone : per day of
 * the camera's zone, the seconds calm and active, as {"events": [...]}.</li>
 * </ul>
 * Only the user who owns the camera (api_key) reads or deletes its events.
 */
public class EventsEndpoints implements CloudServer.Endpoints {

    private static final AtomicInteger IDS = new AtomicInteger();
    /** The camera's sleep reading event (its value the activity reading of that moment). */
    static final int SLEEP_READING_ALERT = 36;
    /** A reading from this value up counts as the baby being active. */
    static final int ACTIVE_READING = 10;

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
        CloudServer.Handler list = req -> {
            List<String> regIds = new ArrayList<>();
            if (req.params.containsKey("id")) {
                String regId = owned(server, req);
                if (regId == null) return CloudServer.Reply.error(404, "no device " + req.params.get("id"));
                regIds.add(regId);
            } else {
                synchronized (server) {
                    for (JsonObject d : DevicesEndpoints.devices(server).values()) {
                        if (DevicesEndpoints.ownedBy(server, d, req.query.get("api_key"))) regIds.add(string(d, "registration_id"));
                    }
                }
            }
            List<String> alerts = list(req.query.get("alerts"));
            String eventCode = req.query.get("event_code");
            Long before = millis(req.query.get("before_start_time"));
            Long after = millis(req.query.get("after_start_time"));
            List<JsonObject> found = new ArrayList<>();
            synchronized (server) {
                for (String regId : regIds) {
                    for (JsonObject e : events(server).getOrDefault(regId, new ArrayList<>())) {
                        long time = millis(string(e, "time_stamp"));
                        if (alerts != null && !alerts.contains(string(e, "alert"))) continue;
                        if (eventCode != null && !eventCode.equals(string(e, "event_code"))) continue;
                        if (before != null && time >= before) continue;
                        if (after != null && time <= after) continue;
                        found.add(e);
                    }
                }
            }
            found.sort((a, b) -> Long.compare(millis(string(b, "time_stamp")), millis(string(a, "time_stamp"))));
            int size = Math.max(number(req.query.get("size"), 10), 1);
            int page = Math.max(number(req.query.get("page"), 1), 1);
            JsonArray pageEvents = new JsonArray();
            for (int i = (page - 1) * size; i < found.size() && i < page * size; i++) pageEvents.add(found.get(i));
            JsonObject data = new JsonObject();
            data.addProperty("total_events", found.size());
            data.addProperty("total_pages", (found.size() + size - 1) / size);
            data.add("events", pageEvents);
            return ok(data);
        };
        server.route("GET", "/v2/devices/{id}/events", list);
        server.route("GET", "/v2/devices/{id}/events.json", list);
        server.route("GET", "/v2/devices/events", list);
        server.route("GET", "/v2/devices/events.json", list);
        server.route("GET", "/v2/devices/{id}/events_summary", req -> {
            String regId = owned(server, req);
            if (regId == null) return CloudServer.Reply.error(404, "no device " + req.params.get("id"));
            return CloudServer.Reply.ok(daySummary(server, regId, req.query.get("day"), req.query.get("time_zone")));
        });
        server.route("POST", "/v2/devices/{id}/events/aggregate", req -> {
            String regId = owned(server, req);
            if (regId == null) return CloudServer.Reply.error(404, "no device " + req.params.get("id"));
            JsonObject body = req.json();
            long from = millis(string(body, "from_date")), to = millis(string(body, "to_date"));
            long period = Math.max(1, body.get("aggregate_period").getAsInt()) * 60000L;
            String alert = string(body, "alert");
            JsonArray windows = new JsonArray();
            synchronized (server) {
                List<JsonObject> stored = events(server).getOrDefault(regId, new ArrayList<>());
                for (long start = from; start < to; start += period) {
                    JsonObject w = aggregate(stored, alert, start, start + period);
                    if (w != null) windows.add(w);
                }
            }
            return ok(windows);
        });
        server.route("GET", "/v2/devices/{id}/events_week_aggregate", req -> {
            String regId = owned(server, req);
            if (regId == null) return CloudServer.Reply.error(404, "no device " + req.params.get("id"));
            double hours = req.query.get("time_zone") == null ? 0 : Double.parseDouble(req.query.get("time_zone"));
            long offset = Math.round(hours * 3600000);
            long to = millis(req.query.get("to_date"));
            JsonArray days = new JsonArray();
            for (long day = Math.floorDiv(millis(req.query.get("from_date")) + offset, 86400000L) * 86400000L - offset;
                 day <= to; day += 86400000L) {
                TreeMap<Long, Integer> minutes = readings(server, regId, day, day + 86400000L);
                if (minutes.isEmpty()) continue;
                long high = minutes.values().stream().filter(v -> v >= ACTIVE_READING).count() * 60;
                JsonObject d = new JsonObject();
                d.addProperty("date", timeStamp(new Date(day)));
                d.addProperty("duration_low_active", minutes.size() * 60L - high);
                d.addProperty("duration_high_active", high);
                days.add(d);
            }
            JsonObject reply = new JsonObject();
            reply.add("events", days);
            return CloudServer.Reply.ok(reply);
        });
        CloudServer.Handler delete = req -> {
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
        };
        server.route("DELETE", "/v2/devices/{id}/events", delete);
        server.route("DELETE", "/v2/devices/{id}/events.json", delete);
    }

    /**
     * A day's sleep summary from the camera's sleep readings (alert 36, the reading in value):
     * the time of the highest reading, the seconds active (reading from ACTIVE_READING up) and
     * calm, and the longest calm stretch; {} when the day has no reading.
     */
    private static JsonObject daySummary(CloudServer server, String regId, String day, String timeZone) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        double hours = timeZone == null ? 0 : Double.parseDouble(timeZone);
        format.setTimeZone(new SimpleTimeZone((int) Math.round(hours * 3600000), "device"));
        long from = format.parse(day).getTime();
        TreeMap<Long, Integer> minutes = readings(server, regId, from, from + 86400000L);
        JsonObject reply = new JsonObject();
        if (minutes.isEmpty()) return reply;
        long high = 0, low = 0, peak = minutes.firstKey(), runFrom = -1, bestFrom = -1, bestTo = -1, last = -1;
        for (Map.Entry<Long, Integer> m : minutes.entrySet()) {
            boolean active = m.getValue() >= ACTIVE_READING;
            if (m.getValue() > minutes.get(peak)) peak = m.getKey();
            if (active) high += 60; else low += 60;
            if (active) runFrom = -1;
            else if (runFrom < 0 || m.getKey() != last + 60000) runFrom = m.getKey();
            if (!active && (bestFrom < 0 || m.getKey() - runFrom > bestTo - bestFrom)) {
                bestFrom = runFrom;
                bestTo = m.getKey();
            }
            last = m.getKey();
        }
        JsonObject summary = new JsonObject();
        summary.addProperty("high_active_peak_time", timeStamp(new Date(peak)));
        summary.addProperty("high_active_total_time", high);
        summary.addProperty("low_active_total_time", low);
        if (bestFrom >= 0) {
            summary.addProperty("longest_low_active_from", timeStamp(new Date(bestFrom)));
            summary.addProperty("longest_low_active_to", timeStamp(new Date(bestTo + 60000)));
        }
        reply.add("summary", summary);
        return reply;
    }

    /** The highest sleep reading of each minute from from to to (milliseconds, to excluded). */
    private static TreeMap<Long, Integer> readings(CloudServer server, String regId, long from, long to) {
        TreeMap<Long, Integer> minutes = new TreeMap<>();
        synchronized (server) {
            for (JsonObject e : events(server).getOrDefault(regId, new ArrayList<>())) {
                long time = millis(string(e, "time_stamp"));
                if (!string(e, "alert").equals(String.valueOf(SLEEP_READING_ALERT)) || time < from || time >= to) continue;
                minutes.merge(time / 60000 * 60000, Integer.parseInt(string(e, "value")), Math::max);
            }
        }
        return minutes;
    }

    /** One window of the aggregate query, or null when it has no event of the alert. */
    private static JsonObject aggregate(List<JsonObject> stored, String alert, long start, long end) {
        int length = (int) ((end - start) / 60000);
        int[] raw = new int[length];
        Arrays.fill(raw, -1);
        int max = -1;
        JsonArray codes = new JsonArray(), snaps = new JsonArray(), clips = new JsonArray();
        String lastCode = null;
        for (JsonObject e : stored) {
            long time = millis(string(e, "time_stamp"));
            if (time < start || time >= end) continue;
            if (string(e, "alert").equals(alert)) {
                int value = Integer.parseInt(string(e, "value"));
                int minute = (int) ((time - start) / 60000);
                raw[minute] = Math.max(raw[minute], value);
                max = Math.max(max, value);
            } else if (e.has("data") && e.get("data").isJsonArray() && e.getAsJsonArray("data").size() > 0) {
                JsonObject data = e.getAsJsonArray("data").get(0).getAsJsonObject();
                lastCode = e.has("event_code") ? string(e, "event_code") : string(e, "alert");
                codes.add(lastCode);
                snaps.add(string(data, "image"));
                clips.add(string(data, "file"));
            }
        }
        if (max < 0) return null;
        JsonObject w = new JsonObject();
        w.addProperty("time", timeStamp(new Date(end)));
        w.addProperty("max", max);
        JsonArray values = new JsonArray();
        for (int v : raw) values.add(String.valueOf(v));
        w.add("raw", values);
        if (codes.size() > 0) {
            w.add("event_code", codes);
            w.add("snap_url", snaps);
            w.add("clip_url", clips);
            w.addProperty("max_event_code", lastCode);
        }
        return w;
    }

    /** A time the app sends or stores: ISO with Z or an offset, "yyyy-MM-dd HH:mm:ss" or a day (UTC); null if none. */
    static Long millis(String time) {
        if (time == null || time.isEmpty()) return null;
        for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return format.parse(time).getTime();
            } catch (ParseException ignored) {
            }
        }
        throw new IllegalArgumentException("not a time: " + time);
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
            while (at > 0 && millis(string(stored.get(at - 1), "time_stamp")) > millis(string(event, "time_stamp"))) at--;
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
            return DevicesEndpoints.ownedBy(server, device, apiKey) ? regId : null;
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

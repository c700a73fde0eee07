package com.syvalia.stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in endpoints of the baby tracker: the baby profiles of each account
 * (/v1/baby_tracker/profile, /v1/baby_tracker/{id}/profile) and the account's measurement unit
 * preferences (/v1/user_preferences). The account is the one the api_key was handed to.
 */
public class TrackerEndpoints implements CloudServer.Endpoints {

    /** Each account's profiles by id, and its preferences by entity type. */
    static final class Trackers {
        final Map<String, Map<String, JsonObject>> profiles = new LinkedHashMap<>();
        final Map<String, JsonObject> preferences = new LinkedHashMap<>();
    }

    private static Trackers trackers(CloudServer server) {
        return server.keep("trackers", Trackers::new);
    }

    /** The profiles of the account that holds this api_key. */
    public static Map<String, JsonObject> profiles(CloudServer server, String apiKey) {
        AccountEndpoints.Account a = AccountEndpoints.byToken(server, apiKey);
        return a == null ? null : trackers(server).profiles.computeIfAbsent(a.uuid, k -> new LinkedHashMap<>());
    }

    @Override
    public void register(CloudServer server) {
        server.route("POST", "/v1/baby_tracker/profile", r -> {
            Map<String, JsonObject> mine = profiles(server, r.param("api_key"));
            if (mine == null) return CloudServer.Reply.error(401, "Invalid api key");
            JsonObject profile = r.json() == null ? new JsonObject() : r.json();
            profile.addProperty("id", UUID.randomUUID().toString());
            profile.addProperty("user_id", AccountEndpoints.byToken(server, r.param("api_key")).uuid);
            profile.addProperty("updatedAt", Instant.now().toString());
            synchronized (server) {
                mine.put(profile.get("id").getAsString(), profile);
            }
            return CloudServer.Reply.ok(profile);
        });
        server.route("PUT", "/v1/baby_tracker/{id}/profile", r -> {
            Map<String, JsonObject> mine = profiles(server, r.param("api_key"));
            if (mine == null) return CloudServer.Reply.error(401, "Invalid api key");
            JsonObject profile = mine.get(r.params.get("id"));
            JsonObject body = r.json();
            if (profile == null) return CloudServer.Reply.error(404, "No such baby profile");
            synchronized (server) {
                if (body != null) {
                    for (Map.Entry<String, JsonElement> e : body.entrySet()) {
                        if (!e.getKey().equals("id") && !e.getKey().equals("user_id")) profile.add(e.getKey(), e.getValue());
                    }
                }
                profile.addProperty("updatedAt", Instant.now().toString());
            }
            return CloudServer.Reply.ok(profile);
        });
        server.route("DELETE", "/v1/baby_tracker/{id}/profile", r -> {
            Map<String, JsonObject> mine = profiles(server, r.param("api_key"));
            if (mine == null) return CloudServer.Reply.error(401, "Invalid api key");
            JsonObject removed;
            synchronized (server) {
                removed = mine.remove(r.params.get("id"));
            }
            return removed == null ? CloudServer.Reply.error(404, "No such baby profile") : CloudServer.Reply.ok(removed);
        });
        server.route("GET", "/v1/baby_tracker/{id}/profile", r -> {
            Map<String, JsonObject> mine = profiles(server, r.param("api_key"));
            if (mine == null) return CloudServer.Reply.error(401, "Invalid api key");
            JsonObject profile = mine.get(r.params.get("id"));
            return profile == null ? CloudServer.Reply.error(404, "No such baby profile") : CloudServer.Reply.ok(profile);
        });
        server.route("GET", "/v1/baby_tracker/profile", r -> {
            Map<String, JsonObject> mine = profiles(server, r.param("api_key"));
            if (mine == null) return CloudServer.Reply.error(401, "Invalid api key");
            JsonArray all = new JsonArray();
            synchronized (server) {
                mine.values().forEach(all::add);
            }
            return CloudServer.Reply.ok(all);
        });
        // Preferences: the request's "data" object of key/value pairs is kept per entity type and
        // answered as {"data": [{"key", "value"}, ...]}.
        server.route("POST", "/v1/user_preferences", r -> {
            AccountEndpoints.Account a = AccountEndpoints.byToken(server, r.param("api_key"));
            if (a == null) return CloudServer.Reply.error(401, "Invalid api key");
            JsonObject body = r.json();
            JsonObject data = body == null || !body.has("data") ? new JsonObject() : body.getAsJsonObject("data");
            JsonObject kept;
            synchronized (server) {
                kept = trackers(server).preferences.computeIfAbsent(a.uuid + "/" + r.param("entity_type"), k -> new JsonObject());
                data.entrySet().forEach(e -> kept.add(e.getKey(), e.getValue()));
            }
            return CloudServer.Reply.ok(preferences(kept));
        });
        server.route("GET", "/v1/user_preferences", r -> {
            AccountEndpoints.Account a = AccountEndpoints.byToken(server, r.param("api_key"));
            if (a == null) return CloudServer.Reply.error(401, "Invalid api key");
            JsonObject kept = trackers(server).preferences.get(a.uuid + "/" + r.param("entity_type"));
            return CloudServer.Reply.ok(preferences(kept == null ? new JsonObject() : kept));
        });
    }

    private static JsonObject preferences(JsonObject kept) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonElement> e : kept.entrySet()) {
            JsonObject pair = new JsonObject();
            pair.addProperty("key", e.getKey());
            pair.add("value", e.getValue());
            list.add(pair);
        }
        JsonObject answer = new JsonObject();
        answer.add("data", list);
        return answer;
    }
}

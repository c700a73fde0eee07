package com.syvalia.stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the cloud endpoints of the app's services (part J): the user's GDPR consents. It
 * keeps each signed-in user's consents as they are sent and answers with them.
 */
public class AppServicesEndpoints implements CloudServer.Endpoints {

    /** Consents by user id, then by feature name. */
    static final class Consents {
        final Map<Integer, Map<String, Boolean>> byUser = new HashMap<>();
    }

    /** The consents stored for the user with that token, by feature name; empty if none. */
    public static Map<String, Boolean> consents(CloudServer server, String token) {
        AccountEndpoints.Account a = AccountEndpoints.byToken(server, token);
        if (a == null) return new LinkedHashMap<>();
        return server.keep("consents", Consents::new).byUser.computeIfAbsent(a.id, k -> new LinkedHashMap<>());
    }

    @Override
    public void register(CloudServer server) {
        server.route("GET", "/v1/users/consents", r -> {
            if (AccountEndpoints.byToken(server, r.param("api_key")) == null) {
                return CloudServer.Reply.error(401, "Invalid api key");
            }
            JsonArray list = new JsonArray();
            for (Map.Entry<String, Boolean> e : consents(server, r.param("api_key")).entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("feature", e.getKey());
                o.addProperty("consent", e.getValue());
                list.add(o);
            }
            return CloudServer.Reply.ok(list);
        });
        server.route("POST", "/v1/users/consents", r -> {
            if (AccountEndpoints.byToken(server, r.param("api_key")) == null) {
                return CloudServer.Reply.error(401, "Invalid api key");
            }
            Map<String, Boolean> stored = consents(server, r.param("api_key"));
            for (JsonElement e : CloudServer.GSON.fromJson(r.body, JsonArray.class)) {
                JsonObject o = e.getAsJsonObject();
                stored.put(o.get("feature").getAsString(), o.get("consent").getAsBoolean());
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("status", 200);
            return CloudServer.Reply.ok(reply);
        });
    }
}

package com.syvalia.stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the cloud endpoints of the app's services: the user's GDPR consents, the
 * apps registered for push notifications with their push tokens, the app files the service
 * publishes (the app upgrade file; as the OTA server, the firmware version files) and the app
 * logs users upload. It keeps what it is given and answers with it.
 */
public class AppServicesEndpoints implements CloudServer.Endpoints {

    /** Consents by user id, then by feature name. */
    static final class Consents {
        final Map<Integer, Map<String, Boolean>> byUser = new HashMap<>();
    }

    /** One app registered for push by a user. */
    public static final class App {
        public int id;
        public int userId;
        public String name;
        public String deviceCode;
        public String softwareVersion;
        public String notificationType;
        public String registrationId;
        public String appUniqueId;
    }

    static final class Apps {
        final Map<Integer, App> byId = new LinkedHashMap<>();
        int nextId = 1;
    }

    /** The registered apps by id. */
    public static Map<Integer, App> apps(CloudServer server) {
        return server.keep("apps", Apps::new).byId;
    }

    static final class Files {
        final Map<String, String> published = new HashMap<>();
        final Map<String, byte[]> appLogs = new LinkedHashMap<>();
    }

    /** Publishes an app file, such as the app upgrade file, under its path. */
    public static void publish(CloudServer server, String path, String content) {
        server.keep("app_files", Files::new).published.put(path, content);
    }

    /** The app logs uploaded so far, by file name. */
    public static Map<String, byte[]> appLogs(CloudServer server) {
        return server.keep("app_files", Files::new).appLogs;
    }

    /** The consents stored for the user with that token, by feature name; empty if none. */
    public static Map<String, Boolean> consents(CloudServer server, String token) {
        AccountEndpoints.Account a = AccountEndpoints.byToken(server, token);
        if (a == null) return new LinkedHashMap<>();
        return server.keep("consents", Consents::new).byUser.computeIfAbsent(a.id, k -> new LinkedHashMap<>());
    }

    @Override
    public void register(CloudServer server) {
        server.route("GET", "/v1/apps/forced_upgrade_version", r -> {
            if (AccountEndpoints.byToken(server, r.param("api_key")) == null) {
                return CloudServer.Reply.error(401, "Invalid api key");
            }
            if (!server.keep("app_files", Files::new).published.containsKey(r.param("path"))) {
                return CloudServer.Reply.error(404, "No such file");
            }
            JsonObject data = new JsonObject();
            data.addProperty("url", server.url() + "/v1/app_files?path=" + r.param("path"));
            JsonObject reply = new JsonObject();
            reply.addProperty("status", 200);
            reply.add("data", data);
            return CloudServer.Reply.ok(reply);
        });
        server.route("GET", "/v1/app_files", r -> {
            String content = server.keep("app_files", Files::new).published.get(r.param("path"));
            return content == null ? CloudServer.Reply.error(404, "No such file") : CloudServer.Reply.ok(content);
        });
        // The OTA server's files (firmware version files), published under their path.
        for (String ota : new String[]{"/ota1/**", "/ota2/**"}) {
            server.route("GET", ota, r -> {
                String content = server.keep("app_files", Files::new).published.get(r.path.substring(1));
                return content == null ? CloudServer.Reply.error(404, "No such file") : CloudServer.Reply.ok(content);
            });
        }
        server.route("POST", "/v1/uploads/app_log", r -> {
            if (AccountEndpoints.byToken(server, r.param("api_key")) == null) {
                return CloudServer.Reply.error(401, "Invalid api key");
            }
            JsonObject data = new JsonObject();
            data.addProperty("url", server.url() + "/v1/app_logs/" + r.param("file_name"));
            JsonObject reply = new JsonObject();
            reply.addProperty("status", 200);
            reply.add("data", data);
            return CloudServer.Reply.ok(reply);
        });
        server.route("PUT", "/v1/app_logs/{file}", r -> {
            appLogs(server).put(r.param("file"), r.bytes);
            JsonObject reply = new JsonObject();
            reply.addProperty("status", 200);
            return CloudServer.Reply.ok(reply);
        });
        server.route("POST", "/v1/apps/register.json", r -> {
            AccountEndpoints.Account a = AccountEndpoints.byToken(server, r.param("api_key"));
            if (a == null) return CloudServer.Reply.error(401, "Invalid api key");
            JsonObject body = r.json();
            Apps apps = server.keep("apps", Apps::new);
            App app = new App();
            app.id = apps.nextId++;
            app.userId = a.id;
            app.name = body.has("name") ? body.get("name").getAsString() : null;
            app.deviceCode = body.has("device_code") ? body.get("device_code").getAsString() : null;
            app.softwareVersion = body.has("software_version") ? body.get("software_version").getAsString() : null;
            apps.byId.put(app.id, app);
            return CloudServer.Reply.ok(appReply(app));
        });
        server.route("POST", "/v1/apps/{id}/register_notifications.json", r -> {
            AccountEndpoints.Account a = AccountEndpoints.byToken(server, r.param("api_key"));
            App app = apps(server).get(Integer.parseInt(r.param("id")));
            if (a == null) return CloudServer.Reply.error(401, "Invalid api key");
            if (app == null || app.userId != a.id) return CloudServer.Reply.error(404, "App not found");
            app.notificationType = r.param("notification_type");
            app.registrationId = r.param("registration_id");
            app.appUniqueId = r.param("app_unique_id");
            return CloudServer.Reply.ok(appReply(app));
        });
        server.route("DELETE", "/v1/apps/{id}/unregister.json", r -> {
            AccountEndpoints.Account a = AccountEndpoints.byToken(server, r.param("api_key"));
            App app = apps(server).get(Integer.parseInt(r.param("id")));
            if (a == null) return CloudServer.Reply.error(401, "Invalid api key");
            if (app == null || app.userId != a.id) return CloudServer.Reply.error(404, "App not found");
            apps(server).remove(app.id);
            JsonObject reply = new JsonObject();
            reply.addProperty("status", 200);
            return CloudServer.Reply.ok(reply);
        });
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

    private static JsonObject appReply(App app) {
        JsonObject data = new JsonObject();
        data.addProperty("id", app.id);
        data.addProperty("name", app.name);
        data.addProperty("device_code", app.deviceCode);
        data.addProperty("software_version", app.softwareVersion);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 200);
        reply.add("data", data);
        return reply;
    }
}

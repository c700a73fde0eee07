package com.syvalia.stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in endpoints of the baby tracker: the baby profiles of each account
 * (/v1/baby_tracker/profile, /v1/baby_tracker/{id}/profile) and the account's measurement unit
 * preferences (/v1/user_preferences), the tracker images (/v1/baby_tracker/{profile}/images,
 * /v1/baby_tracker/images, their pictures at their file_link), and
 * the baby facts document (/baby-facts/babyfacts.json). The account is the one the api_key was handed to.
 */
public class TrackerEndpoints implements CloudServer.Endpoints {

    /** The store key of the published baby facts document (JSON text or an object). */
    public static final String BABY_FACTS = "baby_facts";

    /** Each account's profiles by id, and its preferences by entity type. */
    static final class Trackers {
        final Map<String, Map<String, JsonObject>> profiles = new LinkedHashMap<>();
        final Map<String, JsonObject> preferences = new LinkedHashMap<>();
        /** Tracker images: id, tag, profile, epoch, updatedAt (ms), account. */
        final List<JsonObject> images = new ArrayList<>();
        /** Each tracker image's picture, by image id. */
        final Map<String, byte[]> files = new LinkedHashMap<>();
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
            settings(profile);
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
                settings(profile);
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
        // Tracker images. An upload is a multipart form of "file" and "tag_type"; answers group
        // the images by tag as {"tags": {tag: {"records": [{"value": "profile:epoch", "updatedAt",
        // "images": [{"id", "updatedAt", "file_link", "thumbnail_link"}]}]}}}.
        server.route("POST", "/v1/baby_tracker/{profile}/images/{epoch}", r -> {
            AccountEndpoints.Account a = AccountEndpoints.byToken(server, r.param("api_key"));
            if (a == null) return CloudServer.Reply.error(401, "Invalid api key");
            String tag = formField(r.body, "tag_type");
            if (!r.body.contains("name=\"file\"") || tag == null) return CloudServer.Reply.error(422, "file and tag_type are required");
            JsonObject image = new JsonObject();
            String id = UUID.randomUUID().toString();
            image.addProperty("id", id);
            image.addProperty("account", a.uuid);
            image.addProperty("tag", tag);
            image.addProperty("profile", r.params.get("profile"));
            image.addProperty("epoch", r.params.get("epoch"));
            image.addProperty("updatedAt", System.currentTimeMillis());
            image.addProperty("file_link", server.url() + "/v1/baby_tracker/images/" + id + "/file");
            synchronized (server) {
                trackers(server).images.add(image);
                trackers(server).files.put(id, AccountEndpoints.filePart(r.bytes));
            }
            return CloudServer.Reply.ok(grouped(java.util.Collections.singletonList(image)));
        });
        server.route("GET", "/v1/baby_tracker/{profile}/images", r -> {
            AccountEndpoints.Account a = AccountEndpoints.byToken(server, r.param("api_key"));
            if (a == null) return CloudServer.Reply.error(401, "Invalid api key");
            List<String> epochs = r.param("epochs") == null ? null : java.util.Arrays.asList(r.param("epochs").split(","));
            List<JsonObject> found = new ArrayList<>();
            synchronized (server) {
                for (JsonObject i : trackers(server).images) {
                    if (i.get("account").getAsString().equals(a.uuid) && i.get("profile").getAsString().equals(r.params.get("profile"))
                            && (r.param("tag") == null || i.get("tag").getAsString().equals(r.param("tag")))
                            && (epochs == null || epochs.contains(i.get("epoch").getAsString()))) found.add(i);
                }
            }
            return CloudServer.Reply.ok(grouped(found));
        });
        // The account's images of a tag ("tag"), an entry ("value", "profile:epoch") or ids ("ids"),
        // newest first, in pages of "size" (from page 1); a tag asked for is answered, if empty.
        server.route("GET", "/v1/baby_tracker/images", r -> {
            AccountEndpoints.Account a = AccountEndpoints.byToken(server, r.param("api_key"));
            if (a == null) return CloudServer.Reply.error(401, "Invalid api key");
            List<String> ids = r.param("ids") == null ? null : java.util.Arrays.asList(r.param("ids").split(","));
            List<JsonObject> found = new ArrayList<>();
            synchronized (server) {
                for (JsonObject i : trackers(server).images) {
                    if (i.get("account").getAsString().equals(a.uuid)
                            && (r.param("tag") == null || i.get("tag").getAsString().equals(r.param("tag")))
                            && (r.param("value") == null || r.param("value").equals(i.get("profile").getAsString() + ":" + i.get("epoch").getAsString()))
                            && (ids == null || ids.contains(i.get("id").getAsString()))) found.add(i);
                }
            }
            found.sort((x, y) -> Long.compare(y.get("updatedAt").getAsLong(), x.get("updatedAt").getAsLong()));
            if (r.param("size") != null) {
                int size = Integer.parseInt(r.param("size"));
                int from = Math.min(found.size(), (r.param("page") == null ? 0 : Integer.parseInt(r.param("page")) - 1) * size);
                found = found.subList(from, Math.min(found.size(), from + size));
            }
            JsonObject answer = grouped(found);
            if (r.param("tag") != null && !answer.getAsJsonObject("tags").has(r.param("tag"))) {
                JsonObject empty = new JsonObject();
                empty.add("records", new JsonArray());
                answer.getAsJsonObject("tags").add(r.param("tag"), empty);
            }
            return CloudServer.Reply.ok(answer);
        });
        // Replacing an entry's photo: a multipart form of "file", "imageId", "tag_type" and "value"
        // ("profile:epoch"); the image keeps its id and takes the new picture.
        server.route("PUT", "/v1/baby_tracker/images", r -> {
            AccountEndpoints.Account a = AccountEndpoints.byToken(server, r.param("api_key"));
            if (a == null) return CloudServer.Reply.error(401, "Invalid api key");
            String id = formField(r.body, "imageId"), tag = formField(r.body, "tag_type"), value = formField(r.body, "value");
            if (!r.body.contains("name=\"file\"") || id == null || tag == null || value == null || !value.contains(":")) {
                return CloudServer.Reply.error(422, "file, imageId, tag_type and value are required");
            }
            synchronized (server) {
                for (JsonObject i : trackers(server).images) {
                    if (i.get("id").getAsString().equals(id) && i.get("account").getAsString().equals(a.uuid)) {
                        i.addProperty("tag", tag);
                        i.addProperty("profile", value.substring(0, value.indexOf(':')));
                        i.addProperty("epoch", value.substring(value.indexOf(':') + 1));
                        i.addProperty("updatedAt", System.currentTimeMillis());
                        trackers(server).files.put(id, AccountEndpoints.filePart(r.bytes));
                        return CloudServer.Reply.ok(grouped(java.util.Collections.singletonList(i)));
                    }
                }
            }
            return CloudServer.Reply.error(404, "No such image");
        });
        server.route("DELETE", "/v1/baby_tracker/images/{id}", r -> {
            AccountEndpoints.Account a = AccountEndpoints.byToken(server, r.param("api_key"));
            if (a == null) return CloudServer.Reply.error(401, "Invalid api key");
            boolean removed;
            synchronized (server) {
                removed = trackers(server).images.removeIf(i -> i.get("id").getAsString().equals(r.params.get("id"))
                        && i.get("account").getAsString().equals(a.uuid));
                if (removed) trackers(server).files.remove(r.params.get("id"));
            }
            return removed ? CloudServer.Reply.ok("{}") : CloudServer.Reply.error(404, "No such image");
        });
        // An image's picture, at its file_link, as last uploaded.
        server.route("GET", "/v1/baby_tracker/images/{id}/file", r -> {
            byte[] file = trackers(server).files.get(r.params.get("id"));
            if (file == null) return CloudServer.Reply.error(404, "No such image");
            return CloudServer.Reply.file(file);
        });
        // The baby facts document, as the content team last published it (BABY_FACTS in the store).
        server.route("GET", "/baby-facts/babyfacts.json", r -> {
            Object facts = server.store.get(BABY_FACTS);
            return facts == null ? CloudServer.Reply.error(404, "No baby facts published") : CloudServer.Reply.ok(facts);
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

    /** A text field of a multipart form, or null. */
    private static String formField(String body, String name) {
        Matcher field = Pattern.compile("name=\"" + name + "\"\r\n(?:[^\r\n]+\r\n)*\r\n([^\r\n]*)").matcher(body);
        return field.find() ? field.group(1) : null;
    }

    private static JsonObject grouped(List<JsonObject> images) {
        JsonObject tags = new JsonObject();
        for (JsonObject i : images) {
            String tag = i.get("tag").getAsString();
            if (!tags.has(tag)) {
                JsonObject t = new JsonObject();
                t.add("records", new JsonArray());
                tags.add(tag, t);
            }
            JsonObject data = new JsonObject();
            data.add("id", i.get("id"));
            data.addProperty("updatedAt", i.get("updatedAt").getAsString());
            data.add("file_link", i.get("file_link"));
            data.add("thumbnail_link", i.get("file_link"));
            JsonArray list = new JsonArray();
            list.add(data);
            JsonObject record = new JsonObject();
            record.addProperty("value", i.get("profile").getAsString() + ":" + i.get("epoch").getAsString());
            record.add("updatedAt", i.get("updatedAt"));
            record.add("images", list);
            tags.getAsJsonObject(tag).getAsJsonArray("records").add(record);
        }
        JsonObject answer = new JsonObject();
        answer.add("tags", tags);
        return answer;
    }

    /** The profile's settings hold its country, as the profile's countryCode gives it. */
    private static void settings(JsonObject profile) {
        JsonObject settings = new JsonObject();
        settings.add("country", profile.get("countryCode"));
        profile.add("profile_settings", settings);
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

package com.syvalia.stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.syvalia.stubs.camera.Camera;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Endpoints for audio and content, answering from what the server stores:
 * <ul>
 * <li>GET /feeds/** : the feed XML stored under its path (such as "feeds/rss/baby-care") in
 * {@link #feeds};</li>
 * <li>GET /v1/media : the media library {@link #media} (lullabies are content type "10",
 * audiobooks "12"), filtered by content_type and keyword, paged by page_no and page_size;</li>
 * <li>POST /v1/media/{registration_id}/download.json : the thumbnail URL of each named file;</li>
 * <li>POST /v1/uploads/audio_recording and PUT /uploads/{registration_id}/{file} : an upload
 * URL for a recording, and the upload itself, kept in {@link #uploads};</li>
 * <li>GET /v1/media/{registration_id}/preloaded_media and
 * /v1/device_preferences/{registration_id}/downloaded : the media on that camera (the camera
 * stand-in's files), preloaded ("00", "02") and downloaded ("10", "12", "20"), titled as in the
 * library; DELETE /v1/device_preferences/{registration_id}/delete_media : a file gone from the
 * camera, which the lists then no longer show.</li>
 * </ul>
 */
public class AudioContentEndpoints implements CloudServer.Endpoints {

    /** The stored feeds of a server, by path without the leading slash. */
    public static Map<String, String> feeds(CloudServer server) {
        return server.keep("feeds", ConcurrentHashMap::new);
    }

    /**
     * The media library: one JSON object per item with content_type, title, file, file_url,
     * thumbnail, thumbnail_url, size, length and md5_checksum.
     */
    public static List<JsonObject> media(CloudServer server) {
        return server.keep("media", CopyOnWriteArrayList::new);
    }

    /** Uploaded files, by "registration_id/file". */
    public static Map<String, byte[]> uploads(CloudServer server) {
        return server.keep("uploads", ConcurrentHashMap::new);
    }

    @Override
    public void register(CloudServer server) {
        server.route("GET", "/feeds/**", request -> {
            String xml = feeds(server).get(request.path.substring(1));
            if (xml == null) {
                return CloudServer.Reply.error(404, "no feed " + request.path);
            }
            CloudServer.Reply reply = new CloudServer.Reply(200, xml);
            reply.contentType = "application/xml; charset=utf-8";
            return reply;
        });

        server.route("GET", "/v1/media", request -> {
            if (isEmpty(request.param("api_key"))) {
                return CloudServer.Reply.error(401, "api_key missing");
            }
            String type = request.param("content_type");
            String keyword = request.param("keyword");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject item : media(server)) {
                if (type != null && !type.equals(string(item, "content_type"))) continue;
                if (!isEmpty(keyword) && !string(item, "title").toLowerCase(Locale.ROOT)
                        .contains(keyword.toLowerCase(Locale.ROOT))) continue;
                found.add(item);
            }
            int size = isEmpty(request.param("page_size")) ? Math.max(found.size(), 1) : Integer.parseInt(request.param("page_size"));
            int page = isEmpty(request.param("page_no")) ? 1 : Integer.parseInt(request.param("page_no"));
            JsonArray contents = new JsonArray();
            for (int i = (page - 1) * size; i >= 0 && i < found.size() && i < page * size; i++) {
                contents.add(found.get(i));
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("status", 200);
            reply.addProperty("total_pages", (found.size() + size - 1) / size);
            reply.add("contents", contents);
            return CloudServer.Reply.ok(reply.toString());
        });

        server.route("POST", "/v1/media/{registration_id}/download.json", request -> {
            JsonObject body = request.json();
            JsonArray contents = new JsonArray();
            if (body != null && body.has("files")) {
                for (JsonElement file : body.getAsJsonArray("files")) {
                    for (JsonObject item : media(server)) {
                        if (file.getAsString().equals(string(item, "thumbnail"))) {
                            JsonObject content = new JsonObject();
                            content.addProperty("file", file.getAsString());
                            content.addProperty("url", string(item, "thumbnail_url"));
                            contents.add(content);
                            break;
                        }
                    }
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("status", 200);
            reply.add("contents", contents);
            return CloudServer.Reply.ok(reply.toString());
        });

        server.route("POST", "/v1/uploads/audio_recording", request -> {
            String registrationId = request.param("registration_id");
            String file = request.param("fileName");
            if (isEmpty(request.param("api_key")) || isEmpty(registrationId) || isEmpty(file)) {
                return CloudServer.Reply.error(422, "api_key, registration_id and fileName are needed");
            }
            JsonObject data = new JsonObject();
            data.addProperty("url", server.url().replaceAll("/+$", "") + "/uploads/" + registrationId + "/" + file);
            JsonObject reply = new JsonObject();
            reply.addProperty("status", 200);
            reply.add("data", data);
            return CloudServer.Reply.ok(reply.toString());
        });

        server.route("GET", "/v1/media/{registration_id}/preloaded_media", request -> {
            Camera camera = camera(request);
            if (camera == null) return CloudServer.Reply.error(404, "no such device");
            JsonArray preloaded = new JsonArray();
            for (String type : new String[]{"00", "02"}) {
                for (String file : camera.media.files(type)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("name", file);
                    item.addProperty("title", string(describe(server, file), "title"));
                    item.addProperty("type", type);
                    preloaded.add(item);
                }
            }
            return CloudServer.Reply.ok(preloaded.toString());
        });

        server.route("GET", "/v1/device_preferences/{registration_id}/downloaded", request -> {
            Camera camera = camera(request);
            if (camera == null) return CloudServer.Reply.error(404, "no such device");
            JsonArray data = new JsonArray();
            for (String type : new String[]{"10", "12", "20"}) {
                for (String file : camera.media.files(type)) {
                    JsonObject known = describe(server, file);
                    JsonObject item = new JsonObject();
                    item.addProperty("filename", file);
                    item.addProperty("title", string(known, "title"));
                    item.addProperty("type", type);
                    item.addProperty("thumbnail", string(known, "thumbnail_url"));
                    data.add(item);
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("status", 200);
            reply.add("data", data);
            return CloudServer.Reply.ok(reply.toString());
        });

        server.route("DELETE", "/v1/device_preferences/{registration_id}/delete_media", request -> {
            Camera camera = camera(request);
            if (camera == null) return CloudServer.Reply.error(404, "no such device");
            String type = request.param("contentType");
            if (type != null && camera.media.files(type).contains(request.param("file"))) {
                return CloudServer.Reply.error(409, "the file is still on the camera");
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("status", 200);
            reply.addProperty("message", "deleted");
            return CloudServer.Reply.ok(reply.toString());
        });

        server.route("PUT", "/uploads/{registration_id}/{file}", request -> {
            uploads(server).put(request.params.get("registration_id") + "/" + request.params.get("file"), request.bytes);
            return new CloudServer.Reply(200, "");
        });
    }

    /** The camera of the request's registration id, when an api_key is given. */
    private static Camera camera(CloudServer.Request request) {
        return isEmpty(request.param("api_key")) ? null : Camera.find(request.params.get("registration_id"));
    }

    /** The library entry of a file, or an entry with the file's name as its title. */
    private static JsonObject describe(CloudServer server, String file) {
        for (JsonObject item : media(server)) {
            if (file.equals(string(item, "file"))) return item;
        }
        JsonObject item = new JsonObject();
        item.addProperty("title", file.contains(".") ? file.substring(0, file.indexOf('.')) : file);
        return item;
    }

    private static String string(JsonObject item, String name) {
        JsonElement e = item.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}

package com.syvalia.stubs.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the cloud REST API that the app calls: a small in-memory HTTP server on a free
 * localhost port. Each part of the app registers the endpoints it calls in an {@link Endpoints}
 * class of this package, named in {@link #ENDPOINTS}; the state they keep lives in {@link #store}.
 * The app reaches it through its own server-URL setting, never a fixed address.
 */
public class CloudServer {

    /** The endpoint groups, one class per part of the app. */
    private static final String[] ENDPOINTS = {
            "com.syvalia.stubs.cloud.AppEndpoints",
            "com.syvalia.stubs.cloud.SubscriptionEndpoints",
            "com.syvalia.stubs.cloud.AccountEndpoints",
            "com.syvalia.stubs.cloud.DevicesEndpoints",
            "com.syvalia.stubs.cloud.AudioContentEndpoints",
            "com.syvalia.stubs.cloud.EventsEndpoints",
            "com.syvalia.stubs.cloud.TrackerEndpoints",
            "com.syvalia.stubs.cloud.AppServicesEndpoints",
            "com.syvalia.stubs.cloud.StreamingEndpoints",
    };

    /** Registers a group of routes. */
    public interface Endpoints {
        void register(CloudServer server);
    }

    /** Answers one request. */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    public static final Gson GSON = new Gson();

    private static CloudServer running;

    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    /** What the endpoints keep, by name: the server's whole state. */
    public final Map<String, Object> store = new HashMap<>();

    private CloudServer(HttpServer http) {
        this.http = http;
    }

    /** Starts a server on a free localhost port with every endpoint group registered. */
    public static synchronized CloudServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        CloudServer server = new CloudServer(http);
        for (String name : ENDPOINTS) {
            try {
                ((Endpoints) Class.forName(name).getDeclaredConstructor().newInstance()).register(server);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("endpoint group " + name, e);
            }
        }
        http.createContext("/", server::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        running = server;
        return server;
    }

    /** The server started last, or null. */
    public static CloudServer running() {
        return running;
    }

    public void stop() {
        http.stop(0);
        if (running == this) running = null;
    }

    /** Base URL, such as http://127.0.0.1:PORT (no trailing slash, as Config.getApiServerUrl is used). */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The store entry under name, created by factory on first use. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T keep(String name, java.util.function.Supplier<T> factory) {
        return (T) store.computeIfAbsent(name, k -> factory.get());
    }

    /**
     * Adds a route. The pattern is a path whose segments may be {name} (one segment) or end
     * in ** (any rest); method "*" takes any method.
     */
    public void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            reply = null;
            for (Route route : routes) {
                Map<String, String> params = route.match(request.method, request.path);
                if (params != null) {
                    request.params.putAll(params);
                    reply = route.handler.handle(request);
                    break;
                }
            }
            if (reply == null) reply = Reply.error(404, "no endpoint " + request.method + " " + request.path);
        } catch (Exception e) {
            reply = Reply.error(500, String.valueOf(e));
        }
        byte[] body = reply.data != null ? reply.data : reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** One HTTP request, with its query and path parameters. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query = new HashMap<>();
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public final String body;
        /** The body as sent, for binary uploads. */
        public final byte[] bytes;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod().toUpperCase();
            path = exchange.getRequestURI().getPath();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                    query.merge(key, value, (a, b) -> a + "," + b); // a repeated key: its values joined by ","
                }
            }
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
            try (InputStream in = exchange.getRequestBody()) {
                bytes = in.readAllBytes();
                body = new String(bytes, StandardCharsets.UTF_8);
            }
        }

        /** A query or path parameter, or the body's JSON member of that name. */
        public String param(String name) {
            if (params.containsKey(name)) return params.get(name);
            if (query.containsKey(name)) return query.get(name);
            JsonObject json = json();
            JsonElement e = json == null ? null : json.get(name);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        /** The body as a JSON object, or null where it is none. */
        public JsonObject json() {
            try {
                JsonElement e = JsonParser.parseString(body);
                return e.isJsonObject() ? e.getAsJsonObject() : null;
            } catch (RuntimeException e) {
                return null;
            }
        }

        public <T> T json(Class<T> type) {
            return GSON.fromJson(body, type);
        }
    }

    /** The answer to a request. */
    public static final class Reply {
        public final int status;
        public final String body;
        public String contentType = "application/json";
        public final Map<String, String> headers = new HashMap<>();
        /** A binary body (such as an image), sent in place of body where set. */
        public byte[] data;

        public Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }

        /** 200 with the object as JSON. */
        public static Reply ok(Object object) {
            return new Reply(200, object instanceof String ? (String) object : GSON.toJson(object));
        }

        /** 200 with the bytes as an octet stream (a stored file or picture). */
        public static Reply file(byte[] data) {
            Reply reply = new Reply(200, "");
            reply.contentType = "application/octet-stream";
            reply.data = data;
            return reply;
        }

        /** The status with {"status": status, "message": message}. */
        public static Reply error(int status, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("status", status);
            o.addProperty("message", message);
            o.addProperty("code", status);
            return new Reply(status, o.toString());
        }
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method.toUpperCase();
            this.parts = trim(pattern).split("/");
            this.handler = handler;
        }

        Map<String, String> match(String requestMethod, String path) {
            if (!method.equals("*") && !method.equals(requestMethod)) return null;
            String[] segs = trim(path).split("/");
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].equals("**")) return params;
                if (i >= segs.length) return null;
                if (parts[i].startsWith("{") && parts[i].endsWith("}")) {
                    params.put(parts[i].substring(1, parts[i].length() - 1), segs[i]);
                } else if (!parts[i].equals(segs[i])) {
                    return null;
                }
            }
            return segs.length == parts.length ? params : null;
        }

        private static String trim(String p) {
            return p.replaceAll("^/+|/+$", "");
        }
    }
}

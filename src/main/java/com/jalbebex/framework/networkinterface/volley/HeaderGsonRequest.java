/*
 * Reads the reply body and parses it to a JSON tree. It injects "http_status" and a filtered
 * "headers" object through withStatusAndHeaders, then lets Gson map the tree onto responseClass. A
 * HubbleResponse result also receives the full raw header map. ArrayHeaderGsonRequest calls the
 * same static helper for each element of an array reply, so changing the injected keys affects
 * both classes.
 */
package com.jalbebex.framework.networkinterface.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.jalbebex.framework.common.util.HubbleLog;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A GsonRequest for replies whose HTTP status and headers matter (HeaderHttpHubbleResponse,
 * HeaderHttpResponse): they are put into the JSON as "http_status" and "headers" (Host,
 * Location, Retry-After) before it is parsed.
 */
public class HeaderGsonRequest<T> extends GsonRequest<T> {

    /**
     * A private copy, because GsonRequest keeps its own class field private.
     */
    private final Class<T> mResponseClass;

    public HeaderGsonRequest(int method, String url, String requestBody, Class<T> responseClass,
                             Map<String, String> headers, Response.Listener<T> listener,
                             Response.ErrorListener errorListener) {
        super(method, url, requestBody, responseClass, headers, listener, errorListener);
        mResponseClass = responseClass;
    }

    public HeaderGsonRequest(String url, Class<T> responseClass, Map<String, String> headers,
                             Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, null, responseClass, headers, listener, errorListener);
    }

    /** Adds "http_status" and "headers" to a JSON object; other JSON is returned as it is. */
    static JsonElement withStatusAndHeaders(JsonElement element, NetworkResponse response) {
        // A body of "null" parses to JsonNull; it is swapped for an empty object so the status can
        // still be attached.
        if (element == null || element.isJsonNull()) {
            element = new JsonObject();
        }
        // Arrays and primitives are returned untouched and get neither key. An object is changed
        // in place.
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            object.addProperty("http_status", response.statusCode);
            JsonObject headers = new JsonObject();
            Map<String, String> responseHeaders = response.headers;
            if (responseHeaders != null) {
                for (Map.Entry<String, String> entry : responseHeaders.entrySet()) {
                    String name = entry.getKey();
                    // Names are matched ignoring case but written with fixed casing, so a server's
                    // "location" arrives as "Location"; every other header is dropped.
                    if ("Host".equalsIgnoreCase(name)) {
                        headers.addProperty("Host", entry.getValue());
                    } else if ("Location".equalsIgnoreCase(name)) {
                        headers.addProperty("Location", entry.getValue());
                    } else if ("Retry-After".equalsIgnoreCase(name)) {
                        try {
                            // Retry-After is stored as a number, so " 120 " becomes 120.
                            headers.addProperty("Retry-After", Integer.parseInt(entry.getValue().trim()));
                        } catch (NumberFormatException e) {
                            // A date instead of seconds is left out.
                        }
                    }
                }
            }
            // For an object, headers is always added, even as an empty object when none of the
            // three headers came.
            object.add("headers", headers);
        }
        return element;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = readBody(response);
            HubbleLog.d(json);
            JsonElement element = withStatusAndHeaders(JsonParser.parseString(json), response);
            // The changed tree is parsed rather than the text, so the injected keys reach the
            // fields mapped to http_status and headers.
            T parsed = mGson.fromJson(element, mResponseClass);
            if (parsed instanceof HubbleResponse) {
                ((HubbleResponse) parsed).setHeaders(response.headers);
            }
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException | IllegalStateException e) {
            return Response.error(new ParseError(e));
        }
    }
}

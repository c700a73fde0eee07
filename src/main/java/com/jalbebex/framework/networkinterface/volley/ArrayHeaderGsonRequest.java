/*
 * Parses a GET reply into an array type. The body, or {"status":code} when it is empty, is read
 * and wrapped into a JSON array when it is not one. Each element then passes through
 * HeaderGsonRequest.withStatusAndHeaders before Gson maps the array onto the response class.
 * Encoding, syntax and state errors become a Volley ParseError.
 */
package com.jalbebex.framework.networkinterface.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.jalbebex.framework.common.util.HubbleLog;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A GET whose reply is a JSON array (responseClass is an array type, e.g. SmartZoneResponse[]):
 * each item gets the HTTP status and headers as HeaderGsonRequest gives them. An empty reply is
 * one item with only the status.
 */
public class ArrayHeaderGsonRequest<T> extends GsonRequest<T> {

    /**
     * Kept here because GsonRequest's own field is private; it must be an array class for fromJson
     * on a JsonArray to succeed.
     */
    private final Class<T> mResponseClass;

    public ArrayHeaderGsonRequest(String url, Class<T> responseClass, Map<String, String> headers,
                                  Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, null, responseClass, headers, listener, errorListener);
        mResponseClass = responseClass;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = readBody(response);
            HubbleLog.d(json);
            JsonElement element = JsonParser.parseString(json);
            JsonArray items;
            if (element.isJsonArray()) {
                items = element.getAsJsonArray();
            } else {
                items = new JsonArray();
                items.add(element.isJsonObject() ? element : new JsonObject());
            }
            JsonArray withHeaders = new JsonArray();
            for (JsonElement item : items) {
                withHeaders.add(HeaderGsonRequest.withStatusAndHeaders(item, response));
            }
            T parsed = mGson.fromJson(withHeaders, mResponseClass);
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException | IllegalStateException e) {
            return Response.error(new ParseError(e));
        }
    }
}

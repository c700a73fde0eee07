/*
 * Base Volley request for the JSON API. The constructor fixes the method, an optional UTF-8 body
 * string, the headers and the class to parse into. Volley calls getHeaders, getBodyContentType and
 * getBody to send it, then parseNetworkResponse on a worker thread, then deliverResponse with the
 * result. Subclasses reuse readBody and mGson and override the parsing.
 */
package com.jalbebex.framework.networkinterface.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jalbebex.framework.common.util.HubbleLog;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/**
 * A Volley request whose JSON reply is parsed with Gson into responseClass. A HubbleResponse also
 * gets the reply's headers, and the HTTP status when the body holds none.
 */
public class GsonRequest<T> extends Request<T> {

    /**
     * Sent with every body, so a subclass with a non-JSON body must also override
     * getBodyContentType, as MultiPartRequest does.
     */
    protected static final String PROTOCOL_CONTENT_TYPE = "application/json; charset=utf-8";

    /**
     * One Gson per request, which subclasses also parse with.
     */
    protected final Gson mGson = new Gson();
    private final Class<T> mResponseClass;
    private final Map<String, String> mHeaders;
    private final String mRequestBody;
    private final Response.Listener<T> mListener;

    public GsonRequest(int method, String url, String requestBody, Class<T> responseClass,
                       Map<String, String> headers, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mRequestBody = requestBody;
        mResponseClass = responseClass;
        mHeaders = headers;
        mListener = listener;
    }

    public GsonRequest(String url, Class<T> responseClass, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, null, responseClass, headers, listener, errorListener);
    }

    public GsonRequest(String url, Class<T> responseClass, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        this(Method.GET, url, null, responseClass, null, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A null header map, which the shortest constructor always passes, becomes an empty map
        // rather than null.
        return mHeaders != null ? mHeaders : Collections.<String, String>emptyMap();
    }

    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // A null body means no request body is sent; each GET constructor passes null.
        return mRequestBody == null ? null : mRequestBody.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected void deliverResponse(T response) {
        // With no listener, a successful result is simply dropped.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    /** The reply's text, or {"status": code} when it has no body. */
    protected static String readBody(NetworkResponse response) throws UnsupportedEncodingException {
        // Empty replies still parse: an HTTP 204 with no bytes becomes the text {"status":204}.
        if (response.data == null || response.data.length == 0) {
            return "{\"status\":" + response.statusCode + "}";
        }
        // The charset is taken from the Content-Type header, falling back to UTF-8 when none is
        // named.
        return new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = readBody(response);
            HubbleLog.d(json);
            T parsed = mGson.fromJson(json, mResponseClass);
            if (parsed instanceof HubbleResponse) {
                HubbleResponse hubbleResponse = (HubbleResponse) parsed;
                hubbleResponse.setHeaders(response.headers);
                // A body {"message":"ok"} with HTTP 200 parses with status 0, so 200 is filled in.
                // A body status of 400 is kept even on an HTTP 200.
                if (hubbleResponse.getStatus() == 0) {
                    hubbleResponse.setStatus(response.statusCode);
                }
            }
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }
}

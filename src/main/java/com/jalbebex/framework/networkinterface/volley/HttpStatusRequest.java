/*
 * Volley request whose result is only the HTTP status code. The response body is never read. It
 * supports GET or any method with an optional JSON body and optional custom headers, and delivers
 * the Integer status to the listener on success.
 */
package com.jalbebex.framework.networkinterface.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.jalbebex.framework.common.util.HubbleLog;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpStatusRequest extends Request<Integer> {
    protected static final String PROTOCOL_CHARSET = "utf-8";
    /**
     * Content-Type declared for the body, matching the UTF-8 bytes produced by getBody.
     */
    private static final String PROTOCOL_CONTENT_TYPE = String.format("application/json; charset=UTF-8");
    private String mRequestBody;

    protected final Map<String, String> mHttpHeaders;

    protected final Response.Listener<Integer> mListner;

    /**
     * With this GET-only constructor, mRequestBody stays null and no body is sent.
     */
    public HttpStatusRequest(String url,
                             Response.Listener<Integer> listner, Response.ErrorListener errorListeners) {
        super(Method.GET, url, errorListeners);
        this.mListner = listner;
        mHttpHeaders = null;
    }

    public HttpStatusRequest(String url, Map<String, String> customHeaders,
                             Response.Listener<Integer> listner, Response.ErrorListener errorListeners) {
        super(Method.GET, url, errorListeners);
        // The caller's headers are copied, not kept. A null map, key or value throws
        // NullPointerException.
        mHttpHeaders = new ConcurrentHashMap<String, String>();
        mHttpHeaders.putAll(customHeaders);
        this.mListner = listner;
    }

    public HttpStatusRequest(int method, String url, String body,
                             Response.Listener<Integer> listner, Response.ErrorListener errorListeners) {
        super(method, url, errorListeners);
        this.mListner = listner;
        mHttpHeaders = null;
        mRequestBody = body;
    }

    public HttpStatusRequest(int method, String url, String body,
                             Map<String, String> customHeaders, Response.Listener<Integer> listner,
                             Response.ErrorListener errorListeners) {
        super(method, url, errorListeners);
        mHttpHeaders = new ConcurrentHashMap<String, String>();
        mHttpHeaders.putAll(customHeaders);
        this.mListner = listner;
        mRequestBody = body;
    }

    /**
     * Custom headers, when present, fully replace Volley's defaults rather than being merged with
     * them.
     */
    public Map<String, String> getHeaders() throws AuthFailureError {
        if(mHttpHeaders != null) {
            return mHttpHeaders;
        }
        return super.getHeaders();
    }

    @Override
    protected void deliverResponse(Integer response) {
        mListner.onResponse(response);
    }

    @Override
    protected Response<Integer> parseNetworkResponse(NetworkResponse response) {
        // Statuses from 200 up to 298 succeed, and the number itself is the result. For example, a
        // 204 reply delivers 204 to the listener.
        if (response.statusCode >= 200 && response.statusCode < 299) {
                return Response.success(response.statusCode,
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        // Any other status reaches the error listener as a VolleyError that holds the response.
        return Response.error(new VolleyError(response));
    }

    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() {
        try {
            // Null when no body was given. On an encoding error, the message is logged and null is
            // returned below.
            return ((mRequestBody == null) ? null : mRequestBody.getBytes(PROTOCOL_CHARSET));
        } catch (UnsupportedEncodingException u) {
            HubbleLog.e(
                    "Unsupported Encoding while trying to get the bytes of %s using %s",
                    mRequestBody, PROTOCOL_CHARSET);
        }
        return null;
    }
}

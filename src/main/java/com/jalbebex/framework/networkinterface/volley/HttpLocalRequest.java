/*
 * Volley request that returns the response body as a raw String rather than a parsed object.
 * Constructors choose the HTTP method (GET when omitted), an optional text body and optional
 * headers. Volley then calls getHeaders, getBodyContentType and getBody to send it,
 * parseNetworkResponse on a worker thread to decode the reply, and deliverResponse to hand the
 * String to the listener.
 */
package com.jalbebex.framework.networkinterface.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;
import com.jalbebex.framework.common.util.HubbleLog;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpLocalRequest extends Request<String> {
    protected static final String PROTOCOL_CHARSET = "utf-8";
    /**
     * Sent as the Content-Type for any body, even though getBody encodes it as UTF-8.
     */
    private static final String PROTOCOL_CONTENT_TYPE = String.format("text/plain");
    private String mRequestBody;

    /**
     * Null when no custom headers were given, which makes getHeaders fall back to Volley's
     * default.
     */
    protected final Map<String, String> mHttpHeaders;

    protected final Response.Listener<String> mListner;

    public HttpLocalRequest(String url,
                            Response.Listener<String> listner, Response.ErrorListener errorListeners) {
        // The two-listener constructors send no body, because mRequestBody stays null.
        super(Method.GET, url, errorListeners);
        this.mListner = listner;
        mHttpHeaders = null;
    }

    public HttpLocalRequest(String url, Map<String, String> customHeaders,
                            Response.Listener<String> listner, Response.ErrorListener errorListeners) {
        super(Method.GET, url, errorListeners);
        // Copies the caller's map into a ConcurrentHashMap. A null map throws
        // NullPointerException, and so does a null key or value, since this map type rejects
        // nulls.
        mHttpHeaders = new ConcurrentHashMap<String, String>();
        mHttpHeaders.putAll(customHeaders);
        this.mListner = listner;
    }

    public HttpLocalRequest(int method, String url, String body,
                            Response.Listener<String> listner, Response.ErrorListener errorListeners) {
        super(method, url, errorListeners);
        this.mListner = listner;
        mHttpHeaders = null;
        mRequestBody = body;
    }

    public HttpLocalRequest(int method, String url, String body,
                            Map<String, String> customHeaders, Response.Listener<String> listner,
                            Response.ErrorListener errorListeners) {
        super(method, url, errorListeners);
        mHttpHeaders = new ConcurrentHashMap<String, String>();
        mHttpHeaders.putAll(customHeaders);
        this.mListner = listner;
        mRequestBody = body;
    }

    /**
     * Returns the internal map itself, so any changes made by the caller affect this request.
     */
    public Map<String, String> getHeaders() throws AuthFailureError {
        if(mHttpHeaders != null) {
            return mHttpHeaders;
        }
        return super.getHeaders();
    }

    @Override
    protected void deliverResponse(String response) {
        mListner.onResponse(response);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        // A status in the range [200, 299) is decoded. Any other status ends as a VolleyError
        // carrying the raw response.
        if (response.statusCode >= 200 && response.statusCode < 299) {
            try {
                // The charset comes from the response's Content-Type header. Volley's parseCharset
                // falls back to ISO-8859-1 when none is given.
                parsed = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers));
                // Logging is wrapped so that a failure while logging cannot turn a good response
                // into an error.
                try {
                    HubbleLog.d(parsed);
                }catch (Exception e){
                    HubbleLog.e(e.getMessage());
                }
                return Response.success(parsed,
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            } catch (JsonSyntaxException e) {
                return Response.error(new ParseError(e));
            }
        }
        // The error keeps the whole NetworkResponse, so the error listener can read the status and
        // body.
        return Response.error(new VolleyError(response));
    }

    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() {
        try {
            // A null body means Volley writes no request body. An encoding failure is logged and
            // also yields null.
            return mRequestBody == null ? null : mRequestBody.getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException u) {
            HubbleLog.e(
                    "Unsupported Encoding while trying to get the bytes of %s using %s",
                    mRequestBody, PROTOCOL_CHARSET);
        }
        return null;
    }
}

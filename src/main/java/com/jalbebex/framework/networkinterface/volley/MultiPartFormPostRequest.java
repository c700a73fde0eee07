/*
 * Generic Volley POST that sends a string map as an application/x-www-form-urlencoded body and
 * parses the reply with Gson into the given class. getBody encodes getParams, and getHeaders calls
 * getBody to set Content-Length on every call. parseNetworkResponse turns the body into type T,
 * which is then handed to the listener.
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MultiPartFormPostRequest<T> extends Request<T> {
    private static final String TAG = "MultiPartFormPostReq";

    /**
     * Reported by getBodyContentType even when the custom-header constructor omits a Content-Type
     * header.
     */
    private static final String PROTOCOL_CONTENT_TYPE = String
            .format("application/x-www-form-urlencoded");

    /**
     * Each request holds its own Gson instance, used only in parseNetworkResponse.
     */
    protected final Gson mGSON = new Gson();
    protected final Class<T> mResponseClazz;
    protected final Map<String, String> mHttpHeaders;
    protected final Map<String, String> mPostParameters;
    protected final Response.Listener<T> mListner;

    public MultiPartFormPostRequest(String url, Map<String, String> params,
                                    Class<T> clazz, Response.Listener<T> listner, Response.ErrorListener errorListeners) {
        super(Method.POST, url, errorListeners);
        mResponseClazz = clazz;
        mListner = listner;
        // This constructor also puts an explicit Content-Type header, while the custom-header
        // constructor sends only what the caller supplied.
        mHttpHeaders = new ConcurrentHashMap<String, String>();
        mHttpHeaders.put("Content-Type",
                "application/x-www-form-urlencoded");
        mPostParameters = params;
    }

    public MultiPartFormPostRequest(String url, Map<String, String> customHeaders,
                                    Map<String, String> params, Class<T> clazz, Response.Listener<T> listner,
                                    Response.ErrorListener errorListeners) {
        super(Method.POST, url, errorListeners);
        mResponseClazz = clazz;
        mListner = listner;
        // Copied into a ConcurrentHashMap, so null keys or values in customHeaders throw
        // NullPointerException.
        mHttpHeaders = new ConcurrentHashMap<String, String>();
        mHttpHeaders.putAll(customHeaders);
        mPostParameters = params;
    }

    public Map<String, String> getHeaders() throws AuthFailureError {
        if(mHttpHeaders != null) {
            // Any earlier Content-Length is dropped first, so a stale length is never sent when
            // the parameters are now empty.
            mHttpHeaders.remove("Content-Length");
            // The body is encoded here just to measure it. Example: {a="1 2"} encodes to "a=1+2&",
            // which is 6 bytes, giving Content-Length 6.
            byte[] postBody = getBody();
            if (postBody != null) {
                mHttpHeaders.put("Content-Length", "" + postBody.length);
            }
            return mHttpHeaders;
        }
        return super.getHeaders();
    }

    @Override
    protected void deliverResponse(T response) {
        mListner.onResponse(response);
    }

    @Override
    protected Map<String, String> getParams() {
        return mPostParameters;
    }

    /**
     * There is no status check here, so any response Volley passes in is parsed as JSON.
     */
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        T parsed;
        try {
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            try {
                HubbleLog.d(json);
            }catch (Exception e){
                HubbleLog.e(e.getMessage());
            }
            // Gson returns null for an empty body, so the listener can receive a null success.
            // Malformed JSON becomes a ParseError.
            parsed = mGSON.fromJson(json, mResponseClazz);
            return Response.success(parsed,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Null or empty parameters give a null body, and then no Content-Length header is added.
        Map<String, String> params = getParams();
        if (params != null && params.size() > 0) {
            return encodeParameters(params, getParamsEncoding());

        }
        return null;
    }

    /**
     * Each pair is URL-encoded as key=value followed by '&', so the result always ends with '&'.
     * Example: {x="a&b"} gives "x=a%26b&". A null value makes URLEncoder throw
     * NullPointerException.
     */
    private byte[] encodeParameters(Map<String, String> params,
                                    String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(),
                        paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(),
                        paramsEncoding));
                encodedParams.append('&');
            }
            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            // An unknown encoding is rethrown unchecked, which fails both getBody and getHeaders.
            throw new RuntimeException("Encoding not supported: "
                    + paramsEncoding, uee);
        }
    }
}

/*
 * Sends one PUT request whose body is either an in-memory byte stream sent as image/png or the
 * bytes of a file sent as application/octet-stream, and turns the reply into an object of the
 * caller's class with Gson. Volley calls getHeaders and getBody when the request runs, then
 * parseNetworkResponse, then deliverResponse with the parsed object. The bos field is shared
 * between the two constructors and getBody. It holds either the caller's bytes or the file
 * contents cached by the first successful read, so later body reads skip the file.
 */
package com.jalbebex.framework.networkinterface.volley;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.jalbebex.framework.common.util.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * for upload file
 *
 * @param <T>
 */

public class UploadFileRequest<T> extends Request<T>
{
    private static final String TAG = UploadFileRequest.class.getSimpleName();

    /**
     * One Gson instance per request, used only by parseNetworkResponse to map the reply body onto
     * mResponseClazz.
     */
    private final Gson mGSON = new Gson();
    private final Class<T> mResponseClazz;
    private final Response.Listener<T> mListner;
    private final Map<String, String> mHttpHeaders;
    private ByteArrayOutputStream bos;
    private File file;
    /**
     * Set by the constructor used: true for the byte-stream constructor, false for the file
     * constructor; it only selects the body content type.
     */
    private boolean isImage;
    /**
     * Lifetime added to the current time for the cache entry's hard expiry; at its initial 0 the
     * entry expires at the moment it is built.
     */
    private long cacheTimeToLive = 0;

    /**
     * Byte-stream upload: the caller's stream is sent as is, and the file field stays null.
     */
    public UploadFileRequest(String url, Class<T> responseClazz, Map<String, String> httpHeaders, Response.Listener<T> listner, Response.ErrorListener errListner, ByteArrayOutputStream bos)
    {
        super(Method.PUT, url, errListner);
        this.mResponseClazz = responseClazz;
        this.mHttpHeaders = httpHeaders;
        this.mListner = listner;
        this.bos = bos;
        isImage = true;
    }

    /**
     * File upload: bos starts null, so getBody reads binFile the first time the body is needed.
     */
    public UploadFileRequest(String url, Class<T> responseClazz, Map<String, String> httpHeaders, Response.Listener<T> listner, Response.ErrorListener errListner, File binFile)
    {
        super(Method.PUT, url, errListner);
        this.mResponseClazz = responseClazz;
        this.mHttpHeaders = httpHeaders;
        this.mListner = listner;
        this.file = binFile;
        this.isImage = false;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError
    {
        // A new map is built on every call from the header map passed to the constructor, with the
        // server-side encryption header added.
        Map<String, String> headers = new HashMap<>();
        // The caller's header map may be null, which yields a map holding only the encryption
        // header.
        if (mHttpHeaders != null)
        {
            headers.putAll(mHttpHeaders);
        }
        headers.put("x-amz-server-side-encryption", "AES256");
        return headers;
    }

    @Override
    public String getBodyContentType()
    {
        return isImage ? "image/png" : "application/octet-stream";
    }

    @Override
    public byte[] getBody() throws AuthFailureError
    {
        // Set either by the byte-stream constructor or by an earlier successful call of this
        // method, so a completed file read is reused.
        if (bos != null)
        {
            return bos.toByteArray();
        }

        FileInputStream fis = null;
        try
        {
            // A fresh buffer collects the file; a 10000-byte file is copied in reads of 4096, 4096
            // and 1808 bytes before read returns -1.
            bos = new ByteArrayOutputStream();

            fis = new FileInputStream(file);
            byte[] buffer = new byte[4096];
            int n;
            while ((n = fis.read(buffer)) != -1)
            {
                bos.write(buffer, 0, n);
            }
        } catch (IOException e)
        {
            // On an IOException, the partial bytes are discarded and the request fails.
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
            bos = null;
            // Volley's getBody may only throw AuthFailureError, so the IOException is wrapped in
            // one to abort the request; bos was reset so a later call reads the file again.
            throw new AuthFailureError("IOException reading upload file", e);
        } finally
        {
            if (fis != null)
            {
                try
                {
                    fis.close();
                } catch (IOException ignored)
                {
                }
            }
        }
        return bos.toByteArray();
    }

    @Override
    protected void deliverResponse(T response)
    {
        Log.d("DEBUG::Volley", response.toString());
        System.out.println("VolleyQueue: Response Delivered for " + getTag() + " (" + getSequence() + ")");
        mListner.onResponse(response);
    }


    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response)
    {
        try
        {
            // An empty body, for example from a 204 reply, is replaced by {"status":204}, so Gson
            // always has a JSON object carrying the status code.
            if (response.data.length == 0)
            {
                String jsonResponse = "{\"status\":" + response.statusCode + "}";
                byte[] b = jsonResponse.getBytes("UTF8");
                response = new NetworkResponse(response.statusCode, b, response.headers, response.notModified);
            }
            // Decoded with the charset named in the Content-Type header, or Volley's default
            // charset when none is given.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            AppLog.d(TAG, "jsonResponse: " + jsonString + ", response code: " + response.statusCode);
            // Cache metadata comes from parseIgnoreCacheHeaders rather than from
            // HttpHeaderParser.parseCacheHeaders, so the server's Cache-Control and Expires
            // headers do not set the lifetimes.
            return Response.success(mGSON.fromJson(jsonString, mResponseClazz), parseIgnoreCacheHeaders(response));
        } catch (UnsupportedEncodingException e)
        {
            System.out.println("VolleyQueue: Encoding Error for " + getTag() + " (" + getSequence() + ")");
            return Response.error(new ParseError(e));
        }
    }

    /**
     * Builds a cache entry that keeps only the Date and ETag values from the server and sets its
     * own times: with now at 1,000,000 ms, softTtl is 1,900,000 and ttl is 1,000,000 plus
     * cacheTimeToLive.
     */
    public Cache.Entry parseIgnoreCacheHeaders(NetworkResponse response)
    {
        long now = System.currentTimeMillis();

        Map<String, String> headers = response.headers;
        long serverDate = 0;
        String serverEtag = null;
        String headerValue;

        headerValue = headers.get("Date");
        if (headerValue != null)
        {
            // Date is converted to epoch milliseconds; when the header is absent, serverDate stays
            // 0.
            serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
        }

        serverEtag = headers.get("ETag");

        final long cacheHitButRefreshed = 15 * 60 * 1000; // in 15 minutes cache will be hit, but also refreshed on background
        final long cacheExpired = this.cacheTimeToLive;

        final long softExpire = now + cacheHitButRefreshed;
        final long ttl = now + cacheExpired;

        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = serverEtag;
        entry.softTtl = softExpire;
        entry.ttl = ttl;
        entry.serverDate = serverDate;
        entry.responseHeaders = headers;

        return entry;
    }

    @Override
    public void deliverError(VolleyError error)
    {
        super.deliverError(error);
    }

}

/*
 * A POST whose body comes from a MultipartEntity instead of a string. The content type, including
 * its boundary, and the bytes are both taken from the entity, while reply parsing stays
 * GsonRequest's.
 */
package com.jalbebex.framework.networkinterface.volley;

import com.android.internal.http.multipart.MultipartEntity;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * A POST of a multipart/form-data body (e.g. a profile picture) whose JSON reply is parsed as
 * GsonRequest parses it.
 */
public class MultiPartRequest<T> extends GsonRequest<T> {
    private final MultipartEntity mEntity;

    public MultiPartRequest(String url, Class<T> responseClass, Map<String, String> headers,
                            Response.Listener<T> listener, Response.ErrorListener errorListener,
                            MultipartEntity entity) {
        super(Method.POST, url, null, responseClass, headers, listener, errorListener);
        mEntity = entity;
    }

    @Override
    public String getBodyContentType() {
        // The entity's type carries the multipart boundary, which the inherited JSON type would
        // lack.
        return mEntity.getContentType();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            mEntity.writeTo(out);
        } catch (IOException e) {
            // Volley's getBody declares only AuthFailureError, so a write failure is wrapped in
            // it.
            throw new AuthFailureError("Multipart body could not be written", e);
        }
        return out.toByteArray();
    }
}

package com.android.internal.http.multipart;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in (see Part): a multipart/form-data body made of parts, with its boundary.
 */
public class MultipartEntity {
    private final Part[] mParts;
    private final String mBoundary = "----" + UUID.randomUUID().toString().replace("-", "");
    private String mContentType = "multipart/form-data";

    public MultipartEntity(Part[] parts) {
        mParts = parts;
    }

    public void setContentType(String contentType) {
        mContentType = contentType;
    }

    /** The content type with this body's boundary. */
    public String getContentType() {
        // Gives a String, where the platform class, an HttpEntity, gives a Header.
        return mContentType + "; boundary=" + mBoundary;
    }

    public long getContentLength() {
        long length = 0;
        for (Part part : mParts) {
            length += part.length(mBoundary);
        }
        return length + closing().length;
    }

    public void writeTo(OutputStream out) throws IOException {
        for (Part part : mParts) {
            part.write(out, mBoundary);
        }
        out.write(closing());
    }

    private byte[] closing() {
        return ("--" + mBoundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
    }
}

package com.android.internal.http.multipart;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for Android's hidden multipart API: a multipart/form-data body made of parts. The
 * content type always names the boundary, which a reader needs to split the body.
 */
public class MultipartEntity {

    private final Part[] parts;
    private final String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
    private String contentType = "multipart/form-data";

    public MultipartEntity(Part[] parts) {
        this.parts = parts;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType.contains("boundary=") ? contentType : contentType + "; boundary=" + boundary;
    }

    public void writeTo(OutputStream out) throws IOException {
        for (Part part : parts) {
            part.send(out, boundary);
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
    }

    public long getContentLength() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            writeTo(out);
        } catch (IOException e) {
            return -1;
        }
        return out.size();
    }
}

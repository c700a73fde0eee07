package com.android.internal.http.multipart;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Android platform's hidden multipart classes (com.android.internal.http.multipart,
 * no longer in the platform and served by no registry): one part of a multipart/form-data body.
 */
public abstract class Part {
    private final String mName;

    protected Part(String name) {
        mName = name;
    }

    /** The part's own headers (Content-Disposition and, for files, Content-Type). */
    protected String headers() {
        return "Content-Disposition: form-data; name=\"" + mName + "\"\r\n";
    }

    protected abstract long dataLength();

    protected abstract void writeData(OutputStream out) throws IOException;

    byte[] head(String boundary) {
        return ("--" + boundary + "\r\n" + headers() + "\r\n").getBytes(StandardCharsets.UTF_8);
    }

    long length(String boundary) {
        return head(boundary).length + dataLength() + 2;
    }

    void write(OutputStream out, String boundary) throws IOException {
        out.write(head(boundary));
        writeData(out);
        out.write("\r\n".getBytes(StandardCharsets.UTF_8));
    }
}

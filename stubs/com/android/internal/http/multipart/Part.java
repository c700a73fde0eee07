package com.android.internal.http.multipart;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for Android's hidden multipart API (com.android.internal.http.multipart, not in the
 * SDK): one part of a multipart/form-data body, written with its headers.
 */
public abstract class Part {

    protected final String name;

    protected Part(String name) {
        this.name = name;
    }

    /** The Content-Disposition (and Content-Type) lines of this part. */
    protected abstract String headers();

    protected abstract void writeData(OutputStream out) throws IOException;

    void send(OutputStream out, String boundary) throws IOException {
        out.write(("--" + boundary + "\r\n" + headers() + "\r\n").getBytes(StandardCharsets.UTF_8));
        writeData(out);
        out.write("\r\n".getBytes(StandardCharsets.UTF_8));
    }
}

package com.android.internal.http.multipart;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in (see Part): a text field of a multipart/form-data body.
 */
public class StringPart extends Part {
    private final byte[] mValue;

    public StringPart(String name, String value) {
        super(name);
        // Sent as UTF-8; the platform class defaults to US-ASCII.
        mValue = value.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected long dataLength() {
        return mValue.length;
    }

    @Override
    protected void writeData(OutputStream out) throws IOException {
        out.write(mValue);
    }
}

package com.android.internal.http.multipart;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** Stand-in for Android's hidden multipart API: a text field of a multipart body. */
public class StringPart extends Part {

    private final String value;

    public StringPart(String name, String value) {
        super(name);
        this.value = value;
    }

    @Override
    protected String headers() {
        return "Content-Disposition: form-data; name=\"" + name + "\"\r\n";
    }

    @Override
    protected void writeData(OutputStream out) throws IOException {
        out.write(value.getBytes(StandardCharsets.UTF_8));
    }
}

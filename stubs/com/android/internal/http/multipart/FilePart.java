package com.android.internal.http.multipart;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in (see Part): a file field of a multipart/form-data body.
 */
public class FilePart extends Part {
    private final File mFile;

    public FilePart(String name, File file) throws FileNotFoundException {
        super(name);
        // Does not check that the file can be read, which the platform class also requires.
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException(String.valueOf(file));
        }
        mFile = file;
    }

    @Override
    protected String headers() {
        return super.headers().replace("\r\n", "; filename=\"" + mFile.getName() + "\"\r\n")
                + "Content-Type: application/octet-stream\r\n";
    }

    @Override
    protected long dataLength() {
        return mFile.length();
    }

    @Override
    protected void writeData(OutputStream out) throws IOException {
        try (InputStream in = new FileInputStream(mFile)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}

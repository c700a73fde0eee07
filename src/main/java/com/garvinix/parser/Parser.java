/*
 * Downloads one link on a background thread and stores the body as UTF-8 text in
 * ContentSharedPrefHelper, keyed by the link exactly as passed to execute. onPostExecute then
 * reports success or failure to the single listener on the main thread.
 */
package com.garvinix.parser;

import android.os.AsyncTask;

import com.garvinix.ContentSharedPrefHelper;
import com.jalbebex.framework.service.cloudclient.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Downloads one feed and caches its XML in {@link ContentSharedPrefHelper} under the feed link as
 * given, then tells its listener on the main thread. A link without a scheme is a path on the
 * content server, the API server that Config names.
 */
public class Parser extends AsyncTask<String, Void, Boolean> {

    public interface OnTaskCompleted {
        void onTaskCompleted();

        void onError();
    }

    /**
     * A second add replaces the first listener.
     */
    private OnTaskCompleted listener;

    public void addOnTaskCompleteListener(OnTaskCompleted listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... links) {
        String link = links[0];
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(resolve(link)).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try {
                // Any status outside 200 to 299 counts as a failure and leaves the cache
                // untouched.
                if (connection.getResponseCode() / 100 != 2) {
                    return false;
                }
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    // Keyed by the unresolved link, which is the same key the caller reads back.
                    ContentSharedPrefHelper.getInstance().putString(link, out.toString(StandardCharsets.UTF_8.name()));
                }
                return true;
            } finally {
                connection.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean fetched) {
        if (listener == null) {
            return;
        }
        if (fetched) {
            listener.onTaskCompleted();
        } else {
            listener.onError();
        }
    }

    /**
     * Trailing slashes of the server url and leading slashes of the link are stripped so that
     * exactly one "/" joins them: "feeds/a.xml" or "//feeds/a.xml" after a server url ending in
     * "/" both give the server url, one "/", then "feeds/a.xml".
     */
    static String resolve(String link) {
        if (link.contains("://")) {
            return link;
        }
        String server = Config.getApiServerUrl();
        return server.replaceAll("/+$", "") + "/" + link.replaceAll("^/+", "");
    }
}

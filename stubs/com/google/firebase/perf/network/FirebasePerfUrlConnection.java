package com.google.firebase.perf.network;

import java.net.URLConnection;

/**
 * Stand-in for Firebase Performance Monitoring's URLConnection instrumentation (an analytics
 * service, not rebuilt): the connection is handed back as it is, unmeasured.
 */
public class FirebasePerfUrlConnection {

    public static URLConnection instrument(URLConnection connection) {
        return connection;
    }
}

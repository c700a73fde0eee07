package com.jalbebex.framework.networkinterface.volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * Holds the one Volley request queue that every manager adds its requests to.
 */
public class NetworkManager {

    private static NetworkManager sInstance;
    private final RequestQueue mRequestQueue;

    private NetworkManager(Context context) {
        // Built from its parts: Volley.newRequestQueue also names the Apache HTTP stack, which the
        // platform no longer has.
        mRequestQueue = new RequestQueue(new DiskBasedCache(new File(context.getApplicationContext().getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        mRequestQueue.start();
    }

    public static synchronized NetworkManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NetworkManager(context);
        }
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}

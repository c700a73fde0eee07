package com.zenvivio.liborbwebiot.request;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Stand-in for the remote-connection vendor SDK (com.zenvivio, not served by any registry): the SDK's shared pool for its connection and request tasks. */
public class RequestExecutor {
    private static final ThreadPoolExecutor EXECUTOR =
            new ThreadPoolExecutor(4, 16, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    public static ThreadPoolExecutor getExecutor() {
        return EXECUTOR;
    }
}

package com.jalbebex.helpers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs short jobs off the main thread on a shared pool.
 */
public class AsyncPackage {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void doInBackground(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}

/*
 * Holds one process-wide cached thread pool, so each submitted request runs on a pooled thread
 * that is made when none is idle and reused after.
 */
package com.caldavel.gmsupersdk.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpManager {

    private static final HttpManager httpManager = new HttpManager();

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static HttpManager getHttpManager() {
        return httpManager;
    }

    /** Runs the request off the main thread. */
    public void submit(Runnable task) {
        executor.submit(task);
    }
}

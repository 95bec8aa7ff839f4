package com.Renrivo.android.utils.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the calling thread on a small shared pool.
 */
public class TaskExecutor {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);

    public static void executeAsynchronous(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}

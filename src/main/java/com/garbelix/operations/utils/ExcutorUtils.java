/*
 * Runs the SDK's background work on one shared cached thread pool; execute and
 * instanceExecutorService both use that same pool.
 */
package com.garbelix.operations.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The operations SDK's background threads.
 */
public class ExcutorUtils {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public static ExecutorService instanceExecutorService() {
        return executor;
    }
}

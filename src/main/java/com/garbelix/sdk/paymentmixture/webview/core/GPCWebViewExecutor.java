package com.garbelix.sdk.paymentmixture.webview.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the JavaScript bridge's message handling off the main thread, one message after another.
 */
public class GPCWebViewExecutor {
    /**
     * One static thread for the whole process; messages run in arrival order and never overlap.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}

package com.syvitia.wrapper.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the event stream's work, one task after another, off the caller's thread. */
public class AWSExcutor {
    private static final AWSExcutor instance = new AWSExcutor();
    /**
     * A single thread, so tasks run in submission order and never overlap. Nothing here shuts it
     * down.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static AWSExcutor instance() {
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}

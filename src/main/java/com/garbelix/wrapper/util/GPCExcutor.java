package com.garbelix.wrapper.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background work off the main thread: general work on one pool, task-file writes in order on a
 * single thread of their own.
 */
public class GPCExcutor {
    /**
     * A cached pool makes threads as needed and reuses idle ones, so general tasks may run in
     * parallel and in any order.
     */
    private static final GPCExcutor INSTANCE = new GPCExcutor(Executors.newCachedThreadPool());

    private final ExecutorService executor;

    private GPCExcutor(ExecutorService executor) {
        this.executor = executor;
    }

    public static GPCExcutor instance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public static class TaskExecutor {
        /**
         * A single thread runs tasks one at a time in the order they are submitted.
         */
        private static final GPCExcutor INSTANCE = new GPCExcutor(Executors.newSingleThreadExecutor());

        public static GPCExcutor instance() {
            return INSTANCE;
        }
    }
}

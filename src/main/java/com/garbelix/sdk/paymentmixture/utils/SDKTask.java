/*
 * Runs caller-supplied work on one of two static thread pools, shared by every SDKTask instance,
 * and reports the outcome through a listener. A separate helper posts work to the main thread.
 * Each submission is wrapped so that the return value or the exception becomes a result code plus
 * a response. The listener runs on the pool thread that did the work, not on the main thread.
 */
package com.garbelix.sdk.paymentmixture.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SDKTask {

    public interface SDKTaskRunnable<R> {
        R run() throws Exception;
    }

    public interface SDKTaskResultListener<R> {
        void onResult(String result, R response);
    }

    private final static String TAG = "SDKTask";

    public final static String ERROR_TASK = "10001";
    public final static String ERROR_EXECUTOR = "10002";

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * With 4 processors the core size is 5 and the maximum is 9, but the maximum only matters for
     * a pool whose queue can fill.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int KEEP_ALIVE = 1;

    /**
     * At capacity Integer.MAX_VALUE the queue effectively never fills, so the pool using it stays
     * at CORE_POOL_SIZE threads and queues everything else.
     */
    private static final BlockingQueue<Runnable> sSinglePoolWorkQueue =
                                            new LinkedBlockingQueue<Runnable>(Integer.MAX_VALUE);

    /**
     * With only 10 slots, the frequent pool grows toward MAXIMUM_POOL_SIZE once the queue is full.
     * Past that, DiscardOldestPolicy drops the oldest queued task, and that task's listener is
     * never called.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue =
                                            new LinkedBlockingQueue<Runnable>(10);

    private static final ThreadFactory sSinglePoolThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            PLogUtils.d(TAG, "TimeConsumingTask " + "newThread");
            return new Thread(r, "TimeConsumingTask #" + mCount.getAndIncrement());
        }
    };

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            PLogUtils.d(TAG, "FrequentlyTask " + "newThread");
            return new Thread(r, "FrequentlyTask #" + mCount.getAndIncrement());
        }
    };

    /**
     * This executor is static, so all SDKTask objects share one pool built on the static
     * sPoolWorkQueue.
     */
    private static final Executor THREAD_POOL_EXECUTOR
            = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
            TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory,
            new ThreadPoolExecutor.DiscardOldestPolicy());

    /**
     * Bound to the main looper when the class loads, so posted runnables run on the UI thread.
     */
    protected static Handler sMainHandler = new Handler(Looper.getMainLooper());

    private static final Executor SINGLE_INSTANCE_EXECUTOR
            = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
            TimeUnit.SECONDS, sSinglePoolWorkQueue, sSinglePoolThreadFactory,
            new ThreadPoolExecutor.DiscardOldestPolicy());

    /*****
     * 执行频繁的并发任务
     */
    public <R> void excuteForFrequently(SDKTaskRunnable<R> runnable, SDKTaskResultListener<R> listener){
        excute(THREAD_POOL_EXECUTOR, runnable,listener);
    };

    /****
     * 执行耗时的任务
     */
    public <R> void excuteForTimeConsuming(SDKTaskRunnable<R> runnable
            , SDKTaskResultListener<R> listener){
        excute(SINGLE_INSTANCE_EXECUTOR, runnable,listener);
    };

    private <R> void excute(Executor executor, final SDKTaskRunnable<R> runnable
            , final SDKTaskResultListener<R> listener){
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        R res = runnable.run();
                        if (listener != null) {
                            // "0" signals success. A listener that throws here falls into the
                            // catch below and is called a second time with ERROR_TASK.
                            listener.onResult("0", res);
                        }
                    } catch (Exception e) {
                        PLogUtils.e(TAG, "", e);
                        if (listener != null) {
                            listener.onResult(ERROR_TASK, null);
                        }
                    }
                }
            });
        }catch(Exception e){
            // Reached only if handing the wrapper to the executor throws. The task never ran, so
            // the listener gets ERROR_EXECUTOR with a null response.
            PLogUtils.e(TAG, "", e);
            if (listener != null) {
                listener.onResult(ERROR_EXECUTOR, null);
            }
        }
    }

    public void excuteInMainLooper(Runnable runnable){
        sMainHandler.post(runnable);
    }

}

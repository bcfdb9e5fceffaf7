package com.netease.htprotect.deviceid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class BinderQueueConnection implements ServiceConnection {
    // Hands the connected binder to the queue on a worker thread
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 3, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(2048), new ThreadPoolExecutor.DiscardPolicy());

    final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);
    boolean bound = false;

    // How long awaitBinder waits: a service that never connects, or connects with no binder, gives
    // none.
    private static final long BINDER_TIMEOUT_MILLIS = 2000L;

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        executor.execute(new BinderOfferTask(this, service));
    }

    /** The connected service's binder, or null when none comes within BINDER_TIMEOUT_MILLIS. */
    IBinder awaitBinder() throws InterruptedException {
        return binderQueue.poll(BINDER_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
    }
}

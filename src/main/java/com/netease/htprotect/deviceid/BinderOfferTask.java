/*
 * Runs on BinderQueueConnection's executor to move a connected service's binder into that
 * connection's one-slot queue, where awaitBinder picks it up.
 */
package com.netease.htprotect.deviceid;

import android.os.IBinder;

final class BinderOfferTask implements Runnable {
    final BinderQueueConnection connection;
    final IBinder binder;

    BinderOfferTask(BinderQueueConnection connection, IBinder binder) {
        this.connection = connection;
        this.binder = binder;
    }

    @Override
    public final void run() {
        // offer neither blocks nor throws on a full queue, so a second binder for the same
        // connection is simply dropped.
        try {
            this.connection.binderQueue.offer(this.binder);
        } catch (Throwable ignored) {
        }
    }
}

/*
 * Wraps a Context so that OaidProvider.readFromSource runs on whichever thread executes this
 * Runnable, and swallows any Exception it throws.
 */
package com.netease.htprotect.deviceid;

import android.content.Context;

/**
 * OAID获取任务
 */
final class ContextRunnable implements Runnable {

    final Context context;

    /**
     * 创建一个OAID获取任务实例
     *
     * @param context 上下文
     */
    ContextRunnable(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            OaidProvider.readFromSource(context);
        } catch (Exception ignored) {
        }
    }
}

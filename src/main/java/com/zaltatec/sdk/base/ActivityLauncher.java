/*
 * Holds one process-wide launcher that starts activities through IntentUtil and falls back to a
 * plain Context.startActivity call when that attempt reports failure. Whether privacy consent has
 * been given decides the new-task argument passed to IntentUtil. The instance is created lazily
 * from the first context passed in and reused after that.
 */
package com.zaltatec.sdk.base;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.zaltatec.sdk.util.DeviceInfo;
import com.zaltatec.sdk.util.IntentUtil;

public class ActivityLauncher {
    /**
     * True only when the manufacturer matches HUAWEI ignoring case and DeviceInfo does not report
     * a special ROM; it is computed once, at construction.
     */
    private boolean isHuawei;
    private Context context;
    private Handler handler;

    public ActivityLauncher(Context context) {
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper());
        this.isHuawei = "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) && !DeviceInfo.isSpecialRom();
    }

    private static volatile ActivityLauncher instance;

    /**
     * Double-checked locking on the volatile field; the context from the first call is kept and
     * contexts passed later are ignored.
     */
    public static ActivityLauncher getInstance(Context context) {
        if (instance == null) {
            synchronized (ActivityLauncher.class) {
                if (instance == null) {
                    instance = new ActivityLauncher(context);
                }
            }
        }
        return instance;
    }


    public void startActivitySafely(Intent intent) {
        boolean newTask = BaseUtil.isPrivacyAccepted(context);
        boolean success = IntentUtil.tryStartActivity(context, intent, newTask);

        if (!success) {
            context.startActivity(intent);
        }
    }
}

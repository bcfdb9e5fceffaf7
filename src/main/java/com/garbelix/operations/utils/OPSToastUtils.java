/*
 * Posts each toast to the main looper, so callers on any thread can use the one shared instance;
 * the toast uses the SDK application held in OperationsSDKApplication.sApplication.
 */
package com.garbelix.operations.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.garbelix.operations.OperationsSDKApplication;

/**
 * Short toasts of the operations SDK, shown on the main thread.
 */
public class OPSToastUtils {
    private static final OPSToastUtils instance = new OPSToastUtils();

    public static OPSToastUtils sharedInstance() {
        return instance;
    }

    public void show(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(OperationsSDKApplication.sApplication, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

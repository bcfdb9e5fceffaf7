/*
 * Passes the host Application's creation event to the operations SDK after writing a debug log
 * line.
 */
package com.garbelix.wrapper.sdk.module.operations;

import android.app.Application;

import com.garbelix.operations.OperationsSDKApplication;
import com.garbelix.wrapper.util.LogUtils;

public class GPCUOperationsSDKWrapper {

    private final static String TAG = "GPCUOperationsSDKWrapper";

    public static void onCreate(Application app) {
        LogUtils.d(TAG, "onCreate");
        OperationsSDKApplication.onApplicationCreate(app);
    }
}

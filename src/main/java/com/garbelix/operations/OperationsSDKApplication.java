package com.garbelix.operations;

import android.app.Application;

/**
 * Keeps the application for the operations SDK's parts that need a context.
 */
public class OperationsSDKApplication {
    public static Application sApplication;

    public static void onApplicationCreate(Application application) {
        sApplication = application;
    }
}

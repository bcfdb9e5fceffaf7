package com.garbelix.operations;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.utils.modules.ModulesManager;

/**
 * Keeps the application for the operations SDK's parts that need a context, and starts the SDK's
 * modules with the game's configuration.
 */
public class OperationsSDKApplication {
    public static Application sApplication;

    public static void onApplicationCreate(Application application) {
        sApplication = application;
        ModulesManager.initialize(application, GPCConfiguration.fromManifest(application));
    }

    /**
     * A debuggable build of the app: its pages are opened with debug=1.
     */
    public static boolean isDebug() {
        return sApplication != null && (sApplication.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}

/*
 * Process-wide holder of the application context and of lazily built settings modules. On its
 * first call, getApplication builds the single instance by asking ActivityThread for the current
 * Application through reflection. getModule then creates a GlobalSettings or LocalSettings for
 * that context once and returns the same object on every later call.
 */
package com.zaltatec.sdk;

import android.app.Application;
import android.content.Context;

import com.zaltatec.sdk.settings.GlobalSettings;
import com.zaltatec.sdk.settings.LocalSettings;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's module registry in the running application: "GlobalSettings" and "LocalSetting",
 * each made once on first use.
 */
public class LBSdkHelper {

    private static LBSdkHelper application;
    private final Context context;
    private final Map<String, Object> modules = new HashMap<>();

    private LBSdkHelper(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that two threads cannot each build an instance. A reflection failure becomes
     * an IllegalStateException and leaves the field null, so the next call tries again.
     */
    public static synchronized LBSdkHelper getApplication() {
        if (application == null) {
            try {
                Application app = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                application = new LBSdkHelper(app);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return application;
    }

    public Context getContext() {
        return context;
    }

    public synchronized Object getModule(String name) {
        Object module = modules.get(name);
        if (module == null) {
            if ("GlobalSettings".equals(name)) {
                module = new GlobalSettings(context);
            } else if ("LocalSetting".equals(name)) {
                module = new LocalSettings(context);
            } else {
                // Unknown names give null and are not cached.
                return null;
            }
            modules.put(name, module);
        }
        return module;
    }
}

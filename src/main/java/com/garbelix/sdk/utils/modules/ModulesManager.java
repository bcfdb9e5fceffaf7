/*
 * Keeps the SDK's shared objects in static fields set once by initialize, and other code reads
 * them through static getters. Four of these objects form the module list, in a fixed order. Each
 * module gets onPreInit on the calling thread. On a new background thread, each then gets
 * onAsyncInit, and onInitFinish follows only after all of them have finished onAsyncInit. The data
 * center and context modules are made here but are not in that list, so they get no lifecycle or
 * id-change calls. Before initialize runs, every getter returns null, and onIGXIdChange cannot
 * run.
 */
package com.garbelix.sdk.utils.modules;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.eventcollection.internal.EventHub;
import com.garbelix.sdk.notification.GPCNotificationCenter;
import com.garbelix.sdk.notification.PrimaryAppConfigReceiver;
import com.garbelix.sdk.service.helper.prefixengine.ServiceURLBuilderManager;
import com.garbelix.resourcestorage.ResourceStorageModule;
import com.garbelix.sdk.utils.common.GPCAppProfile;
import com.garbelix.wrapper.util.LogUtils;

import java.util.Arrays;
import java.util.List;

/**
 * The SDK's hub: started with the application, it makes the modules, runs their start-up (the
 * asynchronous part on its own thread), receives the engine's config broadcast, and tells every
 * module when the player's id changes.
 */
public class ModulesManager {
    private static final String TAG = "ModulesManager";
    private static Context context;
    private static GPCConfiguration configuration;
    private static GPCNotificationCenter notificationCenter;
    private static ServiceURLBuilderManager serviceURLBuilderManager;
    private static EventHub eventHub;
    private static DataCenterModule dataCenterModule;
    private static ContextModule contextModule;
    private static List<Module> modules;
    private static ResourceStorageModule resourceStorageModule;

    public static synchronized void initialize(Context appContext, GPCConfiguration config) {
        // Only the first call takes effect; later calls, even with another configuration, return
        // without changing anything.
        if (context != null) {
            return;
        }
        // Prefers the application context, so the static field does not hold an activity; it falls
        // back to the given context when there is none.
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
        configuration = config;
        notificationCenter = new GPCNotificationCenter();
        serviceURLBuilderManager = new ServiceURLBuilderManager();
        eventHub = new EventHub();
        dataCenterModule = new DataCenterModule(context);
        contextModule = new ContextModule();
        // This order is the order of every lifecycle and id-change call. The session manager is
        // the shared singleton, not a new object.
        modules = Arrays.asList(notificationCenter, serviceURLBuilderManager, GPCSessionManager.sharedInstance(), eventHub);
        for (Module module : modules) {
            module.onPreInit(context, configuration);
        }
        IntentFilter filter = new IntentFilter(PrimaryAppConfigReceiver.ACTION);
        // From API level 33 on, a receiver registered at runtime must state whether other apps can
        // reach it; here it is registered as not exported.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(new PrimaryAppConfigReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(new PrimaryAppConfigReceiver(), filter);
        }
        new GPCAppProfile(context).initialize();
        // Captured for the background thread. That thread runs a single task and is left running
        // afterwards.
        final List<Module> started = modules;
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        new Handler(thread.getLooper()).post(() -> {
            for (Module module : started) {
                module.onAsyncInit();
            }
            for (Module module : started) {
                module.onInitFinish();
            }
            LogUtils.d(TAG, "modules ready");
        });
    }

    public static Context getContext() {
        return context;
    }

    public static GPCConfiguration configuration() {
        return configuration;
    }

    public static GPCNotificationCenter notificationCenter() {
        return notificationCenter;
    }

    public static ServiceURLBuilderManager serviceURLBuilderManager() {
        return serviceURLBuilderManager;
    }

    public static EventHub eventHub() {
        return eventHub;
    }

    public static DataCenterModule dataCenterModule() {
        return dataCenterModule;
    }

    /**
     * The operations SDK's resource storage, made with the application's context when first asked.
     */
    public static synchronized ResourceStorageModule getResourceStorageModule() {
        // Synchronized so concurrent first calls create only one instance. Calling this before
        // initialize passes a null context.
        if (resourceStorageModule == null) {
            resourceStorageModule = new ResourceStorageModule(context);
        }
        return resourceStorageModule;
    }

    public static ContextModule contextModule() {
        return contextModule;
    }

    /**
     * Calls each module in list order on the caller's thread. This must come after initialize,
     * since modules is null before it.
     */
    public static void onIGXIdChange(String oldIGXId, String newIGXId) {
        for (Module module : modules) {
            module.onIGXIdChange(oldIGXId, newIGXId);
        }
    }
}

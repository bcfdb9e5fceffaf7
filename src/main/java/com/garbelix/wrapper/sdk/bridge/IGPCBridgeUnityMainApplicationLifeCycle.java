/*
 * Declares callbacks named after Android Application events: creation with the Application
 * instance, configuration changes, memory pressure and termination.
 */
package com.garbelix.wrapper.sdk.bridge;

import android.app.Application;
import android.content.res.Configuration;

public interface IGPCBridgeUnityMainApplicationLifeCycle {
    void onCreate(Application application);
    void onConfigurationChanged(Configuration newConfig);
    void onLowMemory();
    void onTrimMemory(int level);
    void onTerminate();
}

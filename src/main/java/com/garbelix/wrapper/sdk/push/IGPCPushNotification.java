package com.garbelix.wrapper.sdk.push;

/**
 * One push service the engine's scripts start and stop.
 */
public interface IGPCPushNotification {
    void initialize();

    void uninitialize();

    boolean isSupported();

    void onDestroy();
}

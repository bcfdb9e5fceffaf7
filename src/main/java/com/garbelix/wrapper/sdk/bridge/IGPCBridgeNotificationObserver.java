/*
 * Callback through which observers receive each notification the notification manager posts.
 */
package com.garbelix.wrapper.sdk.bridge;

public interface IGPCBridgeNotificationObserver {
    void onNotification(GPCBridgeNotification notification);
}

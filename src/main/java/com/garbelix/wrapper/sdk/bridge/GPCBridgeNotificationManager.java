/*
 * Process-wide publish-subscribe hub: observers register once, and each posted notification goes
 * to every registered observer in registration order.
 */
package com.garbelix.wrapper.sdk.bridge;

import com.garbelix.wrapper.util.LogUtils;

import java.util.ArrayList;
import java.util.Map;

public class GPCBridgeNotificationManager {
    private static final String TAG = "GPCBridgeNotificationManager";
    private static GPCBridgeNotificationManager instance;

    /**
     * Plain list without synchronization; postNotification iterates over a snapshot, so
     * observers may add or remove observers from inside their callbacks.
     */
    private ArrayList<IGPCBridgeNotificationObserver> observerList = new ArrayList();

    /**
     * Lazily creates the single shared instance; synchronization ensures the first creation
     * happens once across threads.
     */
    public static synchronized GPCBridgeNotificationManager sharedInstance() {
        if (instance == null) {
            instance = new GPCBridgeNotificationManager();
        }
        return instance;
    }

    /**
     * Equality decides duplicates, so registering the same observer twice leaves one entry and one
     * delivery per post.
     */
    public void addObserver(IGPCBridgeNotificationObserver observer) {
        if (!observerList.contains(observer)) {
            observerList.add(observer);
        }
    }

    public void removeObserver(IGPCBridgeNotificationObserver observer) {
        if (observerList.contains(observer)) {
            observerList.remove(observer);
        }
    }

    /**
     * Packs the three values into a new notification; null maps are passed along as they are.
     */
    public void postNotification(String name, Map param, Map extend) {
        GPCBridgeNotification bridgeNotification = new GPCBridgeNotification();
        bridgeNotification.name = name;
        bridgeNotification.param = param;
        bridgeNotification.extend = extend;
        postNotification(bridgeNotification);
    }


    public void postNotification(GPCBridgeNotification notification) {
        for (IGPCBridgeNotificationObserver observer : new ArrayList<IGPCBridgeNotificationObserver>(observerList)) {
            try {
                observer.onNotification(notification);
            } catch (Exception ex) {
                LogUtils.e(TAG, ex.getMessage());
            }
        }
    }

    public void clear() {
        observerList.clear();
    }
}

package com.garbelix.sdk.paymentmixture.event;

import android.os.Handler;
import android.os.Looper;

import com.garbelix.sdk.paymentmixture.utils.PLogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Event notification management center
 * <p>
 * This class implements the observer pattern for event-driven communication in the payment mixture system.
 * It provides event registration, unregistration, and notification mechanisms.
 * Supports both immediate and delayed event posting, and ensures all observer callbacks are executed
 * on the main thread for safe UI updates.
 */
public class NotificationCenter {
    private static final String TAG = "NotificationCenter";
    /**
     * Volatile so double-checked locking in getInstance never publishes a half-built instance.
     */
    private static volatile NotificationCenter instance;
    private final Map<String, List<EventObserver>> observerMap;
    private final Handler mainHandler;

    private NotificationCenter() {
        // Concurrent map lets register, unregister and post run from different threads.
        observerMap = new ConcurrentHashMap<>();
        // Bound to the main looper, so every delivery and delayed post runs on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }


    /**
     * Get the singleton instance of the notification center
     * Uses double-checked locking to ensure thread-safe singleton creation
     *
     * @return The singleton instance of NotificationCenter
     */
    public static NotificationCenter getInstance() {
        if (instance == null) {
            synchronized (NotificationCenter.class) {
                if (instance == null) {
                    instance = new NotificationCenter();
                }
            }
        }
        return instance;
    }

    /**
     * Register an observer to receive specific event types
     * The observer will be notified for all event types returned by getInterestedEventTypes()
     *
     * @param observer The observer to register, must not be null and must return valid event types
     */
    public void registerObserver(EventObserver observer) {
        if (observer == null) {
            return;
        }
        // Throws NullPointerException if the observer returns a null array.
        for (String eventType : observer.getInterestedEventTypes()) {
            if (eventType == null || eventType.trim().isEmpty()) {
                continue;
            }
            // Get-then-put is not atomic; two threads registering the same new event type at once
            // can each put a list, and one registration is lost.
            List<EventObserver> observers = observerMap.get(eventType);
            if (observers == null) {
                observers = new CopyOnWriteArrayList<>();
                observerMap.put(eventType, observers);
            }
            // No duplicate check: registering the same observer twice makes it receive each event
            // twice.
            observers.add(observer);
        }
    }

    /**
     * Unregister an observer from all event types
     * Ensures the observer no longer receives any event notifications
     *
     * @param observer The observer to unregister, can be null (no-op if null)
     */
    public void unregisterObserver(EventObserver observer) {
        if (observer == null) {
            return;
        }
        // Removes only one occurrence per list, so a twice-registered observer keeps one
        // registration. Empty lists stay in the map.
        for (List<EventObserver> observers : observerMap.values()) {
            observers.remove(observer);
        }
    }

    /**
     * Post an event to all interested observers
     * The observers are collected on the current thread and notified on the main thread
     *
     * @param event The event to post, can be null (no-op if null)
     */
    public void postEvent(Event event) {
        if (event == null) {
            return;
        }
        // Snapshot taken now, on the posting thread; observers registered or removed before the
        // main-thread delivery do not change who receives this event.
        List<EventObserver> observers = new ArrayList<>();
        String eventName = event.getEventName();
        if (eventName != null) {
            List<EventObserver> observerList = observerMap.get(eventName);
            if (observerList != null) {
                observers.addAll(observerList);
            }
        }
        notifyObservers(observers, event);
    }

    /**
     * Post an event from the main thread to all interested observers
     * Ensures UI operations are safe to perform in observer callbacks
     *
     * @param event The event to post, can be null (no-op if null)
     */
    public void postEventOnMainThread(Event event) {
        if (event == null) {
            return;
        }
        // Even on the main thread, delivery still goes through notifyObservers and is posted, so
        // it never runs synchronously.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            postEvent(event);
        } else {
            mainHandler.post(() -> postEvent(event));
        }
    }

    /**
     * Post an event on the main thread with a delay
     * Useful for scenarios requiring delayed event processing
     *
     * @param event  The event to post, can be null (no-op if null)
     * @param delayMillis Delay in milliseconds before posting the event
     */
    public void postEventDelayed(Event event, long delayMillis) {
        if (event == null) {
            return;
        }
        // The observer lookup happens after the delay, not at the time of the call.
        mainHandler.postDelayed(() -> postEvent(event), delayMillis);
    }

    /**
     * Notify all interested observers of an event on the main thread
     * Includes exception handling to prevent one observer from affecting others
     *
     * @param observers List of observers to notify
     * @param event The event to deliver to observers
     */
    private void notifyObservers(List<EventObserver> observers, Event event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // One failing observer is logged and skipped; later observers still receive the
                // event.
                for (EventObserver observer : observers) {
                    try {
                        observer.onEvent(event);
                    } catch (Exception e) {
                        PLogUtils.e(TAG, "Error notifying observer", e);
                    }
                }
            }
        });
    }

    /**
     * Clear all registered observers
     * Useful for cleanup during component destruction or reset
     */
    public void clearAllObservers() {
        // Also drops lists for every event type; observers must register again to receive
        // anything.
        observerMap.clear();
    }

    /**
     * Event type constants for the payment mixture system
     * <p>
     * These constants define the standard event names used for communication between
     * different components of the payment mixture system.
     */
    public static class EVENT {

        /**
         * Event posted to close the main view
         */
        public static final String CLOSE_VIEW = "CLOSE_VIEW";

        /**
         * Event posted to close the web-based payment view
         */
        public static final String CLOSE_WEBVIEW = "CLOSE_WEBVIEW";

        /**
         * Event posted when a new create order request is initiated
         */
        public static final String CREATE_ORDER = "CREATE_ORDER";

        /**
         * Event posted with the result of a create order request
         */
        public static final String CREATE_ORDER_RESULT = "CREATE_ORDER_RESULT";

        /**
         * Event posted when payment item detail requests are initiated
         */
        public static final String GET_PAYMET_ITEM_DETAIL = "GET_PAYMET_ITEM_DETAIL";

        /**
         * Event posted with the result of a payment item detail request
         */
        public static final String GET_PAYMET_ITEM_DETAIL_RESULT = "GET_PAYMET_ITEM_DETAIL_RESULT";

        /**
         * Event posted for a native purchase
         */
        public static final String NATIVE_PURCHASE = "NATIVE_PURCHASE";

        public static final String PAYMENT_MIXTURE_EVENT = "PAYMENT_MIXTURE_EVENT";
    }
}

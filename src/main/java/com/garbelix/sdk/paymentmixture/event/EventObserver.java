package com.garbelix.sdk.paymentmixture.event;

/**
 * Event observer interface
 * <p>
 * This interface defines the contract for event observers in the notification system.
 * Implementing classes can register to receive specific event types and handle them accordingly.
 */
public interface EventObserver {

    /**
     * Notifies the observer when a registered event occurs
     *
     * @param event The event that occurred, containing the event name and optional data
     */
    void onEvent(Event event);

    /**
     * Returns the list of event names this observer is interested in
     *
     * @return Array of event names; null or blank entries are ignored
     */
    String[] getInterestedEventTypes();
}

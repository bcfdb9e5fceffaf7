package com.garbelix.sdk.paymentmixture.event;

/**
 * One message on the NotificationCenter bus: its name and its payload.
 */
public class Event {
    private String eventName;
    /**
     * May be any type or null; the reader must know what eventName carries.
     */
    private Object eventData;

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public Object getEventData() {
        return eventData;
    }

    public void setEventData(Object eventData) {
        this.eventData = eventData;
    }
}

/*
 * Holds one game event together with its escalation and importance. Escalation starts at NONE.
 * Importance stays null until setImportance is called. The event itself cannot be replaced after
 * construction.
 */
package com.garbelix.sdk.eventcollection.internal.bean;

import com.garbelix.sdk.eventcollection.bean.GPCEvent;
import com.garbelix.sdk.eventcollection.bean.GPCEventEscalation;
import com.garbelix.sdk.eventcollection.bean.GPCEventImportance;

/**
 * A game event with its escalation and importance; no importance means the event can't be sent.
 */
public class EventPackage {
    private final GPCEvent event;
    private GPCEventEscalation escalation = GPCEventEscalation.NONE;
    /**
     * It has no default, so null marks a package whose importance was never set.
     */
    private GPCEventImportance importance;

    public EventPackage(GPCEvent event) {
        this.event = event;
    }

    public GPCEvent getEvent() {
        return event;
    }

    public GPCEventEscalation getEscalation() {
        return escalation;
    }

    public void setEscalation(GPCEventEscalation escalation) {
        this.escalation = escalation;
    }

    public GPCEventImportance getImportance() {
        return importance;
    }

    public void setImportance(GPCEventImportance importance) {
        this.importance = importance;
    }
}

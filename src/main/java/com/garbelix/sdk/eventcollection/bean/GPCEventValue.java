package com.garbelix.sdk.eventcollection.bean;

/** A game event's value; it gives itself as JSON text. */
public interface GPCEventValue {
    /**
     * Gives the value as JSON text.
     */
    String serialize();
}

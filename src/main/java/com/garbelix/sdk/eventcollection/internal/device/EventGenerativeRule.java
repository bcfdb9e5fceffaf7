package com.garbelix.sdk.eventcollection.internal.device;

import org.json.JSONObject;

/** Whether a device event with this value should be sent now, and noting that it was. */
public interface EventGenerativeRule {
    boolean shouldGenerate(JSONObject value);

    /**
     * Call after the event is made, so later shouldGenerate checks take it into account.
     */
    void generated(JSONObject value);
}

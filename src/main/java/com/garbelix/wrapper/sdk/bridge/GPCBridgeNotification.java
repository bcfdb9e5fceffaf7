/*
 * Named message with two untyped maps that the notification manager hands to each registered
 * observer.
 */
package com.garbelix.wrapper.sdk.bridge;

import java.util.Map;

public class GPCBridgeNotification {
    public String name;
    public Map param;
    public Map extend;
}

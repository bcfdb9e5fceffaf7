package com.garbelix.sdk.notification;

/**
 * A named notice on the GPCNotificationCenter, with an optional object.
 */
public class GPCNotification {
    private final String name;
    private final Object object;

    /**
     * The one-argument form posts a null object; receivers must allow for it.
     */
    public GPCNotification(String name) {
        this(name, null);
    }

    public GPCNotification(String name, Object object) {
        this.name = name;
        this.object = object;
    }

    public String getName() {
        return name;
    }

    public Object getObject() {
        return object;
    }
}

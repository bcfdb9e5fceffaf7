package com.garbelix.wrapper.sdk.push;

/**
 * The push service a token comes from; its name goes into the register task.
 */
public enum GPCPushType {
    /**
     * name() is what the register task gets, so renaming a constant changes what is sent.
     */
    FCM,
    GETUI
}

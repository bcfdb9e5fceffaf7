package com.garbelix.wrapper.sdk.push.strategy;

/**
 * This interface used to filter push message.
 */
public interface GPCPushMessageFilter {
    /**
     * Filter the push message, return true if the message can be shown.
     * @param shouldFocusOfficialMessage boolean, whether official messages should be focused.
     * @return boolean.
     */
    boolean canShow(boolean shouldFocusOfficialMessage);
}

package com.garbelix.wrapper.sdk.push;

/**
 * Implemented per push provider; register should be called each time a new push token is obtained.
 */
public interface PushMessageService {
    /**
     * Register token, you should call this method when a push token is obtained.
     * @param token push token.
     */
    void register(String token);

    /**
     * Get push type
     * @return GPCPushType
     * @see GPCPushType
     */
    GPCPushType pushType();

    /**
     * Get GPCPushMessageHandler
     * @return GPCPushMessageHandler
     * @see GPCPushMessageHandler
     */
    GPCPushMessageHandler getGPCPushMessageHandler();
}

/*
 * String codes naming the situation attached to an error.
 */
package com.garbelix.wrapper.sdk.error;

public interface GPCSituationCodes {
    String NETWORK_UNAVAILABLE = "31";
    String NETWORK_FAILURE = "32";
    String ACCIDENT = "20";
    String SHOULD_INSPECT = "10";
}

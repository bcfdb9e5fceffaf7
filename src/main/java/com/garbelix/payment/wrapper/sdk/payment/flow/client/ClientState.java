/*
 * Integer codes for a payment client's state, running from FREE through initializing and
 * purchasing; both failure states are negative.
 */
package com.garbelix.payment.wrapper.sdk.payment.flow.client;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ClientState {
    int INITIALIZE_FAIL = -1;
    int FREE = 1;
    int INITIALIZING = 2;
    int INITIALIZD = 3;
    int PURCHASING = 4;
    int PURCHASED = 5;
    int PURCHASE_FAIL = -2;
}

/*
 * Integer codes for the outcome of a consume call: OK is 0 and FAIL is -1.
 */
package com.garbelix.payment.wrapper.sdk.payment.flow.client;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ConsumeResult {

    int OK = 0;
    int FAIL = -1;
}

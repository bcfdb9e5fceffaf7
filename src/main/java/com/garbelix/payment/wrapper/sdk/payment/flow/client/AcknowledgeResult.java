/*
 * Integer codes for the outcome of an acknowledge call: OK is 0 and FAIL is -1.
 */
package com.garbelix.payment.wrapper.sdk.payment.flow.client;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AcknowledgeResult {

    int OK = 0;
    int FAIL = -1;
}

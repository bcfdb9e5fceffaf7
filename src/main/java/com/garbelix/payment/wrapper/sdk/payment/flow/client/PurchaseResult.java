/*
 * Integer codes for a purchase outcome: OK is 1, and every other case, from general failure to an
 * already owned product, is negative.
 */
package com.garbelix.payment.wrapper.sdk.payment.flow.client;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PurchaseResult {

    int OK = 1;
    int FAIL = -1;
    int REPEAT_PURCHASE = -2;
    int PURCHASE_CANCELED = -3;
    int ANOTHER_OPERATION_RUNNING_NEED_AWAITING = -4;
    int HAS_NOT_INSTANCE_CLIENT = -5;
    int PRODUCT_OWNED = -6;
}

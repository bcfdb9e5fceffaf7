/*
 * String names of the two product types, inapp and subs, which are used to tag purchases and
 * product details.
 */
package com.garbelix.payment.wrapper.sdk.payment.flow.client;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PurchaseFlowType {

    String INAPP = "inapp";
    String SUBS = "subs";
}

/*
 * Supplies a user id string to whatever repayment code holds this proxy.
 */
package com.garbelix.payment.wrapper.sdk.payment;

public interface GPCRepaymentCompatProxy {
    String getUserId();
}

/*
 * Holds the purchase failure categories as the nested enum GPCPurchaseFailureType.
 */
package com.garbelix.payment.wrapper.sdk.payment;

public class GPCPayment {
    public enum GPCPurchaseFailureType {
        IAB_SETUP,
        IAB_PURCHASE,
        GPC_GATEWAY,
        IAB_CANCELED
    }
}

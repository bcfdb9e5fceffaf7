/*
 * Stand-in for the RuStore pay SDK (a billing service not served by Maven Central): a store that
 * is there, with its user signed in, and answers unpaid.
 */
package ru.rustore.sdk.pay.model;

public class SubscriptionPurchase extends Purchase {
    private final SubscriptionPurchaseStatus status;

    public SubscriptionPurchase(PurchaseId purchaseId, SubscriptionPurchaseStatus status) {
        super(purchaseId);
        this.status = status;
    }

    public SubscriptionPurchaseStatus getStatus() {
        return status;
    }
}

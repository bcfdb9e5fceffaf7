/*
 * Stand-in for Google Play Billing (com.android.billingclient): no published version has both the
 * list form of ProductDetailsResponseListener and the discount and quantity details that the code
 * calls, and this host has no Play Store. A store that is there and answers unpaid.
 */
package com.android.billingclient.api;

import java.util.List;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}

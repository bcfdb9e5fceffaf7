/*
 * Receives a purchase flow's outcome in one of three ways: the purchases, a cancellation, or the
 * inherited onFailed with a code and a message.
 */
package com.garbelix.payment.wrapper.sdk.payment.flow.client.google;

import com.android.billingclient.api.Purchase;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.google.billing.BillingManager;

import java.util.List;

public interface OnGoogleBillingPurchasedListener extends BillingManager.OnGoogleBillingFailedListener {

    void onPurchased(List<Purchase> list);

    void onPurchaseCanceled();
}

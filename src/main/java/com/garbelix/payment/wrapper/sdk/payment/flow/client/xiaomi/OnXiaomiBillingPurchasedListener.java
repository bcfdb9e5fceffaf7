/*
 * Xiaomi purchase callback with three outcomes: a list of completed purchases, cancellation, and
 * the inherited failure path.
 */
package com.garbelix.payment.wrapper.sdk.payment.flow.client.xiaomi;

import com.garbelix.payment.wrapper.sdk.payment.flow.client.xiaomi.billing.XiaomiBillingManager;
import com.xiaomi.billingclient.api.Purchase;

import java.util.List;

public interface OnXiaomiBillingPurchasedListener extends XiaomiBillingManager.OnXiaomiBillingFailedListener {
    void onPurchased(List<Purchase> purchases);

    void onPurchaseCanceled();
}

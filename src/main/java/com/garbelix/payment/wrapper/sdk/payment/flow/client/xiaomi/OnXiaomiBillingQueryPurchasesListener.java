/*
 * Returns the results of a Xiaomi purchase query in one call, with in-app and subscription
 * purchases as separate lists; failures use the inherited listener.
 */
package com.garbelix.payment.wrapper.sdk.payment.flow.client.xiaomi;

import com.garbelix.payment.wrapper.sdk.payment.flow.client.xiaomi.billing.XiaomiBillingManager;
import com.xiaomi.billingclient.api.Purchase;

import java.util.List;

public interface OnXiaomiBillingQueryPurchasesListener extends XiaomiBillingManager.OnXiaomiBillingFailedListener {
    void onSuccess(List<Purchase> inAppPurchasesList, List<Purchase> subsPurchasesList);
}

/*
 * Receives owned purchases split into in-app and subscription lists, either of which the client
 * treats as empty when null, or a failure code and message.
 */
package com.garbelix.payment.wrapper.sdk.payment.flow.client.google;

import com.android.billingclient.api.Purchase;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.google.billing.BillingManager;

import java.util.List;

public interface OnGoogleBillingQueryPurchasesListener extends BillingManager.OnGoogleBillingFailedListener {

    void onSuccess(List<Purchase> inAppList, List<Purchase> subsList);

}

/*
 * Callback for an owned-purchases query; the Samsung client passes null rather than an empty list
 * when nothing consumable is found.
 */
package com.garbelix.payment.wrapper.sdk.payment.flow.client.listener;

import com.garbelix.payment.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.wrapper.sdk.error.GPCWrapperException;

import java.util.List;

public interface GPCPaymentClientQueryPurchasesListener {
    void onQueryPurchasesFinished(GPCWrapperException exception, List<GPCPaymentClientPurchase> purchase);
}

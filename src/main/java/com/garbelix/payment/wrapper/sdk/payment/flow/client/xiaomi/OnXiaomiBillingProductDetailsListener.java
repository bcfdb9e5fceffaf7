/*
 * Delivers a list of Xiaomi SkuDetails on success; failures arrive through the inherited
 * XiaomiBillingManager.OnXiaomiBillingFailedListener.
 */
package com.garbelix.payment.wrapper.sdk.payment.flow.client.xiaomi;

import com.garbelix.payment.wrapper.sdk.payment.flow.client.xiaomi.billing.XiaomiBillingManager;
import com.xiaomi.billingclient.api.SkuDetails;

import java.util.List;

public interface OnXiaomiBillingProductDetailsListener extends XiaomiBillingManager.OnXiaomiBillingFailedListener {
    void onSuccess(List<SkuDetails> productDetailsList);
}

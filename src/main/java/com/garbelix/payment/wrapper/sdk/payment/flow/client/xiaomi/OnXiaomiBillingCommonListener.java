/*
 * Xiaomi billing callback for a success that carries no data, plus the inherited failure
 * callbacks.
 */
package com.garbelix.payment.wrapper.sdk.payment.flow.client.xiaomi;

import com.garbelix.payment.wrapper.sdk.payment.flow.client.xiaomi.billing.XiaomiBillingManager;

public interface OnXiaomiBillingCommonListener extends XiaomiBillingManager.OnXiaomiBillingFailedListener {
    void onSuccess();
}

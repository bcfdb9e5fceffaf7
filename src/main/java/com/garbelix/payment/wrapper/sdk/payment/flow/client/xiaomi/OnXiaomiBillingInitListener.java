/*
 * Xiaomi billing init callback: a success with no data plus the inherited failure callbacks.
 */
package com.garbelix.payment.wrapper.sdk.payment.flow.client.xiaomi;

import com.garbelix.payment.wrapper.sdk.payment.flow.client.xiaomi.billing.XiaomiBillingManager;

public interface OnXiaomiBillingInitListener extends XiaomiBillingManager.OnXiaomiBillingFailedListener {
    void onSuccess();
}

/*
 * Answers BillingManager.init: onSuccess when initialization succeeds, otherwise the inherited
 * onFailed with a code and a message.
 */
package com.garbelix.payment.wrapper.sdk.payment.flow.client.google;

import com.garbelix.payment.wrapper.sdk.payment.flow.client.google.billing.BillingManager;

public interface OnGoogleBillingInitListener extends BillingManager.OnGoogleBillingFailedListener {

    void onSuccess();

}

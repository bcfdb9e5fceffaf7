/*
 * Callback for an operation that returns no data: onSuccess, or the shared onFailed with a code
 * and a message.
 */
package com.garbelix.payment.wrapper.sdk.payment.flow.client.google;

import com.garbelix.payment.wrapper.sdk.payment.flow.client.google.billing.BillingManager;

public interface OnGoogleBillingCommonListener extends BillingManager.OnGoogleBillingFailedListener {

    void onSuccess();

}

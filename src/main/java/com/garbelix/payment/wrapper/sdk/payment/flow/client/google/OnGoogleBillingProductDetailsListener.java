/*
 * Delivers a product-details query: the list of ProductDetails on success, or a code and a message
 * through the inherited onFailed; GoogleBillingPaymentClient wraps each entry.
 */
package com.garbelix.payment.wrapper.sdk.payment.flow.client.google;

import com.android.billingclient.api.ProductDetails;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.google.billing.BillingManager;

import java.util.List;

public interface OnGoogleBillingProductDetailsListener extends BillingManager.OnGoogleBillingFailedListener {

    void onSuccess(List<ProductDetails> productDetailsList);

}

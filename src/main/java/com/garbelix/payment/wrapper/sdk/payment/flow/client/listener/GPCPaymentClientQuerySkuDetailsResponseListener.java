/*
 * Callback for a product-details query, receiving the wrapper error and converted details; the
 * Samsung client passes null details on every failure.
 */
package com.garbelix.payment.wrapper.sdk.payment.flow.client.listener;

import com.garbelix.payment.wrapper.sdk.payment.bean.GPCPaymentClientSkuDetails;
import com.garbelix.wrapper.sdk.error.GPCWrapperException;

import java.util.List;

public interface GPCPaymentClientQuerySkuDetailsResponseListener {
    void onSkuDetailsResponse(GPCWrapperException exception, List<GPCPaymentClientSkuDetails> skuDetailsList);
}

/*
 * Callback for a finished consume request, reporting the wrapper error together with the purchase
 * the request concerned.
 */
package com.garbelix.payment.wrapper.sdk.payment.flow.client.listener;

import com.garbelix.payment.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.wrapper.sdk.error.GPCWrapperException;

public interface GPCPaymentClientConsumePurchaseListener {
    void onConsumeFinished(GPCWrapperException exception, GPCPaymentClientPurchase purchase);
}

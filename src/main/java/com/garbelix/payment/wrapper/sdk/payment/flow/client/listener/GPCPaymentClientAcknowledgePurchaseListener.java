/*
 * Callback for a finished acknowledge request, carrying only the resulting wrapper error.
 */
package com.garbelix.payment.wrapper.sdk.payment.flow.client.listener;

import com.garbelix.wrapper.sdk.error.GPCWrapperException;

public interface GPCPaymentClientAcknowledgePurchaseListener {
    void onAcknowledgeFinished(GPCWrapperException exception);
}

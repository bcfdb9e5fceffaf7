/*
 * Callbacks for one store purchase flow, running from preparing and starting, through the store's
 * result, to the server's delivery result. There are separate paths for a failure, for a pending
 * purchase of the same item, and for subscription items.
 */
package com.garbelix.tsh.pay.flow.listener;

import com.garbelix.payment.wrapper.sdk.payment.GPCPayment.GPCPurchaseFailureType;
import com.garbelix.payment.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.tsh.pay.bean.GPCGameItem;
import com.garbelix.tsh.pay.bean.GPCPaymentGatewayResult;
import com.garbelix.wrapper.sdk.error.GPCException;

/**
 * The stages of one store purchase, as the purchase processor reports them.
 */
public interface IPurchaseStateListener {
    void onGPCSubscriptionShouldMakeRecurringPaymentsInstead(GPCGameItem item);

    void onGPCPurchaseFailed(GPCException e, GPCPurchaseFailureType failureType, GPCPaymentClientPurchase data);

    void OnGPCPurchaseFailedDueToThePendingPurchaseOfTheSameItem(GPCException e, String s);

    /**
     * Carries both the store's purchase and the game server's delivery result.
     */
    void onGPCPurchaseFinished(GPCException e, GPCPaymentClientPurchase purchase, GPCPaymentGatewayResult result);

    void onGPCPurchasePreparingFinished(GPCException e);

    void onGPCPurchaseStartingFinished(GPCException e);

    void onGPCPurchaseSuccessFromPlatfrom(GPCPaymentClientPurchase purchase);
}

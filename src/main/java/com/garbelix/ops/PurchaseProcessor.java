/*
 * Drives a store purchase through a shared PurchaseClient. prepare stores the listener and starts
 * the client's init, and purchase launches a one-item flow whose results go to that listener, so
 * prepare must come first. handleActivityResult passes the store screen's result to the client,
 * and destroy releases it.
 */
package com.garbelix.ops;

import android.app.Activity;
import android.content.Intent;

import com.garbelix.payment.wrapper.sdk.payment.GPCPayment.GPCPurchaseFailureType;
import com.garbelix.payment.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientPurchasedListener;
import com.garbelix.tsh.pay.bean.PaymentType;
import com.garbelix.tsh.pay.flow.listener.IPurchaseStateListener;
import com.garbelix.wrapper.sdk.error.GPCException;
import com.garbelix.wrapper.sdk.error.GPCWrapperException;

import java.util.List;

/**
 * Runs a repayment's purchase in the store: prepares the store client, buys an item for the player
 * and reports each stage to the listener prepare was given.
 */
public class PurchaseProcessor {
    private final Activity activity;
    private final String gameId;
    private final String userId;
    private final PurchaseClient purchaseClient;
    /**
     * Set by prepare; every purchase outcome is reported here.
     */
    private IPurchaseStateListener listener;

    public PurchaseProcessor(Activity activity, PaymentType type, String gameId, String userId, PurchaseClient purchaseClient) {
        this.activity = activity;
        this.gameId = gameId;
        this.userId = userId;
        this.purchaseClient = purchaseClient;
    }

    public void prepare(final IPurchaseStateListener listener) {
        this.listener = listener;
        // The init outcome becomes the SDK's exception, a none exception when nothing went wrong.
        purchaseClient.client(activity).init(e -> listener.onGPCPurchasePreparingFinished(PurchaseClient.toGPCException(e)));
    }

    public void purchase(String itemId, String payload) {
        // Always buys quantity 1, passing the player and game ids into the flow.
        purchaseClient.client(activity).purchaseFlow(itemId, 1, payload, userId, gameId, new GPCPaymentClientPurchasedListener() {
            @Override
            public void onPurchased(GPCWrapperException exception, List<GPCPaymentClientPurchase> purchases) {
                // A null error, or one that did not occur, counts as success.
                if (exception != null && exception.isOccurred()) {
                    listener.onGPCPurchaseFailed(PurchaseClient.toGPCException(exception), GPCPurchaseFailureType.IAB_PURCHASE, null);
                    return;
                }
                // Each purchase is reported twice: first as the platform's, then as finished with
                // no error.
                for (GPCPaymentClientPurchase purchase : purchases) {
                    listener.onGPCPurchaseSuccessFromPlatfrom(purchase);
                    listener.onGPCPurchaseFinished(GPCException.noneException(), purchase, null);
                }
            }

            @Override
            public void onPurchaseCanceled() {
                // A cancel is reported as failure code 220203 with the canceled type.
                listener.onGPCPurchaseFailed(GPCException.exception("220203"), GPCPurchaseFailureType.IAB_CANCELED, null);
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Gets the client for this activity, making a new one if destroy cleared it.
        return purchaseClient.client(activity).onActivityResult(requestCode, resultCode, data);
    }

    public void destroy() {
        // Clears the client for every user of the same PurchaseClient; their next call makes a new
        // one.
        purchaseClient.destroy();
    }
}

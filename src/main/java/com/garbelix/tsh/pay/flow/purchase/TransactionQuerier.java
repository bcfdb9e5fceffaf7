/*
 * Queries the store for the player's purchases in two steps: it initializes the billing client,
 * then lists purchases. One listener call reports either the init error or the query's outcome.
 * The client is built at construction, and destroy releases it.
 */
package com.garbelix.tsh.pay.flow.purchase;

import android.app.Activity;

import com.garbelix.ops.PurchaseClient;
import com.garbelix.payment.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.google.GoogleBillingPaymentClient;
import com.garbelix.tsh.pay.bean.PaymentType;
import com.garbelix.wrapper.sdk.error.GPCException;

import java.util.List;

/**
 * Asks the store which of the player's purchases it still holds.
 */
public class TransactionQuerier {
    private GoogleBillingPaymentClient client;

    public interface GPCQueryTransactionListener {
        void onQueriedFinish(GPCException e, List<GPCPaymentClientPurchase> data);
    }

    public TransactionQuerier(Activity activity, PaymentType type) {
        client = new GoogleBillingPaymentClient(activity);
    }

    public void queryTransactions(final GPCQueryTransactionListener listener) {
        // Captured in a local so the callbacks keep the client that started the query.
        final GoogleBillingPaymentClient store = client;
        store.init(initError -> {
            // A null init error counts as success.
            if (initError != null && initError.isOccurred()) {
                listener.onQueriedFinish(PurchaseClient.toGPCException(initError), null);
                return;
            }
            // The query's error is converted and passed along with the purchases as they came
            // back.
            store.queryPurchases((error, purchases) -> listener.onQueriedFinish(PurchaseClient.toGPCException(error), purchases));
        });
    }

    public void destroy() {
        if (client != null) {
            client.destroy();
            // Nulling the client makes a second destroy do nothing.
            client = null;
        }
    }
}

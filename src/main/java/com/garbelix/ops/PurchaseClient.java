package com.garbelix.ops;

import android.app.Activity;

import com.garbelix.payment.wrapper.sdk.payment.flow.client.google.GoogleBillingPaymentClient;
import com.garbelix.tsh.pay.bean.PaymentType;
import com.garbelix.wrapper.sdk.error.GPCException;
import com.garbelix.wrapper.sdk.error.GPCWrapperException;

/**
 * The store client a repayment buys through (Google Play), made for the activity that buys.
 */
public class PurchaseClient {
    private final PaymentType type;
    private GoogleBillingPaymentClient client;

    public PurchaseClient(PaymentType type) {
        this.type = type;
    }

    /**
     * There is one store client per PurchaseClient. The first activity's client is kept, and later
     * activities get the same one until destroy.
     */
    public synchronized GoogleBillingPaymentClient client(Activity activity) {
        if (client == null) {
            client = new GoogleBillingPaymentClient(activity);
        }
        return client;
    }

    /**
     * After destroy, the next client call makes a new store client.
     */
    public synchronized void destroy() {
        if (client != null) {
            client.destroy();
            client = null;
        }
    }

    /**
     * The store client's error as the SDK's; none for none.
     */
    public static GPCException toGPCException(GPCWrapperException e) {
        // A null or none error maps to the none exception, never to null.
        return e == null || e.isNone() ? GPCException.noneException() : GPCException.exception(e.getCode(), e.getSituation());
    }
}

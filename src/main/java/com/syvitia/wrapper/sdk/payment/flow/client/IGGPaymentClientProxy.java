/*
 * Routes payment calls to one store-specific client chosen by the constructor: Samsung, Huawei, or
 * a Google client, either the legacy or the billing one. The chosen client is held in a static
 * field, so every proxy instance shares it, and the most recent construction decides which client
 * they all use. Each interface method forwards to that client and does nothing when it is null.
 * destroy clears the static field, which turns every existing proxy into a no-op until a new proxy
 * is constructed.
 */
package com.syvitia.wrapper.sdk.payment.flow.client;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.syvitia.wrapper.sdk.IGGSDKConstant.PaymentType;
import com.garbelix.payment.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.google.GoogleBillingPaymentClient;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.google.GoogleIabHelperPaymentClient;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.huawei.HuaweiPaymentClient;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientAcknowledgePurchaseListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientConsumePurchaseListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientInitializeListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientPurchasedListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientQueryPurchasesListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientQuerySkuDetailsResponseListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.samsung.SamsungPaymentClient;

import java.util.List;

public class IGGPaymentClientProxy implements IIGGPaymentClient {
    private static final String TAG = "IGGPaymentClientProxy";
    /**
     * This field is static, so it is shared by all instances, and each constructor call overwrites
     * it.
     */
    private static IIGGPaymentClient paymentClient;
    public static String GOOGLE_PLAY＿PAYMENTKEY;
    /**
     * This flag is read only during construction, so it must be set before a proxy is created to
     * have any effect.
     */
    public static boolean USE_LEGACY_VERSION = false;

    public IGGPaymentClientProxy(Activity activity, PaymentType paymentType) {
        Log.i(TAG, "IGGPaymentClientProxy-GOOGLE_PLAY＿PAYMENTKEY:" + IGGPaymentClientProxy.GOOGLE_PLAY＿PAYMENTKEY);
        if (paymentType == PaymentType.SAMSUNG) {
            paymentClient = new SamsungPaymentClient(activity);
        } else if (paymentType == PaymentType.HUAWEI) {
            paymentClient = new HuaweiPaymentClient(activity);
        } else {
            if (USE_LEGACY_VERSION) {
                paymentClient = new GoogleIabHelperPaymentClient(activity, paymentType);
            } else {
                // An existing Google Billing client is reused, even one created for an earlier
                // activity. Any other client type, including a legacy one, is replaced with a new
                // billing client for this activity.
                if (paymentClient == null || paymentClient.getClass() != GoogleBillingPaymentClient.class) {
                    paymentClient = new GoogleBillingPaymentClient(activity);
                }
            }
        }
    }

    public IGGPaymentClientProxy(Activity activity, int paymentType) {
        Log.i(TAG, "IGGPaymentClientProxy-GOOGLE_PLAY＿PAYMENTKEY:" + IGGPaymentClientProxy.GOOGLE_PLAY＿PAYMENTKEY);
        Log.i(TAG, "IGGPaymentClientProxy-paymentType:" + paymentType);
        // Integer codes map as follows: 1 is BAZAAR, 3 is HUAWEI, 4 is SAMSUNG, and any other
        // value, for example 0 or 2, falls back to GOOGLE_PLAY. BAZAAR takes the Google branch
        // below. It reaches the client only on the legacy path; otherwise a
        // GoogleBillingPaymentClient is created without any type.
        PaymentType type = PaymentType.GOOGLE_PLAY;
        if (paymentType == 1) {
            type = PaymentType.BAZAAR;
        } else if (paymentType == 3) {
            type = PaymentType.HUAWEI;
        } else if (paymentType == 4) {
            type = PaymentType.SAMSUNG;
        }

        if (type == PaymentType.SAMSUNG) {
            paymentClient = new SamsungPaymentClient(activity);
        } else if (type == PaymentType.HUAWEI) {
            paymentClient = new HuaweiPaymentClient(activity);
        } else {
            if (USE_LEGACY_VERSION) {
                paymentClient = new GoogleIabHelperPaymentClient(activity, type);
            } else {
                if (paymentClient == null || paymentClient.getClass() != GoogleBillingPaymentClient.class) {
                    paymentClient = new GoogleBillingPaymentClient(activity);
                }
            }
        }
    }

    @Override
    public void init(GPCPaymentClientInitializeListener callback) {
        // When a call arrives before any construction or after destroy, it returns silently and
        // the callback is never invoked.
        if (paymentClient == null) {
            return;
        }
        paymentClient.init(callback);
    }

    @Override
    public void purchaseFlow(String product, String type, String payload, String extraData, String notes, GPCPaymentClientPurchasedListener listener) {
        if (paymentClient == null) {
            return;
        }
        paymentClient.purchaseFlow(product, type, payload, extraData, notes, listener);
    }

    @Override
    public void queryPurchases(GPCPaymentClientQueryPurchasesListener callback) {
        if (paymentClient == null) {
            return;
        }
        paymentClient.queryPurchases(callback);
    }

    @Override
    public void acknowledgePurchase(GPCPaymentClientPurchase payment, String signType, GPCPaymentClientAcknowledgePurchaseListener callback) {
        if (paymentClient == null) {
            return;
        }
        paymentClient.acknowledgePurchase(payment, signType, callback);
    }

    @Override
    public void consume(GPCPaymentClientPurchase purchase, String signType, GPCPaymentClientConsumePurchaseListener callback) {
        if (paymentClient == null) {
            return;
        }
        paymentClient.consume(purchase, signType, callback);
    }

    @Override
    public void querySkuDetails(List<String> inAppSkuIds, List<String> subscriptionSkuIds, GPCPaymentClientQuerySkuDetailsResponseListener listener) {
        if (paymentClient == null) {
            return;
        }
        paymentClient.querySkuDetails(inAppSkuIds, subscriptionSkuIds, listener);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false tells the caller that no payment client handled this activity result.
        if (paymentClient == null) {
            return false;
        }
        return paymentClient.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void destroy() {
        if (paymentClient == null) {
            return;
        }
        paymentClient.destroy();
        // Clearing the shared field affects every proxy instance, not just this one.
        paymentClient = null;
    }

    /**
     * This returns the shared client and is null after destroy.
     */
    public IIGGPaymentClient getPaymentClient() {
        return paymentClient;
    }
}

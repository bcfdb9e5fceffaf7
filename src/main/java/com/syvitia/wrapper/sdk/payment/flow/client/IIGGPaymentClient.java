/*
 * Common interface over the stores' payment clients, so the store-choosing proxy can drive any of
 * them in the same way. Every operation except onActivityResult and destroy returns nothing and
 * reports its outcome to the listener it is given, so a caller must wait for that listener rather
 * than read a return value.
 */
package com.syvitia.wrapper.sdk.payment.flow.client;

import android.content.Intent;

import com.garbelix.payment.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientAcknowledgePurchaseListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientConsumePurchaseListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientInitializeListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientPurchasedListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientQueryPurchasesListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientQuerySkuDetailsResponseListener;

import java.util.List;

/**
 * A store client as the store-choosing proxy drives it: the purchase takes the product, its type
 * ("inapp" or "subs"), the payload (the game's order), extra data and notes.
 */
public interface IIGGPaymentClient {
    void init(GPCPaymentClientInitializeListener listener);

    /**
     * All five details are positional strings, so every caller must keep their order: product,
     * type, payload, extra data, notes.
     */
    void purchaseFlow(String product, String type, String payload, String extraData, String notes, GPCPaymentClientPurchasedListener listener);

    void queryPurchases(GPCPaymentClientQueryPurchasesListener listener);

    void acknowledgePurchase(GPCPaymentClientPurchase purchase, String signType, GPCPaymentClientAcknowledgePurchaseListener listener);

    void consume(GPCPaymentClientPurchase purchase, String signType, GPCPaymentClientConsumePurchaseListener listener);

    /**
     * In-app and subscription ids come in two separate lists, so one call covers both kinds of
     * product and one listener gets the combined answer.
     */
    void querySkuDetails(List<String> inAppSkuIds, List<String> subscriptionSkuIds, GPCPaymentClientQuerySkuDetailsResponseListener listener);

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void destroy();
}

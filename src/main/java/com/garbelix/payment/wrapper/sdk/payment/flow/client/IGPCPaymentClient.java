/*
 * Defines the operations a payment client offers the wrapper: initialization, product-detail and
 * owned-purchase queries, starting a purchase, acknowledging or consuming a purchase, and
 * teardown. Every operation that talks to a store returns void and reports through its own
 * listener, so answers arrive later rather than as return values. onActivityResult and onNewIntent
 * let the hosting activity pass system callbacks on to the client.
 */
package com.garbelix.payment.wrapper.sdk.payment.flow.client;

import android.content.Intent;

import com.garbelix.payment.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientAcknowledgePurchaseListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientConsumePurchaseListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientInitializeListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientPurchasedListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientQueryPurchasesListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientQuerySkuDetailsResponseListener;

import java.util.List;

public interface IGPCPaymentClient {

    void init(boolean isWithAcknowledgePurchaseData, String sdkTheme, GPCPaymentClientInitializeListener listener);

    void querySkuDetails(List<String> inAppSkuList, List<String> subsSkuList, GPCPaymentClientQuerySkuDetailsResponseListener listener);

    void acknowledgePurchase(GPCPaymentClientPurchase purchase, String googleKey, GPCPaymentClientAcknowledgePurchaseListener listener);

    void consume(GPCPaymentClientPurchase purchase, String googleKey, GPCPaymentClientConsumePurchaseListener listener);

    void queryPurchases(GPCPaymentClientQueryPurchasesListener listener);

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void destroy();

    /**
     * Takes the product, order, server and role data, a notify URL and a key in one call; the
     * result, or a cancellation, comes back through the purchased listener.
     */
    void purchaseFlow(String skuId, String skuType, String cpOrderId, String payLoad, String productName, int quantity, String serverId, String roleId, String notifyUrl, String googleKey, GPCPaymentClientPurchasedListener listener);
}

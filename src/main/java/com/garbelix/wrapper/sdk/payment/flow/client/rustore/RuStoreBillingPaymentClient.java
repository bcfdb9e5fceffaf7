/*
 * Adapts the RuStore billing manager to the wrapper's IGPCPaymentClient interface. It turns store
 * purchases and products into GPCPaymentClientPurchase and GPCPaymentClientSkuDetails objects, and
 * integer result codes into GPCWrapperException values. Requests go out to RuStoreBillingManager,
 * and answers come back either through one-off listeners passed with each request or through the
 * BillingUpdatesListener callbacks this class implements. init must run first, because it is the
 * only place billingManager is created, and the other methods that touch the manager depend on it.
 * Two integer state fields gate re-entry, one for setup and one for a purchase in flight, while
 * the stored initialize and purchase listeners receive the later callbacks.
 */
package com.garbelix.wrapper.sdk.payment.flow.client.rustore;

import android.app.Activity;
import android.content.Intent;

import com.garbelix.wrapper.sdk.error.GPCWrapperException;
import com.garbelix.wrapper.sdk.error.utils.GPCWrapperExceptionUtils;
import com.garbelix.payment.wrapper.sdk.payment.GPCPayment;
import com.garbelix.payment.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.payment.wrapper.sdk.payment.bean.GPCPaymentClientSkuDetails;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.IGPCPaymentClient;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientAcknowledgePurchaseListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientConsumePurchaseListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientInitializeListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientPurchasedListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientQueryPurchasesListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientQuerySkuDetailsResponseListener;
import com.garbelix.wrapper.sdk.payment.flow.client.rustore.billing.RuStoreBillingManager;
import com.garbelix.wrapper.util.GPCExcutor;
import com.garbelix.wrapper.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import ru.rustore.sdk.pay.model.Product;
import ru.rustore.sdk.pay.model.ProductPurchase;
import ru.rustore.sdk.pay.model.ProductPurchaseResult;
import ru.rustore.sdk.pay.model.ProductPurchaseStatus;
import ru.rustore.sdk.pay.model.ProductType;
import ru.rustore.sdk.pay.model.Purchase;
import ru.rustore.sdk.pay.model.SubscriptionPurchase;
import ru.rustore.sdk.pay.model.SubscriptionPurchaseStatus;

public class RuStoreBillingPaymentClient implements IGPCPaymentClient, RuStoreBillingManager.BillingUpdatesListener {
    private static final String DEFAULT_SDK_THEME = "LIGHT";
    private static final String TAG = "RuStoreBillingPaymentClient";
    private RuStoreBillingManager billingManager;
    private Activity activity;

    /**
     * Setup state: 1 before any init, 2 while setup is pending, 3 after
     * onBillingClientSetupFinished, and -1 after a failure; init starts over only from 1 or -1.
     */
    private int initState = 1;
    /**
     * Purchase state: 5 when idle, 4 while a purchase flow is open, and -2 after the purchase
     * launch threw; only 4 makes purchaseFlow reject a new call.
     */
    private int purchaseState = 5;
    private String purchaseFlowType = "inapp";

    private GPCPaymentClientInitializeListener initializedListener;
    private GPCPaymentClientPurchasedListener purchasedListener;
    /**
     * Keyed by purchase id; onConsumeFinished removes the listener and the matching purchase
     * together, and when no listener is stored under an id, that callback reports nothing.
     */
    private ConcurrentHashMap<String, GPCPaymentClientConsumePurchaseListener> consumePurchaseListeners;
    private ConcurrentHashMap<String, GPCPaymentClientPurchase> consumePurchases;

    public RuStoreBillingPaymentClient(Activity activity) {
        LogUtils.i(TAG, "RuStoreBillingPaymentClient：" + this);
        this.activity = activity;
        consumePurchases = new ConcurrentHashMap<>();
        consumePurchaseListeners = new ConcurrentHashMap<>();
    }

    @Override
    public synchronized void init(boolean debug, String sdkTheme, GPCPaymentClientInitializeListener initializedListener) {
        LogUtils.w(TAG, "rustore sdkTheme：" + sdkTheme);
        LogUtils.w(TAG, "rustore activity：" + (activity == null));
        // A second init while setup is pending or done does not restart the manager; the caller's
        // listener gets success right away, and the listener stored by the first call stays in
        // place.
        if (initState == 3 || initState == 2) {
            LogUtils.w(TAG, "Developer Error!");
            onInitialized(initializedListener, GPCWrapperException.noneException());
            return;
        }
        // State and listener are set before the manager is built, so if the manager reports setup
        // during construction, its 3 or -1 is not overwritten by this 2 and the callback finds its
        // listener.
        initState = 2;
        this.initializedListener = initializedListener;
        try {
            if (billingManager == null) {
                LogUtils.d(TAG, "create billingManager");
                this.billingManager = new RuStoreBillingManager(activity, sdkTheme, this);
            } else {
                billingManager.initRuStoreBilling();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "init error!", e);
            initState = -1;
            onInitialized(this.initializedListener, GPCWrapperExceptionUtils.instantiatedGPCException("959999", "10", GPCPayment.GPCPurchaseFailureType.IAB_SETUP.ordinal()));
        }
    }

    @Override
    public synchronized void purchaseFlow(String productId, String skuType, String accountId, String profileId, String extraParams, int quantity, String offerInfo, String orderId, String developerPayload, String extra, final GPCPaymentClientPurchasedListener listener) {

        LogUtils.i(TAG, "purchaseFlow billingManager:" + billingManager + " this:" + this);
        // Only one purchase runs at a time: while the state is 4, the new listener gets an
        // exception with code "-2", and the stored listener and sku type stay untouched.
        if (purchaseState == 4) {
            listener.onPurchased(GPCWrapperException.exception("-2"), null);
            return;
        }
        purchaseState = 4;
        // The stored listener is the one that onPurchasesUpdated and onPurchasesCanceled report to
        // later, so a new flow replaces it only once the previous one has left state 4.
        purchaseFlowType = skuType;
        purchasedListener = listener;
        try {
            // Of the caller's arguments, only productId, extra, developerPayload and orderId reach
            // the manager.
            billingManager.initiatePurchaseFlow(productId, extra, developerPayload, orderId);
        } catch (Exception e) {
            LogUtils.e(TAG, "purchaseFlow", e);
            // -2 differs from 4, so the next purchaseFlow call is accepted; the failure with code
            // 959988 goes to the listener just stored.
            purchaseState = -2;
            onPurchasesUpdated(GPCWrapperExceptionUtils.instantiatedGPCException("959988", "10"), null);
        }
    }

    @Override
    public void queryPurchases(final GPCPaymentClientQueryPurchasesListener listener) {
        LogUtils.i(TAG, "queryPurchases billingManager:" + billingManager + " this:" + this);
        billingManager.queryPurchases(new RuStoreBillingManager.QueryPurchasesListener() {
            @Override
            public void onQueryPurchasesFinished(int resultCode, String purchaseId, List<Purchase> purchases) {
                // Result code 0 means success and the store purchases are converted; any other
                // code becomes an exception carrying the code as a string plus the purchase id,
                // with a null list.
                if (resultCode == 0) {
                    listener.onQueryPurchasesFinished(GPCWrapperException.noneException(), convertPurchases(purchases));
                } else {
                    listener.onQueryPurchasesFinished(GPCWrapperException.exception("" + resultCode, purchaseId, "", null), null);
                }
            }
        });
    }

    @Override
    public void acknowledgePurchase(GPCPaymentClientPurchase purchase, String transactionId, final GPCPaymentClientAcknowledgePurchaseListener listener) {
        LogUtils.i(TAG, "acknowledgePurchase billingManager:" + billingManager + " this:" + this);
        LogUtils.d(TAG, "acknowledge Purchase of isAcknowledged!!:" + purchase.hashCode());
        LogUtils.d(TAG, "acknowledge Purchase of isAcknowledged!!:" + purchase);
        LogUtils.d(TAG, "acknowledge Purchase of isAcknowledged!!:" + purchase.isAcknowledged());
        // A purchase that is already acknowledged reports success without calling the store.
        if (purchase.isAcknowledged()) {
            LogUtils.d(TAG, "acknowledge Purchase of isAcknowledged!!");
            listener.onAcknowledgeFinished(GPCWrapperException.noneException());
            return;
        }
        // On the store side, acknowledgement is done as a consume keyed by purchase id and
        // transaction id; result code 0 maps to success, and any other code, for example 7,
        // becomes an exception with code "7".
        billingManager.consumeAsync(purchase.getPurchaseId(), transactionId, new RuStoreBillingManager.ConsumePurchaseListener() {
            @Override
            public void onConsumePurchaseFinished(int resultCode, String purchaseId) {
                if (resultCode == 0) {
                    listener.onAcknowledgeFinished(GPCWrapperException.noneException());
                } else {
                    listener.onAcknowledgeFinished(GPCWrapperException.exception("" + resultCode));
                }
            }
        });
    }

    @Override
    public synchronized void consume(GPCPaymentClientPurchase purchase, String transactionId, GPCPaymentClientConsumePurchaseListener listener) {
        LogUtils.i(TAG, "consume billingManager:" + billingManager + " this:" + this);
        // Reports success at once and hands back the same purchase; no store call is made here,
        // and the only consume request this class sends to the manager is the one in
        // acknowledgePurchase.
        listener.onConsumeFinished(GPCWrapperException.noneException(), purchase);

    }

    @Override
    public void querySkuDetails(List<String> inappSkusList, List<String> subsSkusList, final GPCPaymentClientQuerySkuDetailsResponseListener listener) {
        LogUtils.i(TAG, "querySkuDetails billingManager 2:" + billingManager);
        // Both lists go into one query, and a null list is skipped, so inapp [a] with subs null
        // queries [a]; convertSkuDetails later tells the types apart again from the store's
        // answer.
        List<String> productIdsList = new ArrayList<>();

        if (inappSkusList != null) {
            productIdsList.addAll(inappSkusList);
        }
        if (subsSkusList != null) {
            productIdsList.addAll(subsSkusList);
        }
        List<String> result = new ArrayList<>();
        billingManager.querySkuDetailsAsync(productIdsList, new RuStoreBillingManager.QueryProductsListener() {
            @Override
            public void onQueryProductsFinished(int resultCode, String purchaseId, List<Product> products) {
                if (resultCode == 0) {
                    listener.onSkuDetailsResponse(GPCWrapperException.noneException(), convertSkuDetails(products));
                } else {
                    listener.onSkuDetailsResponse(GPCWrapperException.exception("" + resultCode, purchaseId, "", null), null);
                }
            }
        });
    }

    @Override
    public void destroy() {
        LogUtils.i(TAG, "destroy billingManager:" + billingManager + " this:" + this);
        // Forwards to the manager, which exists only after init.
        billingManager.destroy();
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false: this client takes no activity results, and store replies come through
        // onNewIntent and the listener callbacks.
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        billingManager.onNewIntent(intent);
    }

    @Override
    public void onBillingClientSetupFinished() {
        // Reports to the listener stored by the init call that started setup.
        initState = 3;
        onInitialized(initializedListener, GPCWrapperException.noneException());
    }

    @Override
    public void onBillingClientSetupFail() {
        initState = -1;
        onInitialized(initializedListener, GPCWrapperExceptionUtils.instantiatedGPCException("959999", "10", GPCPayment.GPCPurchaseFailureType.IAB_SETUP.ordinal()));
    }

    /**
     * 初始化Listener
     */
    private void onInitialized(GPCPaymentClientInitializeListener listener, GPCWrapperException exception) {
        try {
            // The listener runs on GPCExcutor; if scheduling throws, it is called directly on the
            // current thread instead, so the caller hears back either way.
            GPCExcutor.instance().execute(new Runnable() {

                @Override
                public void run() {
                    if (listener != null) {
                        listener.onInitialized(exception);
                    }
                }
            });
        } catch (Throwable e) {
            if (listener != null) {
                listener.onInitialized(exception);
            }
        }
    }

    /**
     * 购买回调
     */
    private void onPurchasesUpdated(GPCWrapperException exception, List<GPCPaymentClientPurchase> purchases) {
        // Without a stored listener, a purchase result is dropped.
        if (purchasedListener != null) {
            LogUtils.d(TAG, "purchasedListener != null");
            purchasedListener.onPurchased(exception, purchases);
        }
    }

    private void onPurchasesCanceled() {
        if (purchasedListener != null) {
            LogUtils.d(TAG, "purchasedListener != null user cancel");
            // Cancellation reaches the purchase listener as an exception with code "-3" and no
            // purchases.
            purchasedListener.onPurchased(GPCWrapperException.exception("-3"), null);
        }
    }

    @Override
    public void onConsumeFinished(String purchaseId, int resultCode) {
        // remove rather than get, so a repeated callback for the same id finds nothing and the
        // listener is called at most once.
        GPCPaymentClientConsumePurchaseListener consumePurchaseListener = consumePurchaseListeners.remove(purchaseId);
        if (consumePurchaseListener != null) {
            GPCPaymentClientPurchase purchase = consumePurchases.remove(purchaseId);
            if (resultCode == 0) {
                consumePurchaseListener.onConsumeFinished(GPCWrapperException.noneException(), purchase);
            } else {
                consumePurchaseListener.onConsumeFinished(GPCWrapperException.exception("-1"), purchase);
            }
        }
    }

    @Override
    public void onPurchasesUpdated(int responseCode, ProductPurchaseResult result) {
        // A non-null result is used only for its purchase id; the full purchase is fetched by that
        // id and converted before the purchase listener hears of it.
        if (result != null) {
            LogUtils.d(TAG, "Purchase successful try to post to gpc");
            billingManager.getPurchaseInfoById(result.getPurchaseId().getValue(),
                    new RuStoreBillingManager.QueryPurchasesListener() {
                        @Override
                        public void onQueryPurchasesFinished(int resultCode, String purchaseId, List<Purchase> purchases) {
                            if (resultCode == 0) {
                                onPurchasesUpdated(GPCWrapperException.noneException(), convertPurchases(purchases));
                            } else {
                                onPurchasesUpdated(GPCWrapperException.exception("" + resultCode, purchaseId, "", null), null);
                            }
                        }
                    });
        } else {
            // Without a result, code 959989 goes to the cancel path, and every other code becomes
            // a failure carrying that code.
            if (responseCode == 959989) {
                onPurchasesCanceled();
            } else {
                onPurchasesUpdated(GPCWrapperException.exception("" + responseCode, ""), null);
            }
        }
        // The state returns to 5 as soon as this method returns, before the lookup started above
        // has answered, so purchaseFlow accepts a new call in that window.
        purchaseState = 5;
    }

    private List<GPCPaymentClientPurchase> convertPurchases(List<Purchase> purchases) {
        List<GPCPaymentClientPurchase> result = new ArrayList<>();
        for (Purchase purchase : purchases) {
            try {
                LogUtils.d(TAG, "Purchase " + purchase.hashCode());
                LogUtils.d(TAG, "Purchase " + purchase);
                // Only product purchases enter the result; subscription purchases are logged with
                // their ACTIVE check but not added, and any other Purchase type is skipped without
                // a log line.
                if (purchase instanceof ProductPurchase) {
                    ProductPurchase productPurchase = (ProductPurchase) purchase;
                    LogUtils.d(TAG, "Purchase " + purchase.getPurchaseId() + " isAcknowledged:"
                            + (productPurchase.getStatus() == ProductPurchaseStatus.CONFIRMED));
                    result.add(new GPCPaymentClientPurchase(productPurchase));
                } else if (purchase instanceof SubscriptionPurchase) {
                    SubscriptionPurchase subscriptionPurchase = (SubscriptionPurchase) purchase;
                    LogUtils.d(TAG, "Purchase " + purchase.getPurchaseId() + " isAcknowledged:"
                            + (subscriptionPurchase.getStatus() == SubscriptionPurchaseStatus.ACTIVE));
                }
            } catch (Exception e) {
                // An entry that throws during conversion is logged and left out, so the rest of
                // the list still comes back.
                LogUtils.e(TAG, "Convert Purchases", e);
            }
        }
        return result;
    }

    private List<GPCPaymentClientSkuDetails> convertSkuDetails(List<Product> products) {
        List<GPCPaymentClientSkuDetails> result = new ArrayList<>();
        for (Product product : products) {
            try {

                GPCPaymentClientSkuDetails details = new GPCPaymentClientSkuDetails();
                details.setSku(product.getProductId().getValue());
                // CONSUMABLE_PRODUCT and NON_CONSUMABLE_PRODUCT map to "inapp"; every other product
                // type, including any type added to the store SDK later, is reported as "subs".
                details.setType(product.getType() == ProductType.CONSUMABLE_PRODUCT
                        || product.getType() == ProductType.NON_CONSUMABLE_PRODUCT ? "inapp" : "subs");
                details.setTitle(product.getTitle().getValue());
                details.setDescription(product.getDescription().getValue());
                // The JSON field is left empty; the other fields are filled from the store
                // product's typed values.
                details.setJson("");
                details.setPrice(product.getAmountLabel().getValue());
                // The store price value is multiplied by 10000, so a value of 9900 becomes
                // 99000000.
                details.setPriceAmountMicros(product.getPrice().getValue() * 10000);
                details.setPriceCurrencyCode(product.getCurrency().getValue());
                // The original price copies the current price and micro amount, so both pairs
                // match for every product.
                details.setOriginalPrice(details.getPrice());
                details.setOriginalPriceAmountMicros(details.getPriceAmountMicros());
                result.add(details);
            } catch (Exception e) {
                // A product that throws while being read is logged and left out, so one bad
                // product does not fail the whole response.
                LogUtils.e(TAG, "Convert SkuDetails", e);
            }
        }
        return result;
    }
}

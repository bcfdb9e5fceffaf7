/*
 * Adapts the Play billing library, through BillingManager, to the wrapper's GPC listener types.
 * Store purchases and product details are wrapped in GPCPaymentClientPurchase and
 * GPCPaymentClientSkuDetails and tagged inapp or subs, and numeric failure codes become
 * GPCWrapperException values. init must run first, because it creates the single BillingManager
 * that every other method uses. Purchase results reach the manager's one permanent purchase
 * listener, which forwards them to whichever listener the latest purchaseFlow or subscribeFlow
 * installed. Product details are fetched in two chained steps, in-app and then subscription, with
 * a small runnable holding the first step's outcome.
 */
package com.garbelix.payment.wrapper.sdk.payment.flow.client.google;

import android.content.Intent;
import com.syvitia.wrapper.sdk.payment.flow.client.IIGGPaymentClient;
import android.app.Activity;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.garbelix.payment.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.payment.wrapper.sdk.payment.bean.GPCPaymentClientSkuDetails;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.PurchaseFlowType;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.google.billing.BillingManager;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientAcknowledgePurchaseListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientConsumePurchaseListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientInitializeListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientPurchasedListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientQueryPurchasesListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientQuerySkuDetailsResponseListener;
import com.garbelix.wrapper.sdk.error.GPCWrapperException;
import com.garbelix.wrapper.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * GPC SDK Wrapper Java Google Billing Payment Client
 */
public class GoogleBillingPaymentClient implements IIGGPaymentClient {

    private static final String TAG = "GoogleBillingPaymentClient";
    /**
     * Replaced by each purchaseFlow or subscribeFlow call. The forwarding listener built in init
     * reads it only when a result arrives, so only the most recent flow's caller is told, and
     * results that arrive while it is null are dropped.
     */
    private OnGoogleBillingPurchasedListener purchasedListener;
    private Activity activity;
    private BillingManager billingManager;
    /**
     * Set only by a successful BillingManager.init. Once true, later init calls report success at
     * once without connecting again; a failed init leaves it false, so the next call tries again.
     */
    private boolean isInitSuccess = false;

    public GoogleBillingPaymentClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * Creates the manager on the first call, then connects unless an earlier connection succeeded;
     * in either case the listener is told the outcome of this call.
     */
    public void init(final GPCPaymentClientInitializeListener listener) {
        // The manager is built only once, so its disconnect handler keeps the listener from the
        // first init call; a later init with another listener does not change who hears of a
        // disconnect.
        if (billingManager == null) {
            billingManager = new BillingManager(activity, new OnGoogleBillingDisconnectedListener() {
                @Override
                public void onDisconnected() {
                    if (listener != null) {
                        listener.onInitialized(GPCWrapperException.exception("999998"));
                    }
                }
            }, new OnGoogleBillingPurchasedListener() {

                @Override
                public void onPurchased(List<Purchase> purchases) {
                    if (purchasedListener != null) {
                        purchasedListener.onPurchased(purchases);
                    }
                }

                @Override
                public void onPurchaseCanceled() {
                    if (purchasedListener != null) {
                        purchasedListener.onPurchaseCanceled();
                    }
                }

                @Override
                public void onFailed(int code, String message) {
                    if (purchasedListener != null) {
                        purchasedListener.onFailed(code, message);
                    }
                }
            });
        }

        if (!isInitSuccess) {
            billingManager.init(new OnGoogleBillingInitListener() {

                @Override
                public void onSuccess() {
                    isInitSuccess = true;
                    if (listener != null) {
                        listener.onInitialized(GPCWrapperException.noneException());
                    }
                }

                @Override
                public void onFailed(int code, String message) {
                    if (listener != null) {
                        listener.onInitialized(GPCWrapperException.exception(String.valueOf(code), message));
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onInitialized(GPCWrapperException.noneException());
            }
        }
    }

    /**
     * Needs init to have run, since billingManager is only created there. In-app purchases are
     * listed first, then subscriptions, and any purchase that cannot be wrapped is logged and
     * skipped. For example, 2 in-app purchases and 1 subscription, one of them bad, give a list of
     * 2. On failure the list passed on is null.
     */
    public void queryPurchases(final GPCPaymentClientQueryPurchasesListener listener) {
        LogUtils.i(TAG, "queryPurchases");
        billingManager.queryPurchases(new OnGoogleBillingQueryPurchasesListener() {
            @Override
            public void onSuccess(List<Purchase> inApp, List<Purchase> subs) {
                List<GPCPaymentClientPurchase> purchaseList = new ArrayList<GPCPaymentClientPurchase>();
                // A null list from the manager counts as empty.
                if (inApp != null) {
                    for (int i = 0; i < inApp.size(); i++) {
                        try {
                            purchaseList.add(new GPCPaymentClientPurchase(PurchaseFlowType.INAPP, inApp.get(i)));
                        } catch (Exception e) {
                            LogUtils.e(TAG, "Purchase parse faile:" + inApp.get(i).getOrderId(), e);
                        }
                    }
                }
                if (subs != null) {
                    for (int i = 0; i < subs.size(); i++) {
                        try {
                            purchaseList.add(new GPCPaymentClientPurchase(PurchaseFlowType.SUBS, subs.get(i)));
                        } catch (Exception e) {
                            LogUtils.e(TAG, "Purchase parse faile:" + subs.get(i).getOrderId(), e);
                        }
                    }
                }

                listener.onQueryPurchasesFinished(GPCWrapperException.noneException(), purchaseList);
            }

            @Override
            public void onFailed(int code, String message) {
                listener.onQueryPurchasesFinished(GPCWrapperException.exception(String.valueOf(code), message), null);
            }
        });
    }

    public void acknowledgePurchase(GPCPaymentClientPurchase purchase, final GPCPaymentClientAcknowledgePurchaseListener listener) {
        LogUtils.i(TAG, "acknowledgePurchase billingManager:" + billingManager);
        LogUtils.d(TAG, "acknowledge Purchase of isAcknowledged!!:" + purchase.hashCode());
        LogUtils.d(TAG, "acknowledge Purchase of isAcknowledged!!:" + purchase);
        LogUtils.d(TAG, "acknowledge Purchase of isAcknowledged!!:" + purchase.isAcknowledged());

        // An already acknowledged purchase is reported as a success without any call to the store,
        // so a repeated call for the same purchase succeeds locally.
        if (purchase.isAcknowledged()) {
            LogUtils.d(TAG, "acknowledge Purchase of isAcknowledged!!");
            listener.onAcknowledgeFinished(GPCWrapperException.noneException());
            return;
        }

        // The store is addressed by the purchase token alone.
        billingManager.acknowledgePurchase(purchase.getToken(), new OnGoogleBillingCommonListener() {
            @Override
            public void onSuccess() {
                listener.onAcknowledgeFinished(GPCWrapperException.noneException());
            }

            @Override
            public void onFailed(int code, String message) {
                listener.onAcknowledgeFinished(GPCWrapperException.exception(String.valueOf(code), message));
            }
        });
    }

    /**
     * Both outcomes hand back the same purchase object, so the caller can match the answer to the
     * purchase it asked about.
     */
    public void consume(final GPCPaymentClientPurchase purchase, final GPCPaymentClientConsumePurchaseListener listener) {
        LogUtils.i(TAG, "consume");
        billingManager.consume(purchase.getToken(), new OnGoogleBillingCommonListener() {
            @Override
            public void onSuccess() {
                listener.onConsumeFinished(GPCWrapperException.noneException(), purchase);
            }

            @Override
            public void onFailed(int code, String message) {
                listener.onConsumeFinished(GPCWrapperException.exception(String.valueOf(code), message), purchase);
            }
        });
    }

    /**
     * Releases the manager and drops the activity reference; billingManager must already exist, so
     * this too depends on an earlier init.
     */
    public void destroy() {
        LogUtils.i(TAG, "destroy billingManager:" + billingManager);
        billingManager.destroy();
        activity = null;
    }

    /**
     * Runs two queries in turn. The in-app query goes first, and either of its callbacks starts
     * the subscription query through the runnable, so the caller gets one answer covering both.
     * Entries are tagged with their type, unparsable ones are logged and skipped, and in-app
     * entries come before subscription ones. For example, 3 in-app details with one bad entry plus
     * 1 subscription detail give a list of 3, with the two in-app entries first.
     */
    public void querySkuDetails(final List<String> inAppSkuList, final List<String> subsSkuList, final GPCPaymentClientQuerySkuDetailsResponseListener listener) {
        LogUtils.i(TAG, "querySkuDetails billingManager 1:" + billingManager);

        // Built before the first query starts, so both in-app callbacks can fill its fields and
        // then run it.
        QuerySkuDetailsRunnable runnable = new QuerySkuDetailsRunnable() {

            public void run() {
                // Issued with 2 and the subscription list, where the first step uses 1 with the
                // in-app list.
                billingManager.querySkuDetailsAsync(2, subsSkuList, new OnGoogleBillingProductDetailsListener() {
                    @Override
                    public void onSuccess(List<ProductDetails> details) {
                        List<GPCPaymentClientSkuDetails> detailsList = new ArrayList<GPCPaymentClientSkuDetails>();
                        // Copied first so that in-app entries come before subscription ones.
                        if (inAppDetails != null) {
                            detailsList.addAll(inAppDetails);
                        }

                        for (int i = 0; i < details.size(); i++) {
                            try {
                                detailsList.add(new GPCPaymentClientSkuDetails(PurchaseFlowType.SUBS, details.get(i)));
                            } catch (Exception e) {
                                LogUtils.e(TAG, "SkuDetails json parse failed:" + details.get(i).getProductId(), e);
                            }
                        }

                        listener.onSkuDetailsResponse(GPCWrapperException.noneException(), detailsList);
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        List<GPCPaymentClientSkuDetails> detailsList = new ArrayList<GPCPaymentClientSkuDetails>();
                        if (inAppDetails != null) {
                            detailsList.addAll(inAppDetails);
                        }

                        if (exception != null && !exception.isNone()) {
                            listener.onSkuDetailsResponse(
                                    GPCWrapperException.exception(String.valueOf(code), message),
                                    detailsList
                            );
                        } else {
                            listener.onSkuDetailsResponse(exception, detailsList);
                        }
                    }
                });
            }
        };

        // The in-app step; both of its callbacks end by running the subscription step.
        billingManager.querySkuDetailsAsync(1, inAppSkuList, new OnGoogleBillingProductDetailsListener() {
            @Override
            public void onSuccess(List<ProductDetails> inApp) {
                List<GPCPaymentClientSkuDetails> detailsList = new ArrayList<GPCPaymentClientSkuDetails>();
                for (int i = 0; i < inApp.size(); i++) {
                    try {
                        GPCPaymentClientSkuDetails skuDetails = new GPCPaymentClientSkuDetails(PurchaseFlowType.INAPP, inApp.get(i));
                        detailsList.add(skuDetails);
                    } catch (Exception e) {
                        LogUtils.e(TAG, "SkuDetails json parse failed:" + inApp.get(i).getProductId(), e);
                    }
                }

                // The fields are set before run, because run's callbacks read them when the
                // subscription reply arrives.
                runnable.inAppDetails = detailsList;
                runnable.exception = GPCWrapperException.noneException();
                runnable.run();
            }

            @Override
            public void onFailed(int code, String message) {
                // The in-app failure is recorded rather than reported, and the subscription query
                // still runs.
                runnable.exception = GPCWrapperException.exception(String.valueOf(code), message);
                runnable.run();
            }
        });
    }

    /**
     * Installs a purchase listener that tags each returned purchase inapp, passes on a
     * cancellation, and turns a failure into onPurchased with an exception and a null list; then
     * it starts the store flow. The answer arrives later through the forwarding listener built in
     * init.
     */
    public void purchaseFlow(String skuId, int skuType, String cpOrderId, String accountId, String obfuscatedExternalProfileId, final GPCPaymentClientPurchasedListener listener) {
        purchasedListener = new OnGoogleBillingPurchasedListener() {

            @Override
            public void onPurchased(List<Purchase> purchases) {
                List<GPCPaymentClientPurchase> purchaseList = new ArrayList<GPCPaymentClientPurchase>();
                for (int i = 0; i < purchases.size(); i++) {
                    try {
                        GPCPaymentClientPurchase purchase = new GPCPaymentClientPurchase(PurchaseFlowType.INAPP, purchases.get(i));
                        purchaseList.add(purchase);
                    } catch (Exception e) {
                        LogUtils.e(TAG, "purchaseFlow json parse failed:" + purchases.get(i).getOrderId(), e);
                    }
                }

                // Success is reported even if some purchases failed to wrap; those are logged and
                // left out of the list.
                listener.onPurchased(GPCWrapperException.noneException(), purchaseList);
            }

            @Override
            public void onPurchaseCanceled() {
                listener.onPurchaseCanceled();
            }

            @Override
            public void onFailed(int code, String message) {
                // A failure goes through onPurchased with a null list, not through a separate
                // callback.
                listener.onPurchased(GPCWrapperException.exception(String.valueOf(code), message), null);
            }
        };

        billingManager.purchaseFlow(skuId, skuType, "", cpOrderId, obfuscatedExternalProfileId);
    }

    /**
     * Follows the same pattern as purchaseFlow, but purchases are tagged subs, and the manager's
     * subscription flow is started with the offer, the old purchase token and the proration mode.
     */
    public void subscribeFlow(
            String productId,
            String basePlanId,
            String offerId,
            String accountId,
            int prorationMode,
            String oldPurchaseToken,
            String cpOrderId,
            String profileId,
            final GPCPaymentClientPurchasedListener listener) {
        purchasedListener = new OnGoogleBillingPurchasedListener() {

            @Override
            public void onPurchased(List<Purchase> purchases) {
                List<GPCPaymentClientPurchase> purchaseList = new ArrayList<GPCPaymentClientPurchase>();
                for (int i = 0; i < purchases.size(); i++) {
                    try {
                        GPCPaymentClientPurchase purchase = new GPCPaymentClientPurchase(PurchaseFlowType.SUBS, purchases.get(i));
                        purchaseList.add(purchase);
                    } catch (Exception e) {
                        LogUtils.e(TAG, "subscribeFlow json parse failed:" + purchases.get(i).getOrderId(), e);
                    }
                }

                listener.onPurchased(GPCWrapperException.noneException(), purchaseList);
            }

            @Override
            public void onPurchaseCanceled() {
                listener.onPurchaseCanceled();
            }

            @Override
            public void onFailed(int code, String message) {
                listener.onPurchased(GPCWrapperException.exception(String.valueOf(code), message), null);
            }
        };

        billingManager.subscribeFlow(productId, offerId, cpOrderId, oldPurchaseToken, prorationMode, accountId, profileId, profileId);
    }

    // Carries the in-app query outcome into the follow-up subscription query.
    private abstract class QuerySkuDetailsRunnable implements Runnable {

        /**
         * Outcome of the in-app step: a none exception after success, or the store code and
         * message after failure.
         */
        public GPCWrapperException exception;
        /**
         * Left null when the in-app step failed.
         */
        public List<GPCPaymentClientSkuDetails> inAppDetails;
    }

    /** The store-choosing proxy's purchase: a "subs" type goes to the subscription flow. */
    @Override
    public void purchaseFlow(String product, String type, String payload, String extraData, String notes,
                             GPCPaymentClientPurchasedListener listener) {
        // Comparing from the constant keeps a null type on the in-app branch. For subs, the base
        // plan, offer and old token are empty and the proration mode is 0. In both branches the
        // payload becomes cpOrderId, extraData the account id and notes the profile id. Any other
        // type goes to the in-app flow with skuType 1, the same value the in-app details query
        // uses.
        if (PurchaseFlowType.SUBS.equals(type)) {
            subscribeFlow(product, "", "", extraData, 0, "", payload, notes, listener);
        } else {
            purchaseFlow(product, 1, payload, extraData, notes, listener);
        }
    }

    @Override
    public void acknowledgePurchase(GPCPaymentClientPurchase purchase, String signType, GPCPaymentClientAcknowledgePurchaseListener listener) {
        // Delegates to the two-argument form, which uses isAcknowledged to decide whether the
        // store is contacted.
        acknowledgePurchase(purchase, listener);
    }

    @Override
    public void consume(GPCPaymentClientPurchase purchase, String signType, GPCPaymentClientConsumePurchaseListener listener) {
        consume(purchase, listener);
    }

    /** Play answers through its own listener, never through an activity result. */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}

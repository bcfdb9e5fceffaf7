/*
 * Adapts a Xiaomi billing manager to the wrapper's listener-based payment interface, turning each
 * manager callback into wrapper purchase, SKU-detail and error objects. init creates the manager
 * once and connects it, and every later operation calls through that manager, so init has to run
 * first. Purchase and subscription flows install their own listener in a shared field that the
 * manager's single purchase callback forwards to. Consumes are tracked per purchase token in two
 * maps, and SKU-detail queries run as a chain: in-app first, then subscriptions, then one listener
 * call.
 */
package com.garbelix.payment.wrapper.sdk.payment.flow.client.xiaomi;

import android.app.Activity;
import android.content.Intent;

import com.garbelix.payment.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.payment.wrapper.sdk.payment.bean.GPCPaymentClientSkuDetails;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientAcknowledgePurchaseListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientConsumePurchaseListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientInitializeListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientPurchasedListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientQueryPurchasesListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientQuerySkuDetailsResponseListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.xiaomi.billing.XiaomiBillingManager;
import com.garbelix.wrapper.sdk.error.GPCWrapperException;
import com.garbelix.wrapper.util.GPCExcutor;
import com.garbelix.wrapper.util.LogUtils;
import com.xiaomi.billingclient.api.Purchase;
import com.xiaomi.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class XiaomiBillingPaymentClient {

    private static final String TAG = "XMPaymentClientRefactor";
    /**
     * Passed to the manager when init constructs it.
     */
    private Activity activity;

    /**
     * Null until init builds it; later init calls reuse the same instance and only reconnect it.
     */
    private XiaomiBillingManager billingManager;

    /* InititalizeOnce */
    private int initState = 1;
    /**
     * Read only by init's catch block, which reports the construction or connection error to the
     * listener of the current call.
     */
    private GPCPaymentClientInitializeListener initializedListener;
    /**
     * Replaced by each purchaseFlow or subscribeFlow call; the manager's purchase callbacks
     * forward here, so only the most recently started flow gets the result, and results arriving
     * before any flow are dropped.
     */
    private OnXiaomiBillingPurchasedListener purchasedListener;

    /* ConsumePurchase */
    private ConcurrentHashMap<String, GPCPaymentClientPurchase> consumePurchases;
    /**
     * Keyed by purchase token alongside consumePurchases; a token present in consumePurchases
     * marks a consume still in flight.
     */
    private ConcurrentHashMap<String, GPCPaymentClientConsumePurchaseListener> consumePurchaseListeners;

    private String purchaseFlowType = "inapp";

    /**
     * Builds only the consume maps; the manager is not created until init.
     */
    public XiaomiBillingPaymentClient(Activity activity) {
        this.activity = activity;
        consumePurchases = new ConcurrentHashMap<>();
        consumePurchaseListeners = new ConcurrentHashMap<>();
    }

    /**
     * Synchronized, so two concurrent calls cannot both pass the state check and start two
     * connections.
     */
    public synchronized void init(boolean enableFloatView, final GPCPaymentClientInitializeListener listener) {
        LogUtils.w(TAG, "xiaomi enableFloatView：" + enableFloatView);
        // Skip if initialization is already in progress or has succeeded.
        if (initState == 3 || initState == 2) {
            // A repeated call while connecting or connected is answered with success through the
            // executor instead of reconnecting.
            LogUtils.w(TAG, "Developer Error!");
            onInitialized(listener, GPCWrapperException.noneException());
            return;
        }
        // initState moves to 2 while connecting, 3 on success and -1 on failure; the guard above
        // blocks only 2 and 3, so the starting value 1 or a failure (-1) lets init run again.
        initState = 2;
        initializedListener = listener;
        try {
            if (billingManager == null) {
                LogUtils.d(TAG, "create billingManager");

                // The disconnect callback captures the listener of the call that created the
                // manager, so a disconnect is reported as code 969998 to that first listener even
                // after later init calls.
                billingManager = new XiaomiBillingManager(activity, enableFloatView, new OnXiaomiBillingDisconnectedListener() {
                    @Override
                    public void onDisconnected() {
                        if (listener != null) {
                            listener.onInitialized(GPCWrapperException.exception("969998"));
                        }
                    }
                }, new OnXiaomiBillingPurchasedListener() {
                    // Reads the purchasedListener field when the callback fires, not when the
                    // manager was built, which is how each new flow's listener gets its results.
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
                    public void onFailed(int errorCode, String errorMessage) {
                        if (purchasedListener != null) {
                            purchasedListener.onFailed(errorCode, errorMessage);
                        }
                    }
                });
            }

            LogUtils.d(TAG, "billingManager == null, retry  startServiceConnection");
            // Runs on every call that passes the guard, so after a failure the existing manager is
            // reconnected rather than rebuilt. Both results reach the listener directly on the
            // callback thread, not through the executor.
            billingManager.init(new OnXiaomiBillingInitListener() {
                @Override
                public void onSuccess() {
                    initState = 3;
                    if (listener != null) {
                        listener.onInitialized(GPCWrapperException.noneException());
                    }
                }

                @Override
                public void onFailed(int errorCode, String errorMessage) {
                    // -1 lets a later init call retry.
                    initState = -1;
                    if (listener != null) {
                        listener.onInitialized(GPCWrapperException.exception(String.valueOf(errorCode), errorMessage));
                    }
                }
            });
        } catch (Exception e) {
            // Reached if building or connecting the manager throws; the state is marked failed and
            // code 969996 is posted through the executor.
            LogUtils.e(TAG, "init error!", e);
            initState = -1;
            onInitialized(initializedListener, GPCWrapperException.exception("969996"));
        }
    }

    /**
     * Installs this call's listener before starting the flow, so a result delivered by the manager
     * goes to this caller. Each returned purchase is wrapped as type inapp; one whose conversion
     * throws is logged and left out, so success may carry a shorter or empty list. A manager
     * failure reports its code with a null list; an exception while starting reports 969995.
     */
    public synchronized void purchaseFlow(String skuId, int SkuType, String gameSide, String gameUid, String reserved, GPCPaymentClientPurchasedListener listener) {
        LogUtils.i(TAG, "purchaseFlow billingManager:" + billingManager);
        purchasedListener = new OnXiaomiBillingPurchasedListener() {
            @Override
            public void onPurchased(List<Purchase> _purchases) {
                List<GPCPaymentClientPurchase> purchases = new ArrayList<>();
                for (int i = 0; i < _purchases.size(); i++) {
                    try {
                        purchases.add(new GPCPaymentClientPurchase("inapp", _purchases.get(i)));
                    } catch (Exception e) {
                        LogUtils.e(TAG, "purchaseFlow json parse failed:" + _purchases.get(i).getOrderId(), e);
                    }
                }
                listener.onPurchased(GPCWrapperException.noneException(), purchases);
            }

            @Override
            public void onPurchaseCanceled() {
                listener.onPurchaseCanceled();
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onPurchased(GPCWrapperException.exception(String.valueOf(errorCode), errorMessage), null);
            }
        };
        try {
            billingManager.initiatePurchaseFlow(skuId, SkuType, gameSide, gameUid, reserved);
        } catch (Exception e) {
            LogUtils.e(TAG, "purchaseFlow", e);
            // Also covers a null manager when init has not run.
            listener.onPurchased(GPCWrapperException.exception("969995", e.getLocalizedMessage()), null);
        }
    }

    /**
     * Routes results exactly as purchaseFlow does: same listener swap, per-purchase conversion and
     * error codes.
     */
    public synchronized void subscribeFlow(String productId, String oldProductId, String gameSide, String gameUid, int replaceProrationMode, String basePlanId, String developPayLoad, String reserved, GPCPaymentClientPurchasedListener listener) {
        LogUtils.i(TAG, "purchaseFlow billingManager:" + billingManager);
        purchasedListener = new OnXiaomiBillingPurchasedListener() {
            @Override
            public void onPurchased(List<Purchase> purchases) {
                List<GPCPaymentClientPurchase> retPurchases = new ArrayList<>();
                for (int i = 0; i < purchases.size(); i++) {
                    try {
                        retPurchases.add(new GPCPaymentClientPurchase("inapp", purchases.get(i)));
                    } catch (Exception e) {
                        LogUtils.e(TAG, "purchaseFlow json parse failed:" + purchases.get(i).getOrderId(), e);
                    }
                }
                listener.onPurchased(GPCWrapperException.noneException(), retPurchases);
            }

            @Override
            public void onPurchaseCanceled() {
                listener.onPurchaseCanceled();
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onPurchased(GPCWrapperException.exception(String.valueOf(errorCode), errorMessage), null);
            }
        };
        try {
            billingManager.subscribeFlow(productId, oldProductId, gameSide, gameUid, replaceProrationMode, basePlanId, developPayLoad, reserved);
        } catch (Exception e) {
            LogUtils.e(TAG, "purchaseFlow", e);
            listener.onPurchased(GPCWrapperException.exception("969995", e.getLocalizedMessage()), null);
        }
    }

    /**
     * Not synchronized and keeps no state of its own; everything travels through the callback.
     */
    public void queryPurchases(GPCPaymentClientQueryPurchasesListener listener) {
        LogUtils.i(TAG, "queryPurchases billingManager:" + billingManager);
        try {
            billingManager.queryPurchases(new OnXiaomiBillingQueryPurchasesListener() {
                @Override
                public void onSuccess(List<Purchase> inAppPurchaseList, List<Purchase> subPurchaseList) {
                    List<GPCPaymentClientPurchase> retPurchases = new ArrayList<>();
                    if (inAppPurchaseList != null) {
                        retPurchases.addAll(convertPurchases("inapp", inAppPurchaseList));
                    }
                    if (subPurchaseList != null) {
                        retPurchases.addAll(convertPurchases("subs", subPurchaseList));
                    }
                    listener.onQueryPurchasesFinished(GPCWrapperException.noneException(), retPurchases);
                }

                @Override
                public void onFailed(int errorCode, String errorMessage) {
                    listener.onQueryPurchasesFinished(GPCWrapperException.exception(String.valueOf(errorCode), errorMessage), null);
                }

            });
        } catch (Exception e) {
            // Any exception while issuing the query, including a null manager before init, is
            // reported as 969999 with a null list.
            listener.onQueryPurchasesFinished(GPCWrapperException.exception("969999", e.getLocalizedMessage()), null);
            LogUtils.e(TAG, "queryPurchases!", e);
        }

    }

    /**
     * Purchase is dereferenced before the try block, so a null purchase throws to the caller
     * instead of reaching the listener.
     */
    public void acknowledgePurchase(GPCPaymentClientPurchase purchase, String developerPayload, GPCPaymentClientAcknowledgePurchaseListener listener) {
        LogUtils.i(TAG, "acknowledgePurchase billingManager:" + billingManager);
        LogUtils.d(TAG, "acknowledge Purchase of isAcknowledged!!:" + purchase.hashCode());
        LogUtils.d(TAG, "acknowledge Purchase of isAcknowledged!!:" + purchase);
        LogUtils.d(TAG, "acknowledge Purchase of isAcknowledged!!:" + purchase.isAcknowledged());
        // An already acknowledged purchase is reported as success without contacting the manager.
        if (purchase.isAcknowledged()) {
            LogUtils.d(TAG, "acknowledge Purchase of isAcknowledged!!");
            listener.onAcknowledgeFinished(GPCWrapperException.noneException());
            return;
        }
        try {
            billingManager.acknowledgePurchaseAsync(purchase.getToken(), developerPayload, new OnXiaomiBillingCommonListener() {
                @Override
                public void onSuccess() {
                    listener.onAcknowledgeFinished(GPCWrapperException.noneException());
                }

                @Override
                public void onFailed(int errorCode, String errorMessage) {
                    listener.onAcknowledgeFinished(GPCWrapperException.noneException());
                }
            });
        } catch (Exception e) {
            LogUtils.e(TAG, "acknowledgePurchase!!", e);
            // A thrown exception is reported with code -1.
            listener.onAcknowledgeFinished(GPCWrapperException.exception("-1"));
        }
    }

    /**
     * Synchronized so the duplicate check and the two map inserts happen as one step.
     */
    public synchronized void consume(GPCPaymentClientPurchase purchase, GPCPaymentClientConsumePurchaseListener listener) {
        LogUtils.i(TAG, "consume billingManager:" + billingManager);
        final String token = purchase.getToken();
        // A second consume for a token still in flight returns without any callback, so its
        // listener is never called; only the first caller hears the result.
        if (consumePurchases.containsKey(token)) {
            return;
        }
        consumePurchases.put(token, purchase);
        consumePurchaseListeners.put(token, listener);
        try {
            billingManager.consumeAsync(purchase.getToken(), "", new OnXiaomiBillingConsumeListener() {
                @Override
                public void onSuccess(String purchaseToken) {
                    // Taking the listener out of the map first means a token's listener is
                    // notified at most once; removing the purchase afterwards frees the token for
                    // a later consume.
                    GPCPaymentClientConsumePurchaseListener purchaseListener = consumePurchaseListeners.remove(token);
                    if (purchaseListener != null) {
                        GPCPaymentClientPurchase purchase = consumePurchases.remove(token);
                        purchaseListener.onConsumeFinished(GPCWrapperException.noneException(), purchase);
                    }
                }

                @Override
                public void onFailed(int errorCode, String errorMessage) {
                    GPCPaymentClientConsumePurchaseListener purchaseListener = consumePurchaseListeners.remove(token);
                    if (purchaseListener != null) {
                        GPCPaymentClientPurchase purchase = consumePurchases.remove(token);
                        purchaseListener.onConsumeFinished(GPCWrapperException.exception(String.valueOf(errorCode), errorMessage), purchase);
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.e(TAG, "consumeAsync!!", e);
            if (listener != null) {
                // Removing the token from consumePurchases lets a later consume of the same
                // purchase pass the duplicate check; the listener is handed the original purchase.
                GPCPaymentClientPurchase purchase1 = consumePurchases.remove(token);
                listener.onConsumeFinished(GPCWrapperException.exception("969999", e.getLocalizedMessage()), purchase);
            }
        }

    }

    /**
     * Runs the in-app query, and only when it finishes runs the subscription query, then calls the
     * listener once with both results in one list. For example, 2 in-app and 3 subscription
     * details give a list of 5 with the in-app ones first. The queries run one after another, so
     * the shared list is never filled by both at once.
     */
    public void querySkuDetails(List<String> inAppSkuIds, List<String> subSkuIds, GPCPaymentClientQuerySkuDetailsResponseListener listener) {
        LogUtils.i(TAG, "querySkuDetails billingManager 2:" + billingManager);
        final List<GPCPaymentClientSkuDetails> retSkuDetailsList = new ArrayList<>();
        QuerySkuDetailsRunnable querySubSkuDetailsEndTask = new QuerySkuDetailsRunnable() {
            @Override
            public void run(List<SkuDetails> skuDetailsList) {
                if (skuDetailsList != null) {
                    retSkuDetailsList.addAll(convertSkuDetails("subs", skuDetailsList));
                }
                // The exception passed here is the one the subscription query left on this task,
                // because querySkuDetailsAsync sets the task's field before running it, replacing
                // the value copied at the hand-off.
                listener.onSkuDetailsResponse(exception, retSkuDetailsList);
            }
        };

        QuerySkuDetailsRunnable queryInAppSkuDetailsEndTask = new QuerySkuDetailsRunnable() {
            @Override
            public void run(List<SkuDetails> skuDetailsList) {
                if (skuDetailsList != null) {
                    retSkuDetailsList.addAll(convertSkuDetails("inapp", skuDetailsList));
                }
                // The in-app outcome is copied onto the next task before its query starts.
                querySubSkuDetailsEndTask.exception = exception;
                querySkuDetailsAsync("subs", subSkuIds, querySubSkuDetailsEndTask);
            }
        };
        queryInAppSkuDetailsEndTask.exception = GPCWrapperException.noneException();
        querySkuDetailsAsync("inapp", inAppSkuIds, queryInAppSkuDetailsEndTask);
    }

    /**
     * Always returns false; Xiaomi results arrive through the manager's callbacks, not through
     * activity results.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void destroy() {
        LogUtils.i(TAG, "destroy billingManager:" + billingManager);
        // Calls the manager without a null check, so this needs init to have created it.
        billingManager.destroy();
    }

    /**
     * Stores the query outcome in the task's exception field, then runs the task with the list, or
     * with null on failure. A synchronous throw is handled the same way, so the chain still moves
     * on and reaches the listener.
     */
    private void querySkuDetailsAsync(String itemType, List<String> skuList,
                                      final QuerySkuDetailsRunnable executeWhenFinished) {
        LogUtils.i(TAG, "querySkuDetailsAsync billingManager 2:" + billingManager);
        try {
            billingManager.querySkuDetailsAsync(itemType, skuList, new OnXiaomiBillingProductDetailsListener() {

                @Override
                public void onSuccess(List<SkuDetails> skuDetailsList) {
                    executeWhenFinished.exception = GPCWrapperException.noneException();
                    excuteTaskWhenQueryFinished(executeWhenFinished, skuDetailsList);
                }

                @Override
                public void onFailed(int errorCode, String errorMessage) {
                    executeWhenFinished.exception =  GPCWrapperException.exception(String.valueOf(errorCode), errorMessage);
                    excuteTaskWhenQueryFinished(executeWhenFinished, null);
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
            // A throw, including from a null manager, becomes code 969999.
            executeWhenFinished.exception =  GPCWrapperException.exception("969999", e.getLocalizedMessage());
            excuteTaskWhenQueryFinished(executeWhenFinished, null);
        }
    }

    /**
     * Null task is ignored.
     */
    private void excuteTaskWhenQueryFinished(QuerySkuDetailsRunnable task, List<SkuDetails> skuDetailsList) {
        if (task != null) {
            task.run(skuDetailsList);
        }
    }

    /**
     * Posts the callback to the shared executor; if submitting throws, the listener is called on
     * the current thread so the result is not lost. A null listener is skipped either way.
     */
    private void onInitialized(final GPCPaymentClientInitializeListener listener, final GPCWrapperException e) {
        try {
            GPCExcutor.instance().execute(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onInitialized(e);
                    }
                }
            });
        } catch (Throwable t) {
            if (listener != null) {
                listener.onInitialized(e);
            }
        }
    }

    /**
     * Each purchase is logged and wrapped with the given type. The log line reads the first sku,
     * so a purchase with no skus throws, is caught, and is left out of the result together with
     * any purchase whose conversion fails.
     */
    private List<GPCPaymentClientPurchase> convertPurchases(String skuType, List<Purchase> purchaseList) {
        List<GPCPaymentClientPurchase> retPurchases = new ArrayList<GPCPaymentClientPurchase>();
        for (Purchase purchase : purchaseList) {
            try {
                LogUtils.e(TAG, "Purchase " + purchase.hashCode());
                LogUtils.e(TAG, "Purchase " + purchase);
                LogUtils.e(TAG, "Purchase " + purchase.getSkus().get(0) + " isAcknowledged:" + purchase.isAcknowledged());
                retPurchases.add(new GPCPaymentClientPurchase(skuType, purchase));
            } catch (Exception e) {
                LogUtils.e(TAG, "Convert Purchases", e);
            }
        }
        return retPurchases;
    }

    /**
     * Details whose conversion throws are logged and left out, so the result can be shorter than
     * the input.
     */
    private List<GPCPaymentClientSkuDetails> convertSkuDetails(String skuType, List<SkuDetails> skuDetailsList) {
        List<GPCPaymentClientSkuDetails> retSkuDetails = new ArrayList<GPCPaymentClientSkuDetails>();
        for (SkuDetails skuDetails : skuDetailsList) {
            try {
                retSkuDetails.add(new GPCPaymentClientSkuDetails(skuType, skuDetails));
            } catch (Exception e) {
                LogUtils.e(TAG, "Convert SkuDetails", e);
            }
        }
        return retSkuDetails;
    }

    /**
     * Carries a query's outcome next to its continuation: querySkuDetailsAsync writes exception,
     * then calls run with the list or null, and run reads the field that was just set.
     */
    private abstract class QuerySkuDetailsRunnable {
        public abstract void run(List<SkuDetails> skuDetailsList);

        public GPCWrapperException exception;
    }

}

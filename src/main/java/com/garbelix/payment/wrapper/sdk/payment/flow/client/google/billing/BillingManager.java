/*
 * Wraps the Play Billing client for one Activity: connecting, querying product details and owned
 * purchases, launching purchase and subscription flows, and acknowledging or consuming purchases.
 * init must run first, because it is the only place the client is built, and it registers this
 * object as the receiver of purchase results. Each public request goes through
 * executeServiceRequest, which runs it at once when the connected flag is set or reconnects first
 * and runs it on success. Product details from successful queries are merged into a shared cache,
 * and startPurchaseFlow can launch only products found in that cache. Failures reach callers as
 * onFailed codes, either from BillingResult or from the custom constants below.
 */
package com.garbelix.payment.wrapper.sdk.payment.flow.client.google.billing;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingConfig;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.google.OnGoogleBillingCommonListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.google.OnGoogleBillingDisconnectedListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.google.OnGoogleBillingInitListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.google.OnGoogleBillingProductDetailsListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.google.OnGoogleBillingPurchasedListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.google.OnGoogleBillingQueryPurchasesListener;
import com.garbelix.wrapper.util.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 类描述：BillingClient包装类，初始化、断开连接、失败重连、查询Item 购买Item 消耗Item 确认已消耗Item
 **/

public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "BillingManager-r";
    /**
     * Custom error codes sent through the same onFailed(int, String) callbacks as the response
     * codes taken from BillingResult, so listeners get both kinds in one int parameter.
     */
    protected static final int ERROR_CODE_UNKNOWN = 999999;
    public static final int ERROR_CODE_DISCONNECTED = 999998;
    protected static final int ERROR_CODE_SKU_NOT_FOUND = 999996;
    protected static final int ERROR_CODE_BUILD_PRODUCTDETAILSPARAMS_FAIL = 999995;
    protected static final int ERROR_CODE_CONSUME_YET = 999997;

    /**
     * Keeps this placeholder until a billing config response carries a non-empty country code; it
     * is only read by the failure log in onPurchasesUpdated.
     */
    private String countryCode = "unknow";
    /**
     * 上下文
     */
    private Activity activity;
    /**
     * 谷歌计费客户端
     */
    private BillingClient client;

    /**
     * 当前服务是否连接
     */
    private boolean mIsServiceConnected;

    /**
     * Holds at most one entry per product id, kept that way by cacheSkuDetailsList;
     * startPurchaseFlow looks products up only here, so a product must have come back from a
     * successful details query before it can be bought.
     */
    private List<ProductDetails> skuDetailsListCache = new ArrayList<>();

    /**
     * Holds purchase tokens whose consume call is still in flight, so a second consume of the same
     * token is refused until the first response arrives; it is created on the first consume call.
     */
    private Set<String> mTokensToBeConsumed;
    /**
     * 断开连接监听
     */
    private OnGoogleBillingDisconnectedListener disconnectedListener;

    /**
     * 购买监听
     */
    private OnGoogleBillingPurchasedListener purchasedListener;

    /**
     * Only stores the references; no client exists and nothing connects until init is called.
     */
    public BillingManager(Activity activity, OnGoogleBillingDisconnectedListener disconnectedListener, OnGoogleBillingPurchasedListener purchasedListener) {
        this.activity = activity;
        this.disconnectedListener = disconnectedListener;
        this.purchasedListener = purchasedListener;
    }

    /**
     * 初始化谷歌计费
     *
     * @param listener
     */
    public void init(OnGoogleBillingInitListener listener) {
        // The client is built only when none exists, so repeated init calls reuse it and only
        // start a new connection attempt.
        LogUtils.d(TAG, "init");
        //初始化谷歌支付客户端
        if (client == null) {
            // Enabling pending purchases for one-time products is needed for the client builder to
            // accept the setup; such purchases reach onPurchasesUpdated in a pending state instead
            // of being dropped.
            PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder()
                    .enableOneTimeProducts()
                    .build();
            // setListener(this) routes every purchase result, including results of flows launched
            // by startPurchaseFlow, into onPurchasesUpdated.
            client = BillingClient.newBuilder(activity).enablePendingPurchases(pendingPurchasesParams)
                    .setListener(this)
                    .build();
        }

        /*
          开始设置客户端
         */
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess();
            }
        }, listener);
    }

    /**
     * 清空对象引用，避免内存泄漏
     */
    public void destroy() {
        // Ends the connection only when the client reports it is ready, then drops the client and
        // the Activity; a later request must call init again to build a new client.
        LogUtils.d(TAG, "Destroying the manager.");
        if (client != null) {
            if (client.isReady()) {
                client.endConnection();
            }
            client = null;
        }
        activity = null;
    }

    /**
     * 开始服务连接
     *
     * @param executeOnSuccess
     * @param failed
     */
    private void startServiceConnection(final Runnable executeOnSuccess, final OnGoogleBillingFailedListener failed) {
        // If client is null because init was never called, startConnection throws a
        // NullPointerException that this catch turns into onFailed with ERROR_CODE_UNKNOWN.
        try {
            // The same state listener covers the first setup result and any later disconnect, so
            // failed can be called long after executeOnSuccess already ran for this request.
            client.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    //设置结果成功
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        LogUtils.d(TAG, "startServiceConnection success");
                        // The flag is set before executeOnSuccess runs, so a request started from
                        // inside that runnable goes straight through executeServiceRequest without
                        // another reconnect.
                        mIsServiceConnected = true;
                        // Country lookup is started on every successful setup and runs in the
                        // background; its result only updates countryCode and never delays
                        // executeOnSuccess.
                        cacheCurrentUserCountryCode();
                        if (executeOnSuccess != null) {
                            executeOnSuccess.run();
                        }
                    } else {
                        LogUtils.e(TAG, "startServiceConnection error. code:" + billingResult.getResponseCode());
                        LogUtils.d(TAG, "startServiceConnection error. message:" + billingResult.getDebugMessage());
                        // Clearing the flag makes the next executeServiceRequest try to connect
                        // again instead of using a client that failed setup.
                        mIsServiceConnected = false;
                        if (failed != null) {
                            failed.onFailed(billingResult.getResponseCode(), billingResult.getDebugMessage());
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    LogUtils.d(TAG, "onBillingServiceDisconnected");
                    // After a disconnect, the next request reconnects through
                    // executeServiceRequest; nothing reconnects here on its own.
                    mIsServiceConnected = false;
                    if (disconnectedListener != null) {
                        disconnectedListener.onDisconnected();
                    }
                    // Listeners passed here can therefore get onFailed with
                    // ERROR_CODE_DISCONNECTED after they already got onSuccess, if the connection
                    // drops later.
                    if (failed != null) {
                        failed.onFailed(ERROR_CODE_DISCONNECTED, "");
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.e(TAG, "startServiceConnection failed!", e);
            failed.onFailed(ERROR_CODE_UNKNOWN, e.getLocalizedMessage());
        }
    }

    /**
     * 执行服务请求
     *
     * @param runnable 可运行
     * @param failed   失败
     */
    private void executeServiceRequest(Runnable runnable, OnGoogleBillingFailedListener failed) {
        // The flag is the only readiness check; client.isReady() is not consulted, so the flag
        // reflects the last setup or disconnect callback.
        if (mIsServiceConnected) {
            LogUtils.d(TAG, "executeServiceRequest mIsServiceConnected!");
            runnable.run();
        } else {
            // On reconnect the request becomes the success action, so it runs only if setup
            // returns OK; otherwise failed gets the setup error and the request is never run.
            LogUtils.d(TAG, "executeServiceRequest !mIsServiceConnected");
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable, failed);
        }
    }

    /**
     * 承认购买商品
     *
     * @param purchaseToken 购买令牌
     * @param listener      侦听器
     */
    public void acknowledgePurchase(final String purchaseToken, final OnGoogleBillingCommonListener listener) {
        // Acknowledging confirms a purchase without using it up; the runnable builds parameters
        // holding only the token, and the OK result is mapped to onSuccess and any other code to
        // onFailed with the client's debug message.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                try {
                    // Exceptions from building the parameters or from the client call are reported
                    // as ERROR_CODE_UNKNOWN with the exception's localized message.
                    AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
                    // Acknowledge purchase
                    builder.setPurchaseToken(purchaseToken);
                    final AcknowledgePurchaseParams acknowledgePurchaseParams = builder.build();
                    client.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                LogUtils.d(TAG, "acknowledge success");
                                listener.onSuccess();
                            } else {
                                LogUtils.e(TAG, "acknowledge error. code:" + billingResult.getResponseCode());
                                LogUtils.d(TAG, "acknowledge error. message:" + billingResult.getDebugMessage());
                                listener.onFailed(billingResult.getResponseCode(), billingResult.getDebugMessage());
                            }
                        }
                    });
                } catch (Exception e) {
                    LogUtils.e(TAG, "acknowledgePurchase failed!", e);
                    listener.onFailed(ERROR_CODE_UNKNOWN, e.getLocalizedMessage());
                }
            }
        }, listener);
    }

    /**
     * 使用该方法，消耗购买的物品。
     *
     * @param purchaseToken 购买令牌
     * @param listener      侦听器
     */
    public void consume(final String purchaseToken, final OnGoogleBillingCommonListener listener) {
        // On the first call the set is new and empty, so the duplicate check only matters from the
        // second call on; for example, consuming token T twice before T's response arrives makes
        // the second call fail with ERROR_CODE_CONSUME_YET.
        if (mTokensToBeConsumed == null) {
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(purchaseToken)) {
            LogUtils.i(TAG, "Token was already scheduled to be consumed - skipping...");
            listener.onFailed(ERROR_CODE_CONSUME_YET, "");
            return;
        }
        // The token is recorded before the request runs, so a duplicate call made during a
        // reconnect is refused as well.
        mTokensToBeConsumed.add(purchaseToken);
        // Consuming uses up a purchase so the same product can be bought again; the outcome
        // reaches listener with the same OK-or-failure mapping as acknowledgePurchase.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                try {
                    ConsumeParams.Builder builder = ConsumeParams.newBuilder();
                    builder.setPurchaseToken(purchaseToken);
                    ConsumeParams consumeParams = builder.build();
                    // Inside the callback, purchaseToken is the callback's own parameter and hides
                    // the outer one, so the set entry removed is the token the client reports as
                    // consumed.
                    client.consumeAsync(consumeParams, new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                            // The token is removed from the "tokens to be consumed" set whatever the response is.
                            mTokensToBeConsumed.remove(purchaseToken);
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                LogUtils.d(TAG, "consume success");
                                listener.onSuccess();
                            } else {
                                LogUtils.e(TAG, "consume error. code:" + billingResult.getResponseCode());
                                LogUtils.d(TAG, "consume error. message:" + billingResult.getDebugMessage());
                                listener.onFailed(billingResult.getResponseCode(), billingResult.getDebugMessage());
                            }
                        }
                    });
                } catch (Exception e) {
                    LogUtils.e(TAG, "consume failed!", e);
                    listener.onFailed(ERROR_CODE_UNKNOWN, e.getLocalizedMessage());
                }
            }
        }, listener);
    }

    /**
     * 谷歌支付更新 - 成功时，授予用户内容。
     *
     * @param billingResult 计费结果
     * @param purchases     购买的
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // OK passes the purchase list to the purchased listener; the listener must grant content
        // and then acknowledge or consume, as nothing here does so.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            LogUtils.d(TAG, "onPurchasesUpdated success");
            purchasedListener.onPurchased(purchases);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            LogUtils.d(TAG, "onPurchasesUpdated user canceled");
            // A user cancel gets its own callback, not onFailed, so the caller can tell it apart
            // from a real error.
            purchasedListener.onPurchaseCanceled();
        } else {
            LogUtils.e(TAG, "onPurchasesUpdated error. code:" + billingResult.getResponseCode());
            LogUtils.d(TAG, "onPurchasesUpdated error. message:" + billingResult.getDebugMessage());
            LogUtils.d(TAG, "onPurchasesUpdated countryCode" + countryCode);
            // Any other code, such as a network or item error, reaches onFailed with the client's
            // response code and debug message.
            purchasedListener.onFailed(billingResult.getResponseCode(), billingResult.getDebugMessage());
        }
    }

    /**
     * 缓存当前用户国家代码
     */
    private void cacheCurrentUserCountryCode() {
        try {
            // Failures here are only logged; countryCode keeps its earlier value unless the
            // response carries a config with a non-empty country code.
            client.getBillingConfigAsync(
                    GetBillingConfigParams.newBuilder().build(),
                    new BillingConfigResponseListener() {
                        @Override
                        public void onBillingConfigResponse(
                                BillingResult billingResult,
                                BillingConfig billingConfig
                        ) {
                            int responseCode = billingResult.getResponseCode();
                            LogUtils.d(TAG, "getBillingConfigAsync finished. Response message: " + billingResult.getDebugMessage());
                            LogUtils.d(TAG, "getBillingConfigAsync finished. Response code: " + responseCode);
                            // The config and code are checked instead of the response code, so an
                            // empty or missing country never overwrites a code cached earlier.
                            if (billingConfig != null && !TextUtils.isEmpty(billingConfig.getCountryCode())) {
                                countryCode = billingConfig.getCountryCode();
                                LogUtils.d(TAG, "countryCode : " + countryCode);
                            }
                        }
                    }
            );
        } catch (Exception e) {
            LogUtils.e(TAG, "cacheCurrentUserCountryCode!", e);
        }
    }

    /**
     * 查询SKU详细信息
     *
     * @param itemType 项类型，2 为订阅，其他为内购
     * @param itemList 项目清单
     * @param listener 侦听器
     */
    public void querySkuDetailsAsync(final int itemType, final List<String> itemList, final OnGoogleBillingProductDetailsListener listener) {
        // Runs the whole query inside executeServiceRequest, so a connection failure reaches
        // listener.onFailed before any parameters are built.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // A null or empty id list succeeds at once with a new empty list, without
                // contacting the client and without touching the cache.
                if (itemList == null || itemList.size() == 0) {
                    LogUtils.w(TAG, "queryItemsDetails item list is null.");
                    List<ProductDetails> list = new ArrayList<>();
                    listener.onSuccess(list);
                    return;
                }
                // Only 2 selects subscriptions; any other value, such as the 1 passed by
                // purchaseFlow, queries one-time in-app products.
                String itemTypeStr = 2 == itemType ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
                //构建商品查询参数
                List<QueryProductDetailsParams.Product> pList = new ArrayList<>();
                // Every id gets the same product type, so one call cannot mix subscriptions and
                // in-app items; for example, type 1 with ids a and b builds two INAPP entries.
                for (String id : itemList) {
                    QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(id)
                            .setProductType(itemTypeStr)
                            .build();
                    pList.add(product);
                }
                QueryProductDetailsParams queryProductDetailsParams =
                        QueryProductDetailsParams.newBuilder()
                                .setProductList(pList)
                                .build();
                try {
                    // The response arrives on a client callback thread, not on the calling thread.
                    client.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                        // Per-query flag: only the first response for this query reaches the
                        // listener, and any later call of the same callback object is ignored.
                        private boolean isEnd = false;

                        @Override
                        public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> skuDetailsList) {
                            // A null listener is tolerated only on the response path; the
                            // empty-list and exception paths call it directly.
                            if (!isEnd) {
                                if (listener != null) {
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        LogUtils.d(TAG, "queryItemsDetails get item list details Success, size:" + skuDetailsList.size());
                                        // The cache is merged before the listener runs, so a
                                        // purchase flow started from onSuccess can find the
                                        // products just returned.
                                        cacheSkuDetailsList(skuDetailsList);
                                        listener.onSuccess(skuDetailsList);
                                    } else {
                                        LogUtils.e(TAG, "queryItemsDetails error. code:" + billingResult.getResponseCode());
                                        LogUtils.d(TAG, "queryItemsDetails error. message:" + billingResult.getDebugMessage());
                                        listener.onFailed(billingResult.getResponseCode(), billingResult.getDebugMessage());
                                    }
                                }
                            }
                            // Set after the first response whatever its result, so even a failed
                            // first response blocks any later one.
                            isEnd = true;
                        }
                    });
                } catch (Exception e) {
                    LogUtils.e(TAG, "queryItemsDetails failed!", e);
                    listener.onFailed(ERROR_CODE_UNKNOWN, e.getLocalizedMessage());
                }
            }
        }, listener);
    }

    /**
     * 缓存SKU详细信息列表
     *
     * @param skuDetailsList 详细清单
     */
    private void cacheSkuDetailsList(List<ProductDetails> skuDetailsList) {
        // Upserts by product id: a known id is replaced and a new id is appended, leaving one
        // entry per id.
        if (skuDetailsList != null) {
            for (ProductDetails item : skuDetailsList) {
                // contain and replace each scan the cache, so merging n products into a cache of m
                // entries costs about n times m comparisons.
                if (contain(item)) {
                    replace(item);
                } else {
                    add(item);
                }
            }
        }
    }

    /**
     * 是否包含
     *
     * @param item 项目
     * @return boolean
     */
    private boolean contain(ProductDetails item) {
        // Matches by product id only, with TextUtils.equals, which also treats two null ids as
        // equal.
        for (ProductDetails skuDetails : skuDetailsListCache) {
            if (TextUtils.equals(item.getProductId(), skuDetails.getProductId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 替换
     *
     * @param item 项目
     */
    private void replace(ProductDetails item) {
        // The old entry is removed and the new one appended, so a replaced product moves to the
        // end; for example, cache [A, B] merged with a new A gives [B, A].
        for (ProductDetails skuDetails : skuDetailsListCache) {
            if (TextUtils.equals(item.getProductId(), skuDetails.getProductId())) {
                // Changing the list inside the for-each is allowed here only because break exits
                // the loop at once; continuing the loop after remove would make the iterator
                // throw.
                skuDetailsListCache.remove(skuDetails);
                skuDetailsListCache.add(item);
                break;
            }
        }
    }

    /**
     * 添加
     *
     * @param item 项目
     */
    private void add(ProductDetails item) {
        // Appends without a duplicate check; cacheSkuDetailsList calls this only after contain
        // returned false.
        skuDetailsListCache.add(item);
    }

    /**
     * 查询购买
     *
     * @param listener 侦听器
     */
    public void queryPurchases(final OnGoogleBillingQueryPurchasesListener listener) {
        // Queries in-app purchases first and subscriptions second, inside the first callback, then
        // merges both results into one onSuccess or onFailed call on listener.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Both queries measure their elapsed time from this one start point, so the
                // subscription log includes the time spent on the in-app query.
                final long time = System.currentTimeMillis();
                final List<Purchase> inAppPurchases = new ArrayList<>();
                final List<Purchase> subPurchases = new ArrayList<>();
                // Arrays and final lists let the anonymous callbacks write results back; the
                // default BillingResult entries keep the subscription slot non-null on paths where
                // that query never ran.
                final BillingResult[] result = {new BillingResult(), new BillingResult()};

                //查询消耗品历史
                try {
                    // Only exceptions thrown while building or sending the in-app query land in
                    // the outer catch; errors in the nested callbacks are not caught here.
                    QueryPurchasesParams inAppPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
                    client.queryPurchasesAsync(
                            inAppPurchasesParams,
                            new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(
                                        BillingResult billingResult,
                                        List<Purchase> list
                                ) {
                                    LogUtils.d(TAG, "Querying INAPP purchases and subscriptions elapsed time: " + (System.currentTimeMillis() - time) + "ms");
                                    LogUtils.i(TAG, "Querying INAPP result code: " + billingResult.getResponseCode());
                                    // The in-app result is saved even on failure, because the
                                    // final decision reads both slots after the subscription
                                    // query.
                                    result[0] = billingResult;
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        LogUtils.d(TAG, "queryPurchases INAPP success");
                                        inAppPurchases.addAll(list);
                                    } else {
                                        LogUtils.e(TAG, "queryPurchases INAPP error. code:" + billingResult.getResponseCode());
                                        LogUtils.d(TAG, "queryPurchases INAPP error. message:" + billingResult.getDebugMessage());
                                    }

                                    // A synchronous feature check decides whether a second query
                                    // runs at all; if subscriptions are unsupported, the outcome
                                    // depends only on the in-app result.
                                    if (areSubscriptionsSupported()) {
                                        QueryPurchasesParams subPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build();
                                        client.queryPurchasesAsync(
                                                subPurchasesParams,
                                                new PurchasesResponseListener() {
                                                    @Override
                                                    public void onQueryPurchasesResponse(
                                                            BillingResult billingResult,
                                                            List<Purchase> list
                                                    ) {
                                                        LogUtils.d(TAG, "Querying SUBS purchases and subscriptions elapsed time: " + (System.currentTimeMillis() - time) + "ms");
                                                        LogUtils.i(TAG, "Querying SUBS result code: " + billingResult.getResponseCode());
                                                        result[1] = billingResult;
                                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                            LogUtils.d(TAG, "queryPurchases SUBS success");
                                                            subPurchases.addAll(list);
                                                        } else {
                                                            LogUtils.e(TAG, "queryPurchases SUBS error. code:" + billingResult.getResponseCode());
                                                            LogUtils.d(TAG, "queryPurchases SUBS error. message:" + billingResult.getDebugMessage());
                                                        }
                                                        // Any purchases found win, even if the other query
                                                        // failed; for example, one in-app purchase and a
                                                        // subscription error still give onSuccess with one
                                                        // in-app item and an empty subscription list.
                                                        if (inAppPurchases.size() > 0
                                                                || subPurchases.size() > 0) {
                                                            LogUtils.d(TAG, "queryPurchases success");
                                                            listener.onSuccess(inAppPurchases, subPurchases);
                                                        } else {
                                                            // With no purchases, success needs both queries to
                                                            // be OK, which reports two empty lists as a normal
                                                            // empty result.
                                                            if (result[0].getResponseCode() == BillingClient.BillingResponseCode.OK
                                                                    && result[1].getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                                LogUtils.d(TAG, "queryPurchases success， Purchases size is 0");
                                                                listener.onSuccess(inAppPurchases, subPurchases);
                                                            } else {
                                                                // The in-app error is checked first, so when both
                                                                // queries fail the listener sees the in-app code and
                                                                // message.
                                                                BillingResult error;
                                                                if (result[0].getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                                                    error = result[0];
                                                                } else if (result[1].getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                                                    error = result[1];
                                                                } else {
                                                                    LogUtils.e(TAG, "queryPurchases error. ERROR_CODE_UNKNOWN");
                                                                    error = BillingResult.newBuilder().setResponseCode(ERROR_CODE_UNKNOWN).build();
                                                                }
                                                                LogUtils.e(TAG, "queryPurchases error. code:" + error.getResponseCode());
                                                                LogUtils.d(TAG, "queryPurchases error. message:" + error.getDebugMessage());
                                                                listener.onFailed(error.getResponseCode(), error.getDebugMessage());
                                                            }
                                                        }
                                                    }


                                                });
                                    } else {
                                        LogUtils.d(TAG, "areSubscriptionsSupported false: ");
                                        // Without subscription support the subscription list stays
                                        // empty, so success here passes only the in-app purchases,
                                        // which may be none.
                                        if (result[0].getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                            listener.onSuccess(inAppPurchases, subPurchases);
                                        } else {
                                            // The failure reported is the in-app result saved in
                                            // result[0], the same object as billingResult in this
                                            // callback.
                                            BillingResult error = result[0];
                                            LogUtils.e(TAG, "queryPurchases error. code:" + billingResult.getResponseCode());
                                            LogUtils.d(TAG, "queryPurchases error. message:" + billingResult.getDebugMessage());
                                            listener.onFailed(error.getResponseCode(), error.getDebugMessage());
                                        }
                                    }
                                }

                            });
                } catch (Exception e) {
                    // Failures from the outer try use ERROR_CODE_UNKNOWN with the exception's
                    // localized message.
                    LogUtils.e(TAG, "queryPurchases(INAPP)!", e);
                    listener.onFailed(ERROR_CODE_UNKNOWN, e.getLocalizedMessage());
                }
            }
        }, listener);
    }

    /**
     * 是否支持订阅
     *
     * @return boolean
     */
    public boolean areSubscriptionsSupported() {
        // Calls the client synchronously, so it needs a built client; without one the call throws
        // and the catch returns false.
        int responseCode;
        try {
            // Any non-OK code, including unsupported or disconnected, is logged and makes the
            // method return false.
            BillingResult billingResult = client.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
            responseCode = billingResult.getResponseCode();
            if (responseCode != BillingClient.BillingResponseCode.OK) {
                LogUtils.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "areSubscriptionsSupported failed!", e);
            return false;
        }
        return responseCode == BillingClient.BillingResponseCode.OK;
    }

    /**
     * 购买
     *
     * @param inapp                Item id
     * @param replaceProrationMode 替换比例模式
     * @param offerToken           优惠令牌
     */
    public void purchaseFlow(final String inapp, final int replaceProrationMode, final String offerToken, final String orderToken, final String developPayload) {
        // Connection failure goes to purchasedListener, which serves both as the failure listener
        // here and as the receiver of the eventual purchase result.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // The product id is queried as a one-time product first, so its details are in the
                // cache before startPurchaseFlow looks it up.
                final List<String> skuList = new ArrayList<>();
                skuList.add(inapp);
                OnGoogleBillingProductDetailsListener listener = new OnGoogleBillingProductDetailsListener() {
                    @Override
                    public void onSuccess(List<ProductDetails> skuDetails) {
                        LogUtils.d(TAG, "purchaseFlow querySku");
                        // If the first response lacks the id, details are queried once more;
                        // whatever the result of either query, startPurchaseFlow runs, and it
                        // fails with ERROR_CODE_SKU_NOT_FOUND if the product never reached the
                        // cache.
                        ProductDetails skuDetail = findSkuDetails(skuDetails, inapp);
                        if (skuDetail == null) {
                            // This second query also goes through querySkuDetailsAsync's own
                            // executeServiceRequest, so it can reconnect on its own.
                            OnGoogleBillingProductDetailsListener listener = new OnGoogleBillingProductDetailsListener() {
                                @Override
                                public void onSuccess(List<ProductDetails> skuDetails) {
                                    // Empty offer and old-purchase tokens with mode 0 mean no
                                    // offer token is set and no subscription update params are
                                    // built.
                                    startPurchaseFlow(inapp, "", orderToken, "", 0, developPayload);
                                }

                                @Override
                                public void onFailed(int code, String msg) {
                                    LogUtils.e(TAG, "purchaseFlow querySkuDetails code:" + code + ",msg:" + msg);
                                    startPurchaseFlow(inapp, "", orderToken, "", 0, developPayload);
                                }
                            };
                            querySkuDetailsAsync(1, skuList, listener);
                        } else {
                            // Found means the cache already holds the product, since a successful
                            // response is cached before the listener runs.
                            startPurchaseFlow(inapp, "", orderToken, "", 0, developPayload);
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        LogUtils.e(TAG, "purchaseFlow querySkuDetails code:" + code + ",msg:" + msg);
                        startPurchaseFlow(inapp, "", orderToken, "", 0, developPayload);
                    }
                };
                // Type 1 makes querySkuDetailsAsync build INAPP product entries; a failed query
                // still leads to startPurchaseFlow, which can use details cached by an earlier
                // query.
                querySkuDetailsAsync(1, skuList, listener);
            }
        }, purchasedListener);
    }

    /**
     * 订阅
     *
     * @param offerToken           优惠令牌
     * @param developPayload       开发者有效载荷
     */
    public void subscribeFlow(final String subId, final String offerToken, final String orderToken, final String oldSkuPurchaseToken, final int replaceProrationMode, final String eusObfuscatedAccountId, final String eusObfuscatedProfileId, final String developPayload) {
        // Mirrors purchaseFlow with product type 2, and passes the offer token, old purchase token
        // and replacement mode through to startPurchaseFlow.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                final List<String> skuList = new ArrayList<>();
                skuList.add(subId);
                OnGoogleBillingProductDetailsListener listener = new OnGoogleBillingProductDetailsListener() {
                    @Override
                    public void onSuccess(List<ProductDetails> skuDetails) {
                        LogUtils.d(TAG, "SubscribeFlow querySku");
                        // Same retry shape as purchaseFlow: a missing id triggers one more
                        // subscription query, and each branch ends in startPurchaseFlow with the
                        // same arguments.
                        ProductDetails skuDetail = findSkuDetails(skuDetails, subId);
                        if (skuDetail == null) {
                            OnGoogleBillingProductDetailsListener listener = new OnGoogleBillingProductDetailsListener() {
                                @Override
                                public void onSuccess(List<ProductDetails> skuDetails) {
                                    startPurchaseFlow(subId, offerToken, orderToken, oldSkuPurchaseToken, replaceProrationMode, developPayload);
                                }

                                @Override
                                public void onFailed(int code, String msg) {
                                    LogUtils.e(TAG, "SubscribeFlow querySkuDetails code:" + code + ",msg:" + msg);
                                    startPurchaseFlow(subId, offerToken, orderToken, oldSkuPurchaseToken, replaceProrationMode, developPayload);
                                }
                            };
                            // Passing 2 makes querySkuDetailsAsync build SUBS product entries for
                            // this id.
                            querySkuDetailsAsync(2, skuList, listener);
                        } else {
                            startPurchaseFlow(subId, offerToken, orderToken, oldSkuPurchaseToken, replaceProrationMode, developPayload);
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        LogUtils.e(TAG, "SubscribeFlow querySkuDetails code:" + code + ",msg:" + msg);
                        startPurchaseFlow(subId, offerToken, orderToken, oldSkuPurchaseToken, replaceProrationMode, developPayload);
                    }
                };
                // Subscription details are queried before launch because startPurchaseFlow can
                // only use products found in the cache.
                querySkuDetailsAsync(2, skuList, listener);
            }
        }, purchasedListener);
    }

    /**
     * 查找SKU详细信息
     *
     * @param list     清单
     * @param subId 子id
     * @return {@link ProductDetails}
     */
    private ProductDetails findSkuDetails(List<ProductDetails> list, String subId) {
        // Returns null for a null or empty list as well as when no product id matches.
        if (list != null && list.size() > 0) {
            ProductDetails find = null;
            for (ProductDetails product : list) {
                if (TextUtils.equals(subId, product.getProductId())) {
                    LogUtils.d(TAG, "Launching in-app purchase flow. find SKU? " + product);
                    find = product;
                    break;
                }
            }
            // The loop breaks on the first match, so with duplicate ids the earliest entry is
            // returned.
            return find;
        }
        return null;
    }

    /**
     * 启动购买流程
     *
     * @param productId            产品id
     * @param offerToken           优惠令牌
     * @param replaceProrationMode 替换比例模式
     * @param developPayload       开发者有效载荷
     */
    private void startPurchaseFlow(String productId, String offerToken, String orderToken, String oldSkuPurchaseToken, int replaceProrationMode, String developPayload) {
        // Reads only the cache, never the lists passed to the query listeners, so the product must
        // have been cached by a successful query for this or an earlier call.
        ProductDetails skuDetails = getSkuDetailsFromCache(productId);
        if (skuDetails == null) {
            LogUtils.e(TAG, "sku " + productId + " no found!");
            purchasedListener.onFailed(ERROR_CODE_SKU_NOT_FOUND, "sku " + productId + " no found!");
            return;
        }
        // The helper turns the developer payload and order token into the account and profile ids
        // attached to the flow below.
        BillingObfuscatedHelper.Obfuscated obfuscated = BillingObfuscatedHelper.encryptPayload(developPayload,orderToken);
        BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
        // An empty or null offer token leaves the offer unset; purchaseFlow always passes an empty
        // string here.
        if (!TextUtils.isEmpty(offerToken)) {
            LogUtils.d(TAG, "startPurchaseFlow offerToken.");
            productDetailsParamsBuilder.setOfferToken(offerToken);
        } else {
            LogUtils.d(TAG, "startPurchaseFlow offerToken none.");
        }
        try {
            productDetailsParamsBuilder.setProductDetails(skuDetails);
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            productDetailsParamsList.add(productDetailsParamsBuilder.build());
            BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams.newBuilder();
            // The account and profile ids come from the helper result, and the list holds just
            // this one product.
            billingFlowParamsBuilder.setObfuscatedAccountId(obfuscated.accountId)
                    .setObfuscatedProfileId(obfuscated.profileId)
                    .setProductDetailsParamsList(productDetailsParamsList);
            // Subscription update parameters are added only with a non-empty old purchase token,
            // in which case replaceProrationMode is passed on as the replacement mode.
            if (!TextUtils.isEmpty(oldSkuPurchaseToken)) {
                LogUtils.d(TAG, "startPurchaseFlow replaceProrationMode:" + replaceProrationMode);
                billingFlowParamsBuilder.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                        .setOldPurchaseToken(oldSkuPurchaseToken)
                        .setSubscriptionReplacementMode(replaceProrationMode)
                        .build());
            }

            BillingFlowParams billingFlowParams = billingFlowParamsBuilder.build();
            // The flow's outcome is not returned here; it arrives later through onPurchasesUpdated
            // on this same object.
            client.launchBillingFlow(activity, billingFlowParams);
        } catch (Exception e) {
            // Exceptions from building or launching reach purchasedListener as
            // ERROR_CODE_BUILD_PRODUCTDETAILSPARAMS_FAIL with the exception's message.
            e.printStackTrace();
            purchasedListener.onFailed(ERROR_CODE_BUILD_PRODUCTDETAILSPARAMS_FAIL, e.getMessage());
        }
    }

    /**
     * 从缓存中获取SKU详细信息
     *
     * @param sku 样品
     * @return {@link ProductDetails}
     */
    private ProductDetails getSkuDetailsFromCache(String sku) {
        // Linear search by product id that returns the first match; the cache keeps one entry per
        // id, so there is at most one.
        for (ProductDetails skuDetails : skuDetailsListCache) {
            if (TextUtils.equals(sku, skuDetails.getProductId())) {
                return skuDetails;
            }
        }
        return null;
    }

    /*
     ********内部接口部分
     */
    /**
     * GOOGLE账户支付失败监听
     */
    public interface OnGoogleBillingFailedListener {
        /**
         * executeServiceRequest and startServiceConnection accept any listener of this type, so
         * the init, common, product details, purchase query and purchased listeners passed to them
         * are used through this method.
         */
        void onFailed(int code, String msg);
    }

}

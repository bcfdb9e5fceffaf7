/*
 * Wraps the Xiaomi BillingClient for one Activity: it connects to the billing service, looks up
 * product details, launches purchase flows, consumes purchase tokens and lists past purchases, and
 * reports every outcome through listener callbacks. Purchase-flow, query and consume requests pass
 * through executeServiceRequest. If mIsServiceConnected is true, that method runs the request at
 * once; otherwise it starts a connection and runs the request from the setup callback. Product
 * details from successful queries are merged into skuDetailsListCache, and startPurchaseFlow falls
 * back on that cache when a fresh query lacks the SKU. init must run first because it builds
 * mBillingClient and registers this instance for purchase updates.
 */
package com.garbelix.payment.wrapper.sdk.payment.flow.client.xiaomi.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.garbelix.payment.wrapper.sdk.payment.flow.client.google.billing.BillingObfuscatedV2Helper;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.xiaomi.OnXiaomiBillingCommonListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.xiaomi.OnXiaomiBillingConsumeListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.xiaomi.OnXiaomiBillingDisconnectedListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.xiaomi.OnXiaomiBillingInitListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.xiaomi.OnXiaomiBillingProductDetailsListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.xiaomi.OnXiaomiBillingPurchasedListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.xiaomi.OnXiaomiBillingQueryPurchasesListener;
import com.garbelix.wrapper.util.GPCExcutor;
import com.garbelix.wrapper.util.LogUtils;
import com.xiaomi.billingclient.api.BillingClient;
import com.xiaomi.billingclient.api.BillingClientStateListener;
import com.xiaomi.billingclient.api.BillingFlowParams;
import com.xiaomi.billingclient.api.BillingResult;
import com.xiaomi.billingclient.api.ConsumeResponseListener;
import com.xiaomi.billingclient.api.Purchase;
import com.xiaomi.billingclient.api.PurchasesResponseListener;
import com.xiaomi.billingclient.api.PurchasesUpdatedListener;
import com.xiaomi.billingclient.api.SkuDetails;
import com.xiaomi.billingclient.api.SkuDetailsParams;
import com.xiaomi.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Registered as the client's PurchasesUpdatedListener in init, so results of launchBillingFlow
 * come back to onPurchasesUpdated.
 */
public class XiaomiBillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "XiaomiBillingManagerRefactor";
    /**
     * Holds at most one entry per getSku() value when filled through cacheSkuDetailsList; a newer
     * query result replaces the older entry for the same SKU.
     */
    private List<SkuDetails> skuDetailsListCache = new ArrayList<>();
    /**
     * Reported by consumeAsync when the same token is already waiting for a consume response.
     */
    public static final int ERROR_CODE_CONSUME_YET = 969997;
    /**
     * Reported when the service connection drops after setup, and by querySkuDetailsAsync when the
     * connected flag is false at run time.
     */
    public static final int ERROR_CODE_DISCONNECTED = 969998;
    /**
     * Used for exceptions thrown by client calls, for invalid query parameters, and as the code of
     * the not-found result built in the private querySkuDetailsAsync.
     */
    public static final int ERROR_CODE_UNKNOWN = 969999;
    public static final int PAYMENT_ERROR_FOR_PURCHASEFLOW_EXCEPTION = 969995;
    public static final int PAYMENT_ERROR_FOR_PAYMENT_NOT_AVAILABLE = 969996;
    //是否启用悬浮控件
    private boolean enableFloatView;
    /**
     * Serves as the builder context, the float-view host and the Activity passed to
     * launchBillingFlow.
     */
    private final Activity mActivity;
    // Billing client, connection, cached data
    private BillingClient mBillingClient;
    /**
     * Called from onBillingServiceDisconnected in addition to the failed listener of the request
     * that opened the connection.
     */
    private OnXiaomiBillingDisconnectedListener disconnectedListener;
    /**
     * Receives every result that onPurchasesUpdated does not drop, including the not-found results
     * that startPurchaseFlow builds. It is also the failure listener for the connection step of
     * both purchase flows.
     */
    private OnXiaomiBillingPurchasedListener purchasedListener;

    // Purchase tokens currently scheduled to be consumed.
    private Set<String> mTokensToBeConsumed;

    // True if billing service is connected now.
    private boolean mIsServiceConnected;

    /**
     * Common failure callback. The listener types passed to executeServiceRequest are used as this
     * type, so connection-setup failures reach them through onFailed.
     */
    public interface OnXiaomiBillingFailedListener {
        void onFailed(int errorCode, String msg);
    }

    /**
     * Only stores its arguments. No BillingClient exists until init is called.
     */
    public XiaomiBillingManager(Activity activity, boolean enableFloatView, OnXiaomiBillingDisconnectedListener disconnectedListener, OnXiaomiBillingPurchasedListener purchasedListener) {
        LogUtils.d(TAG, "Creating Billing client.");
        mActivity = activity;
        this.enableFloatView = enableFloatView;

        this.disconnectedListener = disconnectedListener;
        this.purchasedListener = purchasedListener;
    }

    /**
     * Each call builds a new client. listener.onSuccess runs only after a setup result of 0; any
     * other setup code goes to listener.onFailed. Because this listener stays attached to the
     * connection, a later disconnect also reaches it as ERROR_CODE_DISCONNECTED.
     */
    public void init(final OnXiaomiBillingInitListener listener) {
        LogUtils.d(TAG, "init");
        // setListener(this) is what routes purchase results to onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).build();

        if (enableFloatView) {
            //开启悬浮控件
            mBillingClient.enableFloatView(mActivity);
        }
        LogUtils.d(TAG, "Starting setup.");

        // Start a connection to init the service
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                // Runs inside onBillingSetupFinished, after mIsServiceConnected has been set to
                // true.
                listener.onSuccess();
            }
        }, listener);
    }

    /**
     * Handle a callback that purchases were updated from the Billing library.
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        LogUtils.i(TAG, "onPurchasesUpdated:" + result.getDebugMessage());
        // Results with code 10 stop here, and no listener is called.
        if (result.getResponseCode() == 10) {
            return;
        }

        // Passes the purchases list exactly as received. Verification and consumption are left to
        // purchasedListener.
        if (result.getResponseCode() == 0) {
            LogUtils.d(TAG, "onPurchasesUpdated success");
            // will handle server verification, consumable items, and updating the local cache
            this.purchasedListener.onPurchased(purchases);
        } else if (result.getResponseCode() == 1) {
            LogUtils.d(TAG, "onPurchasesUpdated user canceled");
            // handle user canceled the purchasing process
            this.purchasedListener.onPurchaseCanceled();
        } else {
            // handle any other error codes.
            LogUtils.e(TAG, "onPurchasesUpdated error. code:" + result.getResponseCode());
            LogUtils.d(TAG, "onPurchasesUpdated error. message:" + result.getDebugMessage());
            // Any other code goes to onFailed with its debug message. For example, a cache miss
            // from startPurchaseFlow arrives here as ERROR_CODE_UNKNOWN.
            this.purchasedListener.onFailed(result.getResponseCode(), result.getDebugMessage());
        }
    }

    /**
     * Start an in-app purchase flow with target skuId.
     *
     * @param skuId product id
     */
    public void initiatePurchaseFlow(final String skuId, int sdkVersionCode, String reserved, final String extInfo, final String thirdSource) {
        // Makes up to two detail queries for the single SKU before giving up. If the first query
        // fails or lacks the SKU, the private querySkuDetailsAsync overload retries, and every
        // outcome of that retry ends in startPurchaseFlow.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                List<String> skuList = new ArrayList<>();
                skuList.add(skuId);
                OnXiaomiBillingProductDetailsListener querySkuListener = new OnXiaomiBillingProductDetailsListener() {
                    @Override
                    public void onFailed(int errorCode, String msg) {
                        LogUtils.d(TAG, "initiatePurchaseFlow-querySkuDetailsAsync:" + msg + ",code:" + errorCode);
                        // On this retry path, a second failure with code X reaches
                        // startPurchaseFlow with null details. If the cache also misses,
                        // purchasedListener.onFailed gets X and the message followed by " not find
                        // " and the SKU.
                        querySkuDetailsAsync("inapp", skuList, skuId, "", "", "", 0, thirdSource, extInfo);
                    }

                    @Override
                    public void onSuccess(List<SkuDetails> list) {
                        SkuDetails skuDetails = findSkuDetails(list, skuId);
                        if (skuDetails == null) {
                            querySkuDetailsAsync("inapp", skuList, skuId, "", "", "", 0, thirdSource, extInfo);
                        } else {
                            // This result only fills the parameter. startPurchaseFlow reads it
                            // only when it finds no details, and skuDetails is non-null on this
                            // branch.
                            BillingResult.Builder builder = BillingResult.newBuilder();
                            BillingResult result = builder.setResponseCode(0)
                                    .setDebugMessage("success")
                                    .build();
                            startPurchaseFlow(skuDetails, skuId, "", "", "", 0, thirdSource, extInfo, result);
                        }
                    }
                };
                // Runs through the public overload, which checks the connection again and caches
                // the returned details before calling this listener.
                querySkuDetailsAsync("inapp", skuList, querySkuListener);
            }
        }, purchasedListener);
    }

    /**
     * In-app subscription
     *
     * @param skuId                   product id
     * @param thirdSource             passed into the obfuscated payload
     * @param extInfo                 passed into the obfuscated payload
     */
    public void subscribeFlow(final String skuId, final String offertoken, final String orderTokenForPlatform, final String oldSkuPurchaseToken,
                              int replaceProrationMode,
                              final String skuType,
                              final String extInfo, final String thirdSource) {
        // Follows the same two-query path as initiatePurchaseFlow with type "subs", forwarding the
        // subscription arguments to startPurchaseFlow.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                List<String> skuList = new ArrayList<>();
                skuList.add(skuId);
                OnXiaomiBillingProductDetailsListener querySkuListener = new OnXiaomiBillingProductDetailsListener() {
                    @Override
                    public void onFailed(int errorCode, String msg) {
                        LogUtils.d(TAG, "initiatePurchaseFlow-querySkuDetailsAsync:" + msg + ",code:" + errorCode);
                        // A failure here leads to a second "subs" query whose outcome goes
                        // straight to startPurchaseFlow.
                        querySkuDetailsAsync("subs", skuList, skuId, offertoken, orderTokenForPlatform, oldSkuPurchaseToken, replaceProrationMode, thirdSource, extInfo);
                    }

                    @Override
                    public void onSuccess(List<SkuDetails> list) {
                        SkuDetails skuDetails = findSkuDetails(list, skuId);
                        if (skuDetails == null) {
                            querySkuDetailsAsync("subs", skuList, skuId, offertoken, orderTokenForPlatform, oldSkuPurchaseToken, replaceProrationMode, thirdSource, extInfo);
                        } else {
                            BillingResult.Builder builder = BillingResult.newBuilder();
                            BillingResult result = builder.setResponseCode(0)
                                    .setDebugMessage("success")
                                    .build();
                            // skuDetails is non-null here, so the success result is never read.
                            startPurchaseFlow(skuDetails, skuId, offertoken, orderTokenForPlatform, oldSkuPurchaseToken, replaceProrationMode, thirdSource, extInfo, result);
                        }
                    }
                };
                querySkuDetailsAsync("subs", skuList, querySkuListener);
            }
        }, purchasedListener);
    }

    /**
     * Second-attempt query. Its listener always calls startPurchaseFlow, so the caller sees either
     * a launched flow or a result routed through onPurchasesUpdated.
     */
    private void querySkuDetailsAsync(String skuType, List<String> skuList,
                                      final String skuId, final String offertoken, final String orderTokenForPlatform, final String oldSkuPurchaseToken,
                                      final int replaceProrationMode, String thirdSource, String extInfo) {
        querySkuDetailsAsync(skuType, skuList, new OnXiaomiBillingProductDetailsListener() {
            @Override
            public void onFailed(int errorCode, String msg) {
                BillingResult.Builder builder = BillingResult.newBuilder();
                // startPurchaseFlow appends " not find <sku>" to this message.
                BillingResult result = builder.setResponseCode(errorCode).setDebugMessage(msg)
                        .build();

                // This path also covers a failed connection setup, because the public overload
                // passes this listener to executeServiceRequest. A setup error code therefore
                // reaches purchasedListener.onFailed with " not find " appended.
                startPurchaseFlow(null, skuId, offertoken, orderTokenForPlatform, oldSkuPurchaseToken, replaceProrationMode,
                        thirdSource, extInfo, result);
            }

            @Override
            public void onSuccess(List<SkuDetails> list) {
                // skuDetails may be null when the list lacks the SKU. startPurchaseFlow then
                // checks the cache, and if that misses too, reports this result as a failure.
                SkuDetails skuDetails = findSkuDetails(list, skuId);
                BillingResult.Builder builder = BillingResult.newBuilder();
                // Worked case: the list lacks "gem_100" and the cache has no entry for it.
                // purchasedListener.onFailed then receives ERROR_CODE_UNKNOWN and "sku not find
                // gem_100".
                BillingResult result = builder.setResponseCode(ERROR_CODE_UNKNOWN)
                        .setDebugMessage("sku")
                        .build();

                startPurchaseFlow(skuDetails, skuId, offertoken, orderTokenForPlatform, oldSkuPurchaseToken, replaceProrationMode,
                        thirdSource, extInfo, result);
            }
        });
    }

    /**
     * Linear scan that returns the first element whose getSku() equals skuId. It returns null for
     * a null or empty list, or when nothing matches.
     */
    private SkuDetails findSkuDetails(List<SkuDetails> list, String skuId) {
        SkuDetails details = null;
        if (list != null && list.size() > 0) {
            Iterator<SkuDetails> iterator = list.iterator();
            while (iterator.hasNext()) {
                details = iterator.next();
                if (TextUtils.equals(skuId, details.getSku())) {
                    LogUtils.d(TAG, "Launching in-app purchase flow. find SKU? " + details);
                    break;
                }
                // Resetting after each mismatch stops the last element from being returned when
                // the loop ends without a match.
                details = null;
            }
        }
        return details;
    }

    /**
     * Uses the given details first and the cache second. Only when both miss does it turn
     * resultIfNoFindSku into a failure through onPurchasesUpdated, with null purchases.
     */
    private void startPurchaseFlow(SkuDetails skuDetails, String skuId,
                                   String offertoken, String orderTokenForPlatform, String oldSkuPurchaseToken,
                                   int replaceProrationMode, String thirdSource, String extInfo, BillingResult resultIfNoFindSku) {
        SkuDetails item = skuDetails;
        if (item == null) {
            item = getSkuDetailsFromCache(skuId);
        }

        if (item != null) {
            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
            // encryptPayload turns thirdSource and extInfo into the accountId and profileId
            // carried by the flow params.
            BillingObfuscatedV2Helper.Obfuscated v2 = BillingObfuscatedV2Helper.encryptPayload(thirdSource, extInfo);
            builder.setObfuscatedAccountId(v2.accountId)
                    .setObfuscatedProfileId(v2.profileId)
                    .setSkuDetails(item);
            // Launches on mActivity. The purchase outcome arrives later through
            // onPurchasesUpdated, via the listener set in init.
            mBillingClient.launchBillingFlow(mActivity, builder.build());
        } else {
            // If resultIfNoFindSku carries code 10, nothing is reported at all.
            onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(resultIfNoFindSku.getResponseCode()).setDebugMessage(resultIfNoFindSku.getDebugMessage() + " not find " + skuId)
                    .build(), null);
        }
    }

    /**
     * Same match-and-reset scan as findSkuDetails, run over skuDetailsListCache. It returns null
     * when the cache is empty.
     */
    private SkuDetails getSkuDetailsFromCache(String skuId) {
        SkuDetails details = null;
        Iterator<SkuDetails> iterator = skuDetailsListCache.iterator();
        while (iterator.hasNext()) {
            details = iterator.next();
            if (TextUtils.equals(skuId, details.getSku())) {
                break;
            }
            details = null;
        }
        return details;
    }

    /**
     * Merges by SKU. Worked case: cache [A1, B] plus incoming [A2, C] becomes [B, A2, C], because
     * replace removes A1 and appends A2, and then C is appended. A null list leaves the cache
     * unchanged.
     */
    private void cacheSkuDetailsList(List<SkuDetails> cacheSkuDetailsList) {
        if (cacheSkuDetailsList != null) {
            Iterator<SkuDetails> iterator = cacheSkuDetailsList.iterator();
            while (iterator.hasNext()) {
                SkuDetails item = iterator.next();
                if (contain(item)) {
                    replace(item);
                } else {
                    add(item);
                }
            }
        }
    }

    /**
     * True when any cached entry has the same getSku() value, with null SKUs matching each other
     * under TextUtils.equals.
     */
    private boolean contain(SkuDetails details) {
        boolean ret = false;

        Iterator<SkuDetails> iterator = skuDetailsListCache.iterator();
        while (iterator.hasNext()) {
            SkuDetails temp = iterator.next();
            if (TextUtils.equals(details.getSku(), temp.getSku())) {
                ret = true;
                break;
            }
        }

        return ret;
    }

    /**
     * The replaced entry moves to the end of the list.
     */
    private void replace(SkuDetails details) {
        Iterator<SkuDetails> iterator = skuDetailsListCache.iterator();
        while (iterator.hasNext()) {
            SkuDetails temp = iterator.next();
            if (TextUtils.equals(details.getSku(), temp.getSku())) {
                // The break right after changing the list keeps the iterator from being used
                // again; without it, ArrayList's next() would throw
                // ConcurrentModificationException.
                skuDetailsListCache.remove(temp);
                skuDetailsListCache.add(details);
                break;
            }
        }
    }

    private void add(SkuDetails details) {
        skuDetailsListCache.add(details);
    }

    public Context getContext() {
        return mActivity;
    }

    /**
     * Clean up the mBillingClient.
     */
    public void destroy() {
        LogUtils.d(TAG, "Destroying the manager.");

        // Only a ready client is ended and released. Otherwise the field keeps its client, and
        // mIsServiceConnected is left as it is.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    public interface ServiceConnectedListener {
        // Notifies that  mBillingClient is ready.
        void onServiceConnected(int resultCode);
    }

    /**
     *
     * @param skuType inapp(player purchased) / subs(renew purchase)
     * @param skuList list of prducts identify
     * @return true if the list is non-empty and the type is inapp or subs
     */
    public boolean isValidQuerySkuDetailsParams(String skuType, List<String> skuList) {
        // Worked cases: ("inapp", ["a"]) and ("subs", ["a"]) give true, while ("", ["a"]),
        // ("other", ["a"]), ("inapp", []) and a null list give false.
        boolean ret = false;
        if (skuList != null && skuList.size() > 0) {

            LogUtils.d(TAG, "itemType :" + skuType);
            if (TextUtils.isEmpty(skuType) || (!TextUtils.equals(skuType, "inapp") && !TextUtils.equals(skuType, "subs"))) {
                LogUtils.d(TAG, "TextUtils.isEmpty(itemType) || (!TextUtils.equals(itemType, SkuType.INAPP) && !TextUtils.equals(itemType, SkuType.SUBS))");
                ret = false;
            } else {

                ret = true;
            }
        } else {
            LogUtils.d(TAG, "skuList == null || skuList.size() <= 0");
            ret = false;
        }

        return ret;
    }

    /**
     * Query product details for the given product ids
     * @param skuType
     * @param skuList
     * @param billingResponseWrapperListener
     */
    public void querySkuDetailsAsync(String skuType, List<String> skuList, final OnXiaomiBillingProductDetailsListener billingResponseWrapperListener) {
        final Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                // Checked when the request runs, which may be inside the setup callback after a
                // reconnect.
                if (!mIsServiceConnected) {
                    billingResponseWrapperListener.onFailed(ERROR_CODE_DISCONNECTED, "querySkuDetailsAsync skuList is  not mIsServiceConnected");
                    return;
                }

                boolean isValidQuerySkuDetailsParams = isValidQuerySkuDetailsParams(skuType, skuList);
                if (isValidQuerySkuDetailsParams) {
                    Iterator<String> iterator = skuList.iterator();
                    while (iterator.hasNext()) {
                        LogUtils.d(TAG, "querySkuDetailsAsync sku:" + iterator.next());
                    }
                    SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
                    builder.setSkusList(skuList).setType(skuType);
                    try {
                        // Caching happens before onSuccess, so code that runs inside onSuccess and
                        // calls startPurchaseFlow can already find these details in
                        // skuDetailsListCache.
                        mBillingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                LogUtils.d(TAG, "querySkuDetailsAsync:" + billingResult.getDebugMessage());
                                if (billingResult.getResponseCode() == 0) {
                                    LogUtils.d(TAG, "queryItemsDetails get item list details Success, size:" + skuDetailsList.size());
                                    cacheSkuDetailsList(skuDetailsList);
                                    billingResponseWrapperListener.onSuccess(skuDetailsList);
                                } else {
                                    // handle any other error codes.
                                    LogUtils.e(TAG, "queryItemsDetails error. code:" + billingResult.getResponseCode());
                                    LogUtils.d(TAG, "queryItemsDetails error. message:" + billingResult.getDebugMessage());
                                    // The client's own code and message are passed through
                                    // unchanged.
                                    billingResponseWrapperListener.onFailed(billingResult.getResponseCode(), billingResult.getDebugMessage());
                                }
                            }
                        });
                    } catch (Exception e) {
                        LogUtils.e(TAG, "querySkuDetailsAsync!", e);
                        BillingResult.Builder builder1 = BillingResult.newBuilder();
                        BillingResult result = builder1.setResponseCode(6)
                                .setDebugMessage("querySkuDetailsAsync exception")
                                .build();
                        // The listener gets ERROR_CODE_UNKNOWN and the exception's localized
                        // message, which can be null.
                        billingResponseWrapperListener.onFailed(ERROR_CODE_UNKNOWN, e.getLocalizedMessage());
                    }
                } else {
                    LogUtils.d(TAG, "!isValidQuerySkuDetailsParams!");
                    BillingResult.Builder builder1 = BillingResult.newBuilder();
                    BillingResult result = builder1.setResponseCode(6)
                            .setDebugMessage("querySkuDetailsAsync skuList is null")
                            .build();
                    // Invalid parameters never reach the client and fail with ERROR_CODE_UNKNOWN.
                    billingResponseWrapperListener.onFailed(ERROR_CODE_UNKNOWN, "InValidQuerySkuDetailsParams");
                }
            }
        };

        // When the service is connected, the query starts on the calling thread before this method
        // returns. Otherwise a setup failure reaches the same listener's onFailed with the setup
        // code.
        executeServiceRequest(queryRequest, billingResponseWrapperListener);
    }

    /**
     * Acknowledge purchase achieved through subscription; always reports success.
     * @param purchaseToken which item purchase made
     * @param thirdSource no use
     * @param listener
     */
    public void acknowledgePurchaseAsync(String purchaseToken, String thirdSource, OnXiaomiBillingCommonListener listener) {
        // Does not contact the billing client or check the connection. listener.onSuccess runs on
        // the calling thread before the method returns, whatever the token.
        BillingResult.Builder builder = BillingResult.newBuilder();
        BillingResult result = builder.setResponseCode(0)
                .build();
        listener.onSuccess();
    }

    /**
     * Consume purchased product
     * @param purchaseToken which item purchase made
     * @param thirdSource no use
     * @param listener
     */
    public void consumeAsync(String purchaseToken, String thirdSource, OnXiaomiBillingConsumeListener listener) {
        // If we've already scheduled to consume this token - no action is needed
        if (mTokensToBeConsumed == null) {
            // The set is created on the first call, so the duplicate check only applies from the
            // second call on.
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(purchaseToken)) {
            LogUtils.i(TAG, "Token was already scheduled to be consumed - skipping...");
            // The duplicate call sends no second request to the client and reports an empty
            // message.
            listener.onFailed(ERROR_CODE_CONSUME_YET, "");
            return;
        }
        // The token is recorded before any connection attempt and removed only in
        // onConsumeResponse.
        mTokensToBeConsumed.add(purchaseToken);

        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String token) {
                LogUtils.d(TAG, "consumeAsync:" + billingResult.getDebugMessage());
                // Removal comes before the listener call, so the listener can schedule the same
                // token again from inside its callback.
                mTokensToBeConsumed.remove(token);
                if (billingResult.getResponseCode() == 0) {
                    LogUtils.d(TAG, "consume success");
                    listener.onSuccess(token);
                } else {
                    // handle any other error codes.
                    LogUtils.e(TAG, "consume error. code:" + billingResult.getResponseCode());
                    LogUtils.d(TAG, "consume error. message:" + billingResult.getDebugMessage());
                    listener.onFailed(billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }
        };

        final String itemToken = purchaseToken;
        final Runnable consumeRequest = new Runnable() {
            @Override
            public void run() {
                // Consume the purchase async
                try {
                    mBillingClient.consumeAsync(itemToken, onConsumeListener);
                } catch (Exception e) {
                    LogUtils.e(TAG, "consumeAsync!!", e);
                    BillingResult.Builder builder = BillingResult.newBuilder();
                    BillingResult result = builder.setResponseCode(ERROR_CODE_UNKNOWN)
                            .setDebugMessage("consumeAsync exception")
                            .build();
                    // Routing the exception through the same response listener removes the token
                    // and reports ERROR_CODE_UNKNOWN with "consumeAsync exception".
                    onConsumeListener.onConsumeResponse(result, itemToken);
                }
            }
        };

        executeServiceRequest(consumeRequest, listener);
    }

    /**
     * Query all historical purchases
     * @param listener
     */
    public void queryPurchases(final OnXiaomiBillingQueryPurchasesListener listener) {

        // Chains two async queries: "inapp" first, then "subs" started from inside the inapp
        // callback. Both callbacks share the final lists and the result array below.
        final Runnable executeRunnable = new Runnable() {
            @Override
            public void run() {
                // Start time for the elapsed-time logs in both callbacks.
                final long time = System.currentTimeMillis();
                // Query purchases for both INAPP and SUBSCRIPTIONS.
                final List<Purchase> cachedPurchases = new ArrayList<>();
                final List<Purchase> cacheSubPurchases = new ArrayList<>();
                // Slot 0 holds the inapp result and slot 1 the subs result. Each slot is assigned
                // in its callback before it is read.
                final BillingResult[] result = {BillingResult.newBuilder().build(), BillingResult.newBuilder().build()};

                final PurchasesResponseListener subscriptionSupportCallback = new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult subscriptionResult, List<Purchase> subscriptionPurchasesList) {
                        LogUtils.i(TAG, "Querying purchases and subscriptions elapsed time: "
                                + (System.currentTimeMillis() - time) + "ms");
                        LogUtils.i(TAG, "Querying subscriptions result code: "
                                + subscriptionResult.getResponseCode());

                        result[1] = subscriptionResult;
                        if (subscriptionPurchasesList != null && subscriptionPurchasesList.size() > 0) {
                            cacheSubPurchases.addAll(subscriptionPurchasesList);
                        }
                        // Any purchase found counts as success, even if one query failed. For
                        // example, inapp failing while subs returns two purchases gives onSuccess
                        // with an empty inapp list and both subscriptions.
                        if (cachedPurchases.size() > 0 || cacheSubPurchases.size() > 0
                        ) {
                            LogUtils.d(TAG, "queryPurchases success");
                            listener.onSuccess(cachedPurchases, cacheSubPurchases);
                        } else {
                            // With no purchases at all, success needs both codes to be 0.
                            // Otherwise the inapp code is reported first, then the subs code.
                            if (result[0].getResponseCode() == 0
                                    && result[1].getResponseCode() == 0) {
                                LogUtils.d(TAG, "queryPurchases success，" + " Purchases size is 0");
                                listener.onSuccess(cachedPurchases, cacheSubPurchases);
                            } else {
                                BillingResult result0 = null;
                                if (result[0].getResponseCode() != 0) {
                                    result0 = result[0];
                                } else if (result[1].getResponseCode() != 0) {
                                    result0 = result[1];
                                } else {
                                    LogUtils.e(TAG, "queryPurchases error. ERROR_CODE_UNKNOWN");
                                    BillingResult.Builder builder0 = BillingResult.newBuilder();
                                    result0 = builder0.setResponseCode(ERROR_CODE_UNKNOWN)
                                            .build();
                                }
                                LogUtils.e(TAG, "queryPurchases error. code:" + result0.getResponseCode());
                                LogUtils.d(TAG, "queryPurchases error. message:" + result0.getDebugMessage());
                                listener.onFailed(result0.getResponseCode(), result0.getDebugMessage());
                            }
                        }
                    }
                };

                final PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        LogUtils.i(TAG, "Querying purchases elapsed time: "
                                + (System.currentTimeMillis() - time) + "ms");

                        // Stored before the subs query starts, so the subs callback can read the
                        // inapp outcome.
                        result[0] = billingResult;
                        if (list != null && list.size() > 0) {
                            cachedPurchases.addAll(list);
                        }

                        //  If subscription supported, query subscription
                        try {
                            // areSubscriptionsSupported returns true, so the subs query follows.
                            // The else path would report the inapp result alone.
                            if (areSubscriptionsSupported()) {
                                mBillingClient.queryPurchasesAsync("subs", subscriptionSupportCallback);
                            }
                            else{
                                if (result[0].getResponseCode() == 0) {
                                    listener.onSuccess(cachedPurchases, cacheSubPurchases);
                                } else {
                                    BillingResult result0 = result[0];
                                    LogUtils.e(TAG, "queryPurchases error. code:" + billingResult.getResponseCode());
                                    LogUtils.d(TAG, "queryPurchases error. message:" + billingResult.getDebugMessage());
                                    listener.onFailed(result0.getResponseCode(), result0.getDebugMessage());
                                }
                            }
                        } catch (Exception e1) {
                            LogUtils.e(TAG, "queryPurchases(SUBS)!", e1);
                            // An exception while starting the subs query reports
                            // ERROR_CODE_UNKNOWN, and the inapp purchases already collected are
                            // not delivered.
                            listener.onFailed(ERROR_CODE_UNKNOWN, e1.getLocalizedMessage());
                        }
                    }
                };

                try {
                    mBillingClient.queryPurchasesAsync("inapp", purchasesResponseListener);
                } catch (Exception e) {
                    LogUtils.e(TAG, "queryPurchases(INAPP)!", e);
                    // A throw while starting the inapp query means neither callback runs, so this
                    // is the only report.
                    listener.onFailed(ERROR_CODE_UNKNOWN, e.getLocalizedMessage());
                }
            }
        };

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Unlike querySkuDetailsAsync, a false flag here is reported as
                    // ERROR_CODE_UNKNOWN rather than ERROR_CODE_DISCONNECTED.
                    if (mIsServiceConnected) {
                        // Querying purchases runs on a worker thread.
                        GPCExcutor.instance().execute(executeRunnable);
                    } else {
                        listener.onFailed(ERROR_CODE_UNKNOWN, "query but Service not Connected");
                    }
                } catch (Exception e) {
                    listener.onFailed(ERROR_CODE_UNKNOWN, e.getLocalizedMessage());
                }
            }
        };

        // queryPurchases returns before any result arrives, and listener callbacks come from the
        // executor task or the client callbacks.
        executeServiceRequest(runnable, listener);
    }

    /**
     * Starts up our billingClient.
     *
     * @param executeOnSuccess Runnable to execute once startup is successful.
     */
    public void startServiceConnection(final Runnable executeOnSuccess, final OnXiaomiBillingFailedListener failedListener) {
        // Each call registers a new state listener, which keeps its own executeOnSuccess and
        // failedListener for the life of that connection.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                LogUtils.d(TAG, "Setup finished. Response message: " + billingResult.getDebugMessage());
                LogUtils.d(TAG, "Setup finished. Response code: " + responseCode);

                if (responseCode == 0) {
                    // The flag is set before executeOnSuccess runs, so requests started from it
                    // pass their own connection checks.
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                } else {
                    // On a setup failure, executeOnSuccess is not run and only failedListener
                    // hears the setup code.
                    mIsServiceConnected = false;
                    if (failedListener != null) {
                        failedListener.onFailed(billingResult.getResponseCode(), billingResult.getDebugMessage());
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                LogUtils.d(TAG, "onBillingServiceDisconnected");
                // The failedListener notified here belongs to the request that opened this
                // connection. For example, init's listener can receive ERROR_CODE_DISCONNECTED
                // long after its onSuccess.
                mIsServiceConnected = false;
                if (disconnectedListener != null) {
                    disconnectedListener.onDisconnected();
                }
                if (failedListener != null) {
                    failedListener.onFailed(ERROR_CODE_DISCONNECTED, "");
                }
            }
        });
    }

    /**
     * When connected, it runs the request synchronously on the caller's thread. When not, each
     * call starts its own connection, so requests made while disconnected each trigger a separate
     * startConnection.
     */
    private void executeServiceRequest(Runnable runnable, OnXiaomiBillingFailedListener failedListener) {
        if (mIsServiceConnected) {
            LogUtils.d(TAG, "executeServiceRequest mIsServiceConnected!");
            runnable.run();
        } else {
            // If billing service was disconnected, reconnect and run the request on success.
            LogUtils.d(TAG, "executeServiceRequest !mIsServiceConnected");
            startServiceConnection(runnable, failedListener);
        }
    }

    /**
     * Returns a constant, which makes queryPurchases always follow the inapp query with a subs
     * query.
     */
    public boolean areSubscriptionsSupported() {
        return true;
    }
}

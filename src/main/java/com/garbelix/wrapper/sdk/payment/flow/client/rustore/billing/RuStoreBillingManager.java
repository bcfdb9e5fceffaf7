/*
 * Wraps the RuStore pay client for an Android activity: it checks whether payments are available,
 * runs purchases, fetches product details and owned purchases, and reports each outcome through
 * listener callbacks as an int code. In those codes, 0 means success and the 9599xx constants name
 * each failure. Each request method goes through executeServiceRequest, which runs the request at
 * once when mIsServiceConnected is true. Otherwise it reruns the availability check and then runs
 * the request whether that check passes or fails. The availability check is the only writer of
 * mIsServiceConnected, and it sets the flag before calling the setup listener, so a request that
 * reads the flag sees the fresh value. Purchase, product and purchase-list requests first ask the
 * pay client for the user's authorization status and go on only when it equals AUTHORIZED.
 */
package com.garbelix.wrapper.sdk.payment.flow.client.rustore.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.garbelix.wrapper.util.GPCExcutor;
import com.garbelix.wrapper.util.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.rustore.sdk.core.tasks.OnFailureListener;
import ru.rustore.sdk.core.tasks.OnSuccessListener;
import ru.rustore.sdk.core.util.RuStoreUtils;
import ru.rustore.sdk.pay.RuStorePayClient;
import ru.rustore.sdk.pay.model.DeveloperPayload;
import ru.rustore.sdk.pay.model.OrderId;
import ru.rustore.sdk.pay.model.PreferredPurchaseType;
import ru.rustore.sdk.pay.model.Product;
import ru.rustore.sdk.pay.model.ProductId;
import ru.rustore.sdk.pay.model.ProductPurchase;
import ru.rustore.sdk.pay.model.ProductPurchaseParams;
import ru.rustore.sdk.pay.model.ProductPurchaseResult;
import ru.rustore.sdk.pay.model.ProductPurchaseStatus;
import ru.rustore.sdk.pay.model.Purchase;
import ru.rustore.sdk.pay.model.PurchaseAvailabilityResult;
import ru.rustore.sdk.pay.model.PurchaseId;
import ru.rustore.sdk.pay.model.Quantity;
import ru.rustore.sdk.pay.model.RuStorePaymentException;
import ru.rustore.sdk.pay.model.SubscriptionPurchase;
import ru.rustore.sdk.pay.model.SubscriptionPurchaseStatus;
import ru.rustore.sdk.pay.model.UserAuthorizationStatus;

/**
 * Holds one activity and one BillingUpdatesListener for its whole life; the availability check
 * starts in the constructor, so setup callbacks can reach the listener right after construction.
 */
public class RuStoreBillingManager {
    private static final String TAG = "RuStoreBillingManager";
    /**
     * Returned by getContext and passed to RuStoreUtils to open the authorization screen when a
     * purchase is attempted by a user who is not authorized.
     */
    private final Activity mActivity;

    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;

    private final BillingUpdatesListener mBillingUpdatesListener;
    /**
     * Created lazily by the two-argument consumeAsync and holds tokens whose consume request has
     * been scheduled but has not run yet; it stays null until the first such call.
     */
    private Set<String> mTokensToBeConsumed;
    /**
     * Starts false and is set only by the availability callbacks in initRuStoreBilling;
     * executeServiceRequest and the query runnables read it to decide whether to run or report
     * BILLING_MANAGER_NOT_INITIALIZED.
     */
    private boolean mIsServiceConnected;
    private String sdkTheme = "LIGHT";


    /**
     * Reported with the debug message "!mIsServiceConnected" by querySkuDetailsAsync,
     * queryPurchases and getPurchaseInfoById when the availability check has not succeeded.
     */
    public static final int BILLING_MANAGER_NOT_INITIALIZED = 959999;

    /**
     * The failure codes run from 959984 to 959998 and are all distinct, so a caller can tell them
     * apart from success (0) and from 959999. The GET_USER_AUTHORIZATION codes come from
     * queryPurchases, the PURCHASE codes from startPurchaseFlow, the QUERY_PURCHASES codes from
     * queryPurchases and getPurchaseInfoById, and the QUERY_PRODUCTS codes from
     * querySkuDetailsAsync.
     */
    public static final int GET_USER_AUTHORIZATION_FAIL_FOR_INNER_EXEC_EXCEPTION = 959984;
    public static final int GET_USER_AUTHORIZATION_FAIL_FOR_INVOKE_EXCEPTION = 959985;
    public static final int GET_USER_AUTHORIZATION_FAIL_FOR_PLATFORM_API_UNAUTHORIZED = 959986;
    public static final int GET_USER_AUTHORIZATION_FAIL_FOR_PLATFORM_API = 959987;
    public static final int PURCHASE_FAIL_FOR_EXCEPTION = 959988;
    public static final int PURCHASE_FAIL_FOR_CANCEL = 959989;
    public static final int PURCHASE_FAIL_FOR_UNAUTH = 959990;
    public static final int PURCHASE_FAIL_FOR_PLATFORM_API = 959991;
    public static final int CONFIRM_PURCHASE_FAIL_FOR_PLATFORM_API = 959992;
    public static final int CONFIRM_PURCHASE_FAIL_FOR_INVOKE_EXCEPTION = 959993;
    public static final int QUERY_PURCHASES_FAIL_FOR_PLATFORM_API = 959994;
    public static final int QUERY_PURCHASES_FAIL_FOR_INVOKE_EXCEPTION = 959995;
    public static final int QUERY_PURCHASES_FAIL_FOR_EXCUTE_QUERY_TASK_EXCEPTION = 959996;
    public static final int QUERY_PRODUCTS_FAIL_FOR_INVOKE_EXCEPTION = 959997;
    public static final int QUERY_PRODUCTS_FAIL_FOR_PLATFORM_API = 959998;

    final boolean debugLogs = true;

    public RuStoreBillingManager(Activity activity, String theme,
                                 BillingUpdatesListener updatesListener) {
        LogUtils.d(TAG, "Creating Billing client.");
        this.mActivity = activity;
        this.mBillingUpdatesListener = updatesListener;
        // Runs the availability check with the manager's own listener, so
        // onBillingClientSetupFinished or onBillingClientSetupFail reaches the caller's listener
        // once the SDK task completes.
        initRuStoreBilling();
    }

    /**
     * Reruns the availability check and reports the result to the listener given at construction;
     * each call starts a new SDK task and rewrites mIsServiceConnected.
     */
    public void initRuStoreBilling() {
        initRuStoreBilling(mBillingUpdatesListener);
    }

    /**
     * Every path ends in exactly one listener call: Available and any unrecognised result give
     * setup-finished, while Unavailable, a task failure or a thrown exception give setup-fail.
     */
    private void initRuStoreBilling(BillingUpdatesListener listener) {
        try {
            LogUtils.d(TAG, "Starting setup.");
            // Запрос проверки доступности оплаты
            RuStorePayClient.Companion.getInstance().getPurchaseInteractor().getPurchaseAvailability().
                    addOnSuccessListener(new OnSuccessListener<PurchaseAvailabilityResult>() {
                @Override
                public void onSuccess(PurchaseAvailabilityResult purchaseAvailabilityResult) {
                    // Only the Unavailable result and failures clear the flag; any result that is
                    // neither Available nor Unavailable falls to the last branch.
                    if (purchaseAvailabilityResult instanceof PurchaseAvailabilityResult.Available) {
                        // Оплата доступна
                        LogUtils.d(TAG, "featureAvailabilityResult instanceof FeatureAvailabilityResult.Available");
                        // The flag is set before the listener runs because the listener built in
                        // startServiceConnection runs the pending request at once, and that
                        // request reads this flag.
                        mIsServiceConnected = true;
                        listener.onBillingClientSetupFinished();
                    } else if (purchaseAvailabilityResult instanceof PurchaseAvailabilityResult.Unavailable) {
                        // Оплата недоступна
                        LogUtils.d(TAG, "featureAvailabilityResult !instanceof FeatureAvailabilityResult.Available");
                        mIsServiceConnected = false;
                        listener.onBillingClientSetupFail();
                    } else {
                        // Неизвестное состояние доступности оплаты считается доступным
                        LogUtils.d(TAG, "featureAvailabilityResult instanceof FeatureAvailabilityResult.Unknown");
                        mIsServiceConnected = true;
                        listener.onBillingClientSetupFinished();
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Throwable throwable) {
                    // A failed availability task is treated the same as an Unavailable result: the
                    // flag is cleared and the setup-fail callback runs.
                    LogUtils.e(TAG, "initRuStoreBilling onFailure", throwable);
                    mIsServiceConnected = false;
                    listener.onBillingClientSetupFail();
                }
            });
        }catch(Exception e){
            // Catches exceptions thrown while getting the client instance or starting the task, so
            // construction does not throw and the listener still gets a setup-fail callback.
            LogUtils.e(TAG, "initRuStoreBilling Exception!", e);
            mIsServiceConnected = false;
            listener.onBillingClientSetupFail();
        }
    }

    /**
     * Failure paths in startPurchaseFlow call this with an error code and a null result; the
     * success path calls the listener directly with code 0 and the SDK result.
     */
    public void onPurchasesUpdated(int resultCode, ProductPurchaseResult lastPurchaseResult) {
        LogUtils.d(TAG, "onPurchasesUpdated:" + lastPurchaseResult);
        mBillingUpdatesListener.onPurchasesUpdated(resultCode, lastPurchaseResult);
    }

    /**
     * Unlike the query methods, the purchase runnable does not check mIsServiceConnected, so after
     * a failed reconnect the purchase is still attempted and fails or succeeds on the SDK's own
     * terms.
     */
    public void initiatePurchaseFlow(final String skuId, final String gameId,
                                     final String developPayload, final String orderNumber) {
        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                List<String> skuIdArray = new ArrayList<String>();
                skuIdArray.add(skuId);
                // The parameter order here differs from initiatePurchaseFlow's: developPayload
                // comes second and gameId third, so a swap when editing either signature would
                // send the game id as the developer payload.
                startPurchaseFlow(skuId, developPayload, gameId, orderNumber);
            }
        };
        executeServiceRequest(purchaseFlowRequest);
    }

    /**
     * Checks the user's authorization first and starts the purchase only when it is AUTHORIZED.
     * Each outcome reaches mBillingUpdatesListener.onPurchasesUpdated exactly once: 0 with the SDK
     * result on success, or a PURCHASE_FAIL code with a null result.
     */
    private void startPurchaseFlow(final String skuId,
                                   final String developPayload, final String gameId, final String orderId) {
        final String orderNumber = orderId;
        LogUtils.d(TAG, "orderNumber:" + orderNumber);
        try {
            final RuStorePayClient ruStorePayClient = RuStorePayClient.Companion.getInstance();
            ruStorePayClient.getUserInteractor().getUserAuthorizationStatus()
                    .addOnSuccessListener(new OnSuccessListener<UserAuthorizationStatus>() {
                        @Override
                        public void onSuccess(UserAuthorizationStatus userAuthorizationStatus) {
                            try {

                                // A null status and any status other than AUTHORIZED both go to
                                // the unauthorized branch below.
                                if(userAuthorizationStatus != null &&
                                        userAuthorizationStatus.equals(UserAuthorizationStatus.AUTHORIZED)
                                ) {
                                    // Always requests a quantity of 1 with the given order number
                                    // as the order id and the given developer payload; the last
                                    // two parameters are null.
                                    ProductPurchaseParams productPurchaseParams = new ProductPurchaseParams(
                                            new ProductId(skuId),
                                            new Quantity(1),
                                            new OrderId(orderNumber),
                                            new DeveloperPayload(developPayload),
                                            null,
                                            null
                                    );
                                    // The purchase is requested as PreferredPurchaseType.ONE_STEP.
                                    // The result arrives only through the listeners attached here,
                                    // and this method returns before the task completes.
                                    ruStorePayClient.getPurchaseInteractor().purchase(productPurchaseParams, PreferredPurchaseType.ONE_STEP)
                                            .addOnSuccessListener(new OnSuccessListener<ProductPurchaseResult>() {
                                                @Override
                                                public void onSuccess(ProductPurchaseResult productPurchaseResult) {
                                                    LogUtils.d(TAG, "purchase onSuccess.");
                                                    mBillingUpdatesListener.onPurchasesUpdated(0, productPurchaseResult);
                                                }
                                            }).addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(Throwable throwable) {
                                                    LogUtils.e(TAG, "purchase onFailure:" + throwable);
                                                    // Maps the failure type to a code.
                                                    // ProductPurchaseCancelled gives
                                                    // PURCHASE_FAIL_FOR_CANCEL, while
                                                    // ProductPurchaseException and any other throwable
                                                    // both give PURCHASE_FAIL_FOR_PLATFORM_API, so only
                                                    // a cancellation is reported distinctly.
                                                    if(throwable instanceof RuStorePaymentException.ProductPurchaseException){
                                                        onPurchasesUpdated(PURCHASE_FAIL_FOR_PLATFORM_API, null);
                                                    } else {
                                                        if(throwable instanceof RuStorePaymentException.ProductPurchaseCancelled){
                                                            onPurchasesUpdated(PURCHASE_FAIL_FOR_CANCEL, null);
                                                        } else {
                                                            onPurchasesUpdated(PURCHASE_FAIL_FOR_PLATFORM_API, null);
                                                        }
                                                    }
                                                }
                                            });
                                } else {
                                    // The failure is reported before the authorization screen is
                                    // opened, so the listener learns the purchase ended even if
                                    // opening the screen throws; such an exception is caught below
                                    // and reported again as PURCHASE_FAIL_FOR_EXCEPTION.
                                    onPurchasesUpdated(PURCHASE_FAIL_FOR_UNAUTH, null);
                                    RuStoreUtils.INSTANCE.openRuStoreAuthorization(mActivity);
                                }
                            }catch(Exception e){
                                // Catches exceptions thrown inside the authorization callback,
                                // such as while building the purchase parameters or starting the
                                // purchase task.
                                LogUtils.e(TAG, "startPurchaseFlow Exception!", e);
                                onPurchasesUpdated(PURCHASE_FAIL_FOR_EXCEPTION, null);
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Throwable throwable) {
                            LogUtils.e(TAG, "getUserAuthorizationStatus onFailure", throwable);
                            // A failed authorization-status request is reported as a platform
                            // failure, not as PURCHASE_FAIL_FOR_UNAUTH, since the status itself is
                            // unknown.
                            onPurchasesUpdated(PURCHASE_FAIL_FOR_PLATFORM_API, null);
                        }
                    });
        }catch(Exception e){
            // Catches exceptions thrown synchronously while getting the client or starting the
            // authorization-status task.
            LogUtils.e(TAG, "startPurchaseFlow Exception!", e);
            onPurchasesUpdated(PURCHASE_FAIL_FOR_EXCEPTION, null);
        }

    }

    public Context getContext() {
        return mActivity;
    }

    public void destroy() {
        LogUtils.d(TAG, "Destroying the manager.");
    }

    /**
     * Hands the intent to the pay client's intent interactor; any exception is only logged, and no
     * listener is told.
     */
    public void onNewIntent(Intent intent) {
        LogUtils.d(TAG, "onNewIntent：" + intent);
        try {
            RuStorePayClient.Companion.getInstance().getIntentInteractor().proceedIntent(intent);
        }catch(Exception e){
            LogUtils.e(TAG, "onNewIntent Exception!", e);
        }
    }

    /**
     * Each completed request calls listener.onQueryProductsFinished once, with code 0 and the
     * SDK's product list, or with an error code and a null list.
     */
    public void querySkuDetailsAsync(final List<String> skuList,
                                     final QueryProductsListener listener){

        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                // This check is needed because executeServiceRequest runs the runnable even when
                // the reconnect attempt failed; in that case the runnable reports
                // BILLING_MANAGER_NOT_INITIALIZED and stops.
                if(!mIsServiceConnected){
                    listener.onQueryProductsFinished(BILLING_MANAGER_NOT_INITIALIZED,
                            "!mIsServiceConnected", null);
                    return;
                }
                // Builds one ProductId per SKU in the order given; duplicates in skuList are
                // passed on as they are.
                List<ProductId> productsId = new ArrayList<ProductId>();
                for (String sku : skuList) {
                    LogUtils.d(TAG, "querySkuDetailsAsync sku:" + sku);
                    productsId.add(new ProductId(sku));
                }

                try {
                    final RuStorePayClient ruStorePayClient = RuStorePayClient.Companion.getInstance();
                    ruStorePayClient.getUserInteractor().getUserAuthorizationStatus()
                            .addOnSuccessListener(new OnSuccessListener<UserAuthorizationStatus>() {
                                @Override
                                public void onSuccess(UserAuthorizationStatus userAuthorizationStatus) {
                                    try {
                                        if(userAuthorizationStatus != null &&
                                                userAuthorizationStatus.equals(UserAuthorizationStatus.AUTHORIZED)
                                        ) {
                                            // productsId is built before the authorization check,
                                            // so the same list is used whenever the status
                                            // callback arrives.
                                            ruStorePayClient.getProductInteractor().getProducts(productsId)
                                                    .addOnSuccessListener(new OnSuccessListener<List<Product>>() {
                                                        @Override
                                                        public void onSuccess(List<Product> products) {
                                                            LogUtils.d(TAG, "querySkuDetailsAsync onSuccess");
                                                            listener.onQueryProductsFinished(0,
                                                                    "",
                                                                    products);
                                                        }
                                                    }).addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(Throwable throwable) {
                                                    LogUtils.e(TAG, "querySkuDetailsAsync onFailure", throwable);
                                                    listener.onQueryProductsFinished(QUERY_PRODUCTS_FAIL_FOR_PLATFORM_API,
                                                            throwable.getMessage(), null);
                                                }
                                            });
                                        } else {
                                            // An unauthorized user and a failed status request
                                            // both give QUERY_PRODUCTS_FAIL_FOR_PLATFORM_API with
                                            // an empty message, so a caller cannot tell them apart
                                            // by code.
                                            listener.onQueryProductsFinished(QUERY_PRODUCTS_FAIL_FOR_PLATFORM_API,
                                                    "", null);
                                        }
                                    }catch(Exception e){
                                        LogUtils.e(TAG, "querySkuDetailsAsync!", e);
                                        // INVOKE_EXCEPTION marks exceptions thrown while starting
                                        // the product task, with the exception message as the
                                        // debug text.
                                        listener.onQueryProductsFinished(QUERY_PRODUCTS_FAIL_FOR_INVOKE_EXCEPTION,
                                                e.getMessage(), null);
                                    }
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Throwable throwable) {
                                    LogUtils.e(TAG, "getUserAuthorizationStatus onFailure", throwable);
                                    listener.onQueryProductsFinished(QUERY_PRODUCTS_FAIL_FOR_PLATFORM_API,
                                            "", null);
                                }
                            });
                }catch(Exception e){
                    LogUtils.e(TAG, "querySkuDetailsAsync!", e);
                    listener.onQueryProductsFinished(QUERY_PRODUCTS_FAIL_FOR_INVOKE_EXCEPTION,
                            e.getMessage(), null);
                }
            }
        };

        executeServiceRequest(queryRequest);
    }
    /**
     * Reports the purchase token as consumed to the given listener.
     * @see #consumeAsync
     */
    public void consumeAsync(final String purchaseToken,
                             final String developPayload,
                             final ConsumePurchaseListener listener) {
        LogUtils.d(TAG, "consumeAsync other:" + purchaseToken);

        Runnable purchasesFlowRequest = new Runnable() {
            @Override
            public void run() {
                listener.onConsumePurchaseFinished(0,
                        purchaseToken);
            }
        };
        executeServiceRequest(purchasesFlowRequest);
    }

    /**
     * Uses mTokensToBeConsumed to skip a token whose request is still waiting. If the service is
     * connected, the runnable runs inline, so the token is added and removed within this call. If
     * it is not connected, the token stays in the set until the availability callback runs the
     * request.
     */
    public void consumeAsync(String purchaseToken,
                             String developPayload) {
        // If we've already scheduled to consume this token - no action is needed
        if (mTokensToBeConsumed == null) {
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(purchaseToken)) {
            LogUtils.d(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }
        // Marked before the request is scheduled, so a second call for the same token made while
        // the reconnect is pending logs and returns without scheduling twice.
        mTokensToBeConsumed.add(purchaseToken);

        LogUtils.d(TAG, "consumeAsync:" + purchaseToken);

        Runnable purchasesFlowRequest = new Runnable() {
            @Override
            public void run() {
                // Removed before the listener runs, so a listener that calls consumeAsync again
                // for the same token is not treated as a duplicate.
                mTokensToBeConsumed.remove(purchaseToken);

                // Always reports result 0; the token comes first here, while
                // ConsumePurchaseListener takes the code first.
                mBillingUpdatesListener.onConsumeFinished(purchaseToken,
                        0);
            }
        };
        executeServiceRequest(purchasesFlowRequest);
    }

    /**
     * Keeps product purchases whose status is PAID and subscription purchases whose status is
     * ACTIVE, preserving input order; any other status or Purchase subtype is dropped. For
     * example, [paid product, product in another status, active subscription] becomes [paid
     * product, active subscription].
     */
    private List<Purchase> getPaidPurchase(List<Purchase> purchases){
        List<Purchase> results = new ArrayList<Purchase>();
        for(Purchase purchase: purchases){
            if(purchase instanceof ProductPurchase)
            {
                ProductPurchase productPurchase = (ProductPurchase)purchase;
                LogUtils.d(TAG, "Status:" + String.valueOf(productPurchase.getStatus()));
                if( productPurchase.getStatus() == ProductPurchaseStatus.PAID)
                    results.add(purchase);
            } else if (purchase instanceof SubscriptionPurchase){
                SubscriptionPurchase subscriptionPurchase = (SubscriptionPurchase)purchase;
                if(subscriptionPurchase.getStatus() == SubscriptionPurchaseStatus.ACTIVE)
                    results.add(purchase);
            }
        }
        return results;
    }

    /**
     * Runs in two steps. The outer runnable, run by executeServiceRequest, checks
     * mIsServiceConnected and hands the inner runnable to GPCExcutor; the inner one checks
     * authorization and fetches purchases. Each path calls onQueryPurchasesFinished once, with a
     * null list on failure.
     */
    public void queryPurchases(final QueryPurchasesListener listener) {

        final Runnable executeRunnable = new Runnable() {
            @Override
            public void run() {

                try {
                    {
                        LogUtils.d(TAG, "getUserInfo");

                        final RuStorePayClient ruStorePayClient = RuStorePayClient.Companion.getInstance();
                        ruStorePayClient.getUserInteractor().getUserAuthorizationStatus()
                                .addOnSuccessListener(new OnSuccessListener<UserAuthorizationStatus>() {
                                    @Override
                                    public void onSuccess(UserAuthorizationStatus userAuthorizationStatus) {
                                        try {
                                            if(userAuthorizationStatus != null &&
                                                    userAuthorizationStatus.equals(UserAuthorizationStatus.AUTHORIZED)) {
                                                LogUtils.d(TAG, "paymentResult AUTHORIZED");

                                                // Both arguments are passed as null, and the
                                                // returned list is filtered by getPaidPurchase
                                                // before the listener sees it.
                                                ruStorePayClient.getPurchaseInteractor().getPurchases(null, null)
                                                        .addOnSuccessListener(new OnSuccessListener<List<Purchase>>() {
                                                            @Override
                                                            public void onSuccess(List<Purchase> purchases) {
                                                                // Success gives code 0 and an empty message; the
                                                                // list holds only PAID products and ACTIVE
                                                                // subscriptions, so it can be empty even when the
                                                                // user has purchases.
                                                                listener.onQueryPurchasesFinished(0,
                                                                        "",
                                                                        getPaidPurchase(purchases));
                                                            }
                                                        }).addOnFailureListener(new OnFailureListener() {
                                                            @Override
                                                            public void onFailure(Throwable throwable) {
                                                                listener.onQueryPurchasesFinished(QUERY_PURCHASES_FAIL_FOR_PLATFORM_API,
                                                                        throwable.getMessage(), null);
                                                            }
                                                        });
                                            } else {
                                                // Unauthorized users get a distinct code and the
                                                // message "unAuthorized", unlike
                                                // querySkuDetailsAsync, which reports them as a
                                                // platform failure.
                                                LogUtils.d(TAG, "paymentResult unAuthorized");
                                                // error_unauth:无法获取玩家数据
                                                listener.onQueryPurchasesFinished(GET_USER_AUTHORIZATION_FAIL_FOR_PLATFORM_API_UNAUTHORIZED,
                                                        "unAuthorized", null);
                                            }
                                        }catch(Exception e){
                                            LogUtils.e(TAG, "queryPurchases(INAPP)!", e);
                                            // error_inner_exception:内部异常
                                            listener.onQueryPurchasesFinished(GET_USER_AUTHORIZATION_FAIL_FOR_INNER_EXEC_EXCEPTION,
                                                    e.getMessage(), null);
                                        }
                                    }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Throwable throwable) {
                                LogUtils.e(TAG, "getUserInfo onFailure", throwable);
                                // error_platform_api:平台接口错误
                                listener.onQueryPurchasesFinished(GET_USER_AUTHORIZATION_FAIL_FOR_PLATFORM_API,
                                        throwable.getMessage(), null);
                            }
                        });
                    }

                }catch(Exception e){
                    LogUtils.e(TAG, "queryPurchases(INAPP)!", e);
                    // error_invoke_exception:接口调用时出现异常
                    listener.onQueryPurchasesFinished(GET_USER_AUTHORIZATION_FAIL_FOR_INVOKE_EXCEPTION,
                            e.getMessage(), null);
                }

            }
        };

        Runnable purchasesHistoryRequest = new Runnable() {
            @Override
            public void run() {

                try {
                    if(mIsServiceConnected){
                        // Submitting to GPCExcutor means the authorization check starts from that
                        // executor rather than from the thread that called queryPurchases.
                        GPCExcutor.instance().execute(executeRunnable);
                    } else {
                        listener.onQueryPurchasesFinished(BILLING_MANAGER_NOT_INITIALIZED,
                                "!mIsServiceConnected", null);
                    }
                }catch(Exception e){
                    // Only exceptions from the flag check or from the submit land here; exceptions
                    // inside executeRunnable are caught by its own handlers.
                    listener.onQueryPurchasesFinished(QUERY_PURCHASES_FAIL_FOR_EXCUTE_QUERY_TASK_EXCEPTION,
                            e.getMessage(), null);
                }
            }
        };

        executeServiceRequest(purchasesHistoryRequest);
    }

    /**
     * Looks up one purchase by its id without an authorization check or status filtering, and
     * reports it as a one-element list with code 0, or a null list with a QUERY_PURCHASES failure
     * code.
     */
    public void getPurchaseInfoById(final String paymentId, final QueryPurchasesListener listener) {

        final Runnable executeRunnable = new Runnable() {
            @Override
            public void run() {

                try {
                    {
                        RuStorePayClient.Companion.getInstance().getPurchaseInteractor().getPurchase(new PurchaseId(paymentId))
                                .addOnSuccessListener(new OnSuccessListener<Purchase>() {
                                    @Override
                                    public void onSuccess(Purchase purchases) {
                                        LogUtils.d(TAG, "getPurchaseInfoById onSuccess");
                                        // Wraps the single result so callers can share
                                        // QueryPurchasesListener with queryPurchases; whatever the
                                        // SDK returns is added as it is.
                                        List<Purchase> results = new ArrayList<>();
                                        results.add(purchases);
                                        listener.onQueryPurchasesFinished(0,
                                                "",
                                                results);
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Throwable throwable) {
                                LogUtils.e(TAG, "getPurchaseInfoById onFailure", throwable);
                                listener.onQueryPurchasesFinished(QUERY_PURCHASES_FAIL_FOR_PLATFORM_API,
                                        throwable.getMessage(), null);
                            }
                        });
                    }

                }catch(Exception e){
                    LogUtils.e(TAG, "queryPurchases(INAPP)!", e);
                    listener.onQueryPurchasesFinished(QUERY_PURCHASES_FAIL_FOR_INVOKE_EXCEPTION,
                            e.getMessage(), null);
                }

            }
        };

        Runnable purchasesHistoryRequest = new Runnable() {
            @Override
            public void run() {

                try {
                    if(mIsServiceConnected){
                        // As in queryPurchases, the lookup starts on GPCExcutor only after the
                        // connection flag passes.
                        GPCExcutor.instance().execute(executeRunnable);
                    } else {
                        listener.onQueryPurchasesFinished(BILLING_MANAGER_NOT_INITIALIZED,
                                "!mIsServiceConnected", null);
                    }
                }catch(Exception e){
                    listener.onQueryPurchasesFinished(QUERY_PURCHASES_FAIL_FOR_EXCUTE_QUERY_TASK_EXCEPTION,
                            e.getMessage(), null);
                }
            }
        };

        executeServiceRequest(purchasesHistoryRequest);
    }

    /**
     * Checks RuStore payment availability and runs the matching callback
     * @param executeOnSuccess
     * @param executeOnError
     */
    public void startServiceConnection(final Runnable executeOnSuccess, final Runnable executeOnError) {
        // A listener made for this one check, separate from mBillingUpdatesListener: it runs one
        // of the two runnables when setup ends and ignores purchase and consume callbacks. Either
        // runnable may be null, in which case that outcome does nothing.
        BillingUpdatesListener updatesListener = new BillingUpdatesListener() {
            @Override
            public void onBillingClientSetupFinished() {
                // retry setup payment service
                if (executeOnSuccess != null) {
                    executeOnSuccess.run();
                }
            }

            @Override
            public void onBillingClientSetupFail() {
                if (executeOnError != null) {
                    executeOnError.run();
                }
            }

            @Override
            public void onConsumeFinished(String token, int result) {
            }


            @Override
            public void onPurchasesUpdated(int resultCode, ProductPurchaseResult lastPurchaseResult) {
            }

        };
        // Starts a new availability check each call, rewriting mIsServiceConnected before the
        // chosen runnable runs.
        initRuStoreBilling(updatesListener);
    }

    /**
     * When connected, the request runs inline on the calling thread. Otherwise it is passed as
     * both the success and the error action, so it runs once after the check whatever the outcome,
     * and the request itself must handle the disconnected case.
     */
    private void executeServiceRequest(final Runnable runnable) {
        if (mIsServiceConnected) {
            LogUtils.d(TAG, "executeServiceRequest mIsServiceConnected!");
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            LogUtils.d(TAG, "executeServiceRequest !mIsServiceConnected");
            // Each call while disconnected starts its own availability check, so several requests
            // made in a row start several checks.
            startServiceConnection(runnable, runnable);
        }
    }

    /**
     * On failure the list is null and the message is empty or taken from the throwable; on success
     * the code is 0 and the message is empty.
     */
    public interface QueryPurchasesListener {
        /**
         * Called to notify that query purchases request was finished
         *
         * @param responseCode Response code of the query result
         * @param debugMessage Message useful for debugging
         * @param purchases    List of purchases which was got from this query
         */
        void onQueryPurchasesFinished(int responseCode, String debugMessage, List<Purchase> purchases);
    }

    /**
     * consumeAsync with a listener always reports code 0 with the token it was given.
     */
    public interface ConsumePurchaseListener {
        /**
         * Called to notify that an consume purchase request was finished
         *
         * @param responseCode Response code of the consume request
         * @param purchaseToken Token of the purchase (consume) which has been consumed
         */
        void onConsumePurchaseFinished(int responseCode, String purchaseToken);
    }

    /**
     * products is the SDK's list on success and null on any failure, with the code saying which
     * failure.
     */
    public interface QueryProductsListener {

        /**
         * Called to notify that query products request was finished
         *
         * @param responseCode Response code of the query result
         * @param debugMessage Message useful for debugging
         * @param products      List of products which was got from this query
         */
        void onQueryProductsFinished(int responseCode, String debugMessage, List<Product> products);
    }

    /**
     * Callback that notifies when a new purchase is represented
     */
    public interface BillingUpdatesListener {

        /**
         * Called by the two-argument consumeAsync with result 0 once the scheduled request runs.
         */
        void onConsumeFinished(String token, int result);

        /**
         * Gets 0 and the SDK result after a successful purchase, or a PURCHASE_FAIL code and a
         * null result otherwise.
         */
        void onPurchasesUpdated(int resultCode, ProductPurchaseResult lastPurchaseResult);

        /**
         * Called after mIsServiceConnected is set to true, for an Available result or any result
         * that is neither Available nor Unavailable.
         */
        void onBillingClientSetupFinished();

        /**
         * Called after mIsServiceConnected is set to false, for an Unavailable result, a failed
         * availability task or an exception while starting the check.
         */
        void onBillingClientSetupFail();
    }
}

/*
 * Wraps the Huawei IAP client behind the wrapper's payment-client interface, turning its
 * asynchronous tasks into the wrapper's listener callbacks. init asks Huawei whether IAP is ready
 * in the current environment and tracks progress in initState; it can launch a login or agreement
 * screen first when sInitToLogin is set. The query methods run a consumable query (price type 0)
 * and then a subscription query (price type 2), follow continuation tokens page by page and merge
 * both results into one callback. purchaseFlow creates a purchase intent, opens the returned
 * cashier screen and records a PurchasedInfo per sku. Screens launched here report back only when
 * the host activity passes its results to onActivityResult, which finishes either a purchase or a
 * pending init. Huawei exceptions are turned into GPCWrapperException codes by
 * exceptionHandleToWrapperException, which can also launch a resolution screen.
 */
package com.garbelix.payment.wrapper.sdk.payment.flow.client.huawei;

import com.garbelix.payment.wrapper.sdk.payment.flow.client.PurchaseFlowType;
import com.syvitia.wrapper.sdk.payment.flow.client.IIGGPaymentClient;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.text.TextUtils;

import com.garbelix.payment.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.payment.wrapper.sdk.payment.bean.GPCPaymentClientSkuDetails;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientAcknowledgePurchaseListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientConsumePurchaseListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientInitializeListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientPurchasedListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientQueryPurchasesListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientQuerySkuDetailsResponseListener;
import com.garbelix.wrapper.sdk.error.GPCWrapperException;
import com.garbelix.wrapper.util.LogUtils;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.util.IapClientHelper;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * One instance serves one Activity: that Activity hosts every resolution and cashier screen
 * launched here, so its onActivityResult results must be passed to this instance's
 * onActivityResult.
 */
public class HuaweiPaymentClient implements IIGGPaymentClient {

    /**
     * 统一REQ_CODE定义
     */
    public static int REQ_CODE_BUY = 19005;
    public static final int HUAWEI_PAY_REQ_CODE_BUY = 19005;
    /**
     * The non-final REQ_CODE_* fields are the values passed to resolution launches and matched in
     * onActivityResult; each HUAWEI_PAY_* twin holds the same number, so reassigning a non-final
     * field makes the two differ.
     */
    public static int REQ_CODE_LOGIN = 19006;
    public static final int HUAWEI_PAY_REQ_CODE_LOGIN = 19006;
    public static int REQ_CODE_LOGIN_FOR_INIT = 19007;
    public static final int HUAWEI_PAY_REQ_CODE_LOGIN_FOR_INIT = 19007;
    public static int REQ_CODE_BUYWITHPRICE_CONTINUE = 19008;
    public static final int HUAWEI_PAY_REQ_CODE_BUYWITHPRICE_CONTINUE = 19008;
    public static int REQ_CODE_BUYWITHPRICE_CONTINUE_FOR_INIT = 19009;
    public static final int HUAWEI_PAY_REQ_CODE_BUYWITHPRICE_CONTINUE_FOR_INIT = 19009;

    /**
     * 处理购买流程（ActivityResult）的RequestCode
     */
    private static final int REQ_ACTIVITY_CODE_BUY = 257;

    private static final String TAG = "HuaweiPaymentClient";

    /**
     * ERROR_CODE_UNINITED is init's fallback code for an IapApiException whose status is not one
     * of the handled ones, or for an exception that is not an ApiException;
     * ERROR_CODE_UNINITED_FOR_QUERY_SKU answers querySkuDetails calls made before init has
     * succeeded.
     */
    protected static final int ERROR_CODE_INIT = 989998;
    protected static final int ERROR_CODE_UNINITED_FOR_QUERY_SKU = 989989;
    protected static final int ERROR_CODE_UNKNOWN = 989999;
    protected static final int ERROR_CODE_UNINITED = 989997;

    /**
     * 接收Error类型
     * 9899xx 为 HuaweiPaymentClient内定义的错误码，用于分类错误情况
     * 其余为华为iap返回的错误码
     */

    /**
     * 由于未登录导致，无法购买
     */
    protected static final int PAYMENT_ERROR_FOR_HUAWEI_ACCOUNT_IS_NOT_LOGGED = 989996;
    /**
     * 由于 Iap Service 不支持当前地区，无法购买
     */
    protected static final int PAYMENT_ERROR_FOR_HUAWEI_SERVICE_DOES_NOT_SUPPORT_CURRENT_LOCALE = 989995;
    /**
     * 由于用户未同意协议，无法购买
     */
    protected static final int PAYMENT_ERROR_FOR_HUAWEI_ORDER_NOT_ACCEPT_AGREEMENT = 989994;
    /**
     * 华为内部异常类型未知
     */
    protected static final int PAYMENT_ERROR_FOR_HUAWEI_EXCEPTION_TYPE_UNKNOW = 989993;
    /**
     * 华为支付流程报错
     */
    protected static final int PAYMENT_ERROR_FOR_HUAWEI_PURCHASE_FLOW_END_ERROR = 989991;
    /**
     * 在购买流程结束后返回的结果是null
     */
    protected static final int PAYMENT_ERROR_FOR_HUAWEI_PURCHASE_RESULT_NULL = 989992;
    /**
     * onActivityResult回调中data是null
     */
    protected static final int PAYMENT_ERROR_FOR_HUAWEI_PURCHASE_RESULT_DATA_NULL_FROM_ACTIVITY = 989990;

    /** 接口返回码：成功 */
    private static final int SUCCESS = 0;
    public static boolean sAllowIsAvailable = true;
    /**
     * When true, an init failure caused by a missing login or a missing agreement launches the
     * matching resolution screen instead of failing at once.
     */
    public static boolean sInitToLogin;
    /**
     * Static, so the status and exception from the latest failed init are visible across
     * instances; the plain ApiException branch in init builds a Status from its code so that this
     * field is filled in that branch as well.
     */
    public static Status sInitStatus;
    public static IapApiException sInitIapApiException;

    //  client handler
    private IapClient client;
    /**
     * Activity used to create the IAP client, to launch resolution and cashier screens, and to
     * parse the cashier result.
     */
    private Activity activity;
    protected GPCPaymentClientInitializeListener initListener;
    // 初始化状态标记：1 未初始化，2 初始化中，3 初始化成功，-1 初始化失败
    private int initState = 1;
    // 记录购买时使用的 skuId
    protected Map<String, PurchasedInfo> skuIdToPurchasedInfo = new HashMap<>();
    /**
     * Concurrent map checked by consume before it sends a consume request.
     */
    private ConcurrentHashMap<String, GPCPaymentClientPurchase> consumePurchases;
    /**
     * Most recent purchase started, used in onActivityResult when the sku parsed from the result
     * has no entry in skuIdToPurchasedInfo.
     */
    protected PurchasedInfo lastPurchasedInfo;
    // 当前购买 listener
    private GPCPaymentClientPurchasedListener currentPaymentClientPurchasedListener;

    /**
     * Binds the Huawei IapClient to the given Activity once; every later request goes through this
     * client.
     */
    public HuaweiPaymentClient(Activity activity) {
        super();
        this.activity = activity;
        this.consumePurchases = new ConcurrentHashMap<>();
        // 获取 IapClient
        this.client = Iap.getIapClient(activity);
    }

    /**
     * 初始化方法，登陆IAP
     *
     * @param listener
     */
    public void init(final GPCPaymentClientInitializeListener listener) {
        // Stored so that onActivityResult can deliver the init outcome after a login or agreement
        // screen that init launched.
        initListener = listener;
        // Covers the running (2) and succeeded (3) states: the listener is told there was no error
        // and no second readiness check starts; states 1 and -1 fall through and start a new
        // check.
        if (initState == 3 || initState == 2) {
            LogUtils.w(TAG, "Developer Error!");
            //protect against developer error, only allow once
            onInitialized(listener, GPCWrapperException.noneException());
            return;
        }
        // Marking the state as running before the asynchronous call makes an overlapping init call
        // take the early return above.
        initState = 2;
        // 判断当前Site下是否开通IAP服务
        Task<IsEnvReadyResult> task = this.client.isEnvReady();
        task.addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult isEnvReadyResult) {
                // Success needs nothing from the result itself; reaching onSuccess is what marks
                // the environment as ready.
                initState = 3;
                LogUtils.i(TAG, "onSuccess!");
                onInitialized(listener, GPCWrapperException.noneException());
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                LogUtils.w(TAG, "OnFailure!");
                // Default code used when the failure is an IapApiException with an unhandled
                // status or is not an ApiException at all.
                int errorCode = ERROR_CODE_UNINITED;
                // IapApiException is tested before the plain ApiException branch, so IAP statuses
                // go through the status-specific handling here.
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    sInitIapApiException = apiException;
                    sInitStatus = apiException.getStatus();
                    // 60050 means no account is logged in; with sInitToLogin false or no
                    // launchable resolution, init fails with code 989996.
                    if (sInitStatus.getStatusCode() == 60050) {
                        errorCode = PAYMENT_ERROR_FOR_HUAWEI_ACCOUNT_IS_NOT_LOGGED;
                        if (sInitToLogin) {
                            // Once the login screen is launched, init returns without a callback
                            // and initState stays 2; the outcome arrives through onActivityResult
                            // with REQ_CODE_LOGIN_FOR_INIT.
                            if (startResolutionForResult(apiException.getStatus(), REQ_CODE_LOGIN_FOR_INIT)) {
                                return;
                            }
                        }
                    } else if (sInitStatus.getStatusCode() == 60055) {
                        // 60055 means the agreement has not been accepted; a launched agreement
                        // screen leaves init pending until REQ_CODE_BUYWITHPRICE_CONTINUE_FOR_INIT
                        // comes back.
                        errorCode = PAYMENT_ERROR_FOR_HUAWEI_ORDER_NOT_ACCEPT_AGREEMENT;
                        if (sInitToLogin) {
                            if (startResolutionForResult(apiException.getStatus(), REQ_CODE_BUYWITHPRICE_CONTINUE_FOR_INIT)) {
                                return;
                            }
                        }
                    } else if (sInitStatus.getStatusCode() == 60054) {
                        // Unsupported region has no resolution screen, so it always fails with
                        // 989995; for example a status of 60054 gives the listener the exception
                        // "989995".
                        errorCode = PAYMENT_ERROR_FOR_HUAWEI_SERVICE_DOES_NOT_SUPPORT_CURRENT_LOCALE;
                    }
                } else if (e instanceof ApiException) {
                    // A plain ApiException keeps its own status code and message in the callback
                    // instead of a client-defined code.
                    ApiException apiException = (ApiException) e;
                    int returnCode = apiException.getStatusCode();
                    String message = apiException.getStatusMessage();
                    // Builds a Status from the code so sInitStatus is also filled for failures
                    // that are not IAP-specific.
                    sInitStatus = new Status(returnCode);
                    initState = -1;
                    onInitialized(listener, GPCWrapperException.exception(returnCode + "", message));
                    return;
                }
                // Common failure path for the cases that did not return earlier: marks init as
                // failed so a later init call may try again.
                initState = -1;
                onInitialized(listener, GPCWrapperException.exception(errorCode + ""));
            }
        });
    }

    /**
     * 初始化回调
     *
     * @param listener
     * @param wrapperException
     */
    private void onInitialized(GPCPaymentClientInitializeListener listener, GPCWrapperException wrapperException) {
        // A null listener is allowed; the outcome is then only reflected in initState and the
        // static fields.
        if (listener != null) {
            listener.onInitialized(wrapperException);
        }
    }

    /**
     * 查询所有未被消费的商品，包含普通商品和订阅
     *
     * @param listener
     */
    public void queryPurchases(final GPCPaymentClientQueryPurchasesListener listener) {
        // Collects consumable results so the subscription step can add to them before one combined
        // callback.
        final List<GPCPaymentClientPurchase> queryResults = new ArrayList<>();
        queryPurchases(0,
                new GPCPaymentClientQueryPurchasesListener() {
                    @Override
                    public void onQueryPurchasesFinished(GPCWrapperException wrapperException,
                                                         List<GPCPaymentClientPurchase> purchases) {
                        if (purchases != null) {
                            queryResults.addAll(purchases);
                        }
                        // The subscription query runs only after the consumable query has
                        // finished, passing the consumable error along, so the final callback can
                        // report it.
                        querySubsPurchases(wrapperException, queryResults, listener);
                    }
                });
    }

    /**
     * 查询订阅商品
     *
     * @param wrapperExceptionInApp 查询普通商品是否异常
     * @param queryResults          查询到的普通商品数据
     * @param listener
     */
    public void querySubsPurchases(final GPCWrapperException wrapperExceptionInApp,
                                   final List<GPCPaymentClientPurchase> queryResults,
                                   final GPCPaymentClientQueryPurchasesListener listener) {
        // Price type 2 selects subscriptions, as in createPurchaseIntentReq's priceType note.
        queryPurchases(2,
                new GPCPaymentClientQueryPurchasesListener() {
                    @Override
                    public void onQueryPurchasesFinished(GPCWrapperException wrapperException,
                                                         List<GPCPaymentClientPurchase> purchases) {
                        if (purchases != null) {
                            queryResults.addAll(purchases);
                        }
                        // Any purchase found wins over errors: for example 3 consumables plus a
                        // failed subscription query still reports success with those 3 purchases.
                        if (queryResults.size() > 0) {
                            if (listener != null) {
                                //处理查询结果
                                listener.onQueryPurchasesFinished(GPCWrapperException.noneException(),
                                        queryResults);
                            }
                        } else {
                            // With nothing found, the consumable error is reported before the
                            // subscription error; if neither occurred, an empty list is returned
                            // with no error.
                            if (wrapperExceptionInApp.isOccurred() && listener != null) {
                                //普通商品查询异常
                                listener.onQueryPurchasesFinished(wrapperExceptionInApp, queryResults);
                                return;
                            }
                            if (wrapperException.isOccurred() && listener != null) {
                                //订阅商品查询异常
                                listener.onQueryPurchasesFinished(wrapperException, queryResults);
                                return;
                            }
                            //正常情况，支付结果为空
                            listener.onQueryPurchasesFinished(GPCWrapperException.noneException(),
                                    new ArrayList<GPCPaymentClientPurchase>());
                        }
                    }
                });

    }

    /**
     * 查询商品
     *
     * @param type     类型
     * @param listener
     */
    protected void queryPurchases(final int type, final GPCPaymentClientQueryPurchasesListener listener) {
        // Shared by every page of one query: the success listener below is reused for each
        // continuation request, so later pages add to the same list.
        final List<GPCPaymentClientPurchase> purchases = new ArrayList<>();
        // Created once so the same failure handler serves the first request and every continuation
        // request; failures are mapped without launching a resolution screen.
        final OnFailureListener onFailureListener = new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                GPCWrapperException wrapperException = exceptionHandleToWrapperException(e, false);
                listener.onQueryPurchasesFinished(wrapperException, null);
            }
        };
        // The first page is requested with a null continuation token.
        queryPurchases(type, null, new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                // A null result counts as no purchases with no error, so the caller sees null
                // purchases and a none exception.
                if (result == null) {
                    LogUtils.w(TAG, "queryPurchases onSuccess, but result is null!");
                    listener.onQueryPurchasesFinished(GPCWrapperException.noneException(), null);
                    return;
                }
                // A task can succeed while Huawei still reports a non-zero return code, which is
                // passed on below as the error code.
                if (result.getReturnCode() == SUCCESS) {
                    // Both the data list and the signature list must be present; otherwise the
                    // page reports null with no error.
                    if (result.getInAppPurchaseDataList() != null
                            && result.getInAppSignature() != null) {
                        //取出购买成功的商品信息
                        List<String> inAppPurchaseDataList = result.getInAppPurchaseDataList();
                        List<String> inAppSignature = result.getInAppSignature();
                        List<String> itemList = result.getItemList();
                        // Data, signature and item id are read at the same index, so the three
                        // lists must run in parallel and be at least as long as the data list.
                        for (int i = 0; i < inAppPurchaseDataList.size(); i++) {
                            String inAppPurchaseData = inAppPurchaseDataList.get(i);
                            String inAppSignatures = inAppSignature.get(i);
                            LogUtils.i(TAG, "Purchases itemId:" + itemList.get(i));
                            // Price type 2 gives "subs" and 0 gives "inapp"; any other type is
                            // logged and keeps "inapp", which createPurchase treats as consumable.
                            String purchaseFlowType = "inapp";
                            if (2 == type) {
                                // Subscription
                                purchaseFlowType = "subs";
                            } else if (0 == type) {
                                // Product
                            } else {
                                LogUtils.e(TAG, "Error Type:" + type);
                            }
                            // Each purchase is built from the raw purchase JSON and its signature,
                            // which createPurchase parses into fields.
                            GPCPaymentClientPurchase purchase = createPurchase(purchaseFlowType, inAppPurchaseData, inAppSignatures);
                            purchases.add(purchase);
                        }
                        //  当前页商品信息查询完毕
                        // 检查剩余商品信息在哪一页
                        if (!TextUtils.isEmpty(result.getContinuationToken())) {
                            // 有商品信息在下一页
                            LogUtils.d(TAG, "queryPurchases ContinuationToken is not null!");
                            // Passing this same listener means the next page runs this code again
                            // and appends to the same list, until a page comes back with an empty
                            // token.
                            queryPurchases(type, result.getContinuationToken(), this, onFailureListener);
                        } else {
                            //  商品信息查询完毕
                            LogUtils.d(TAG, "queryPurchases finish!");
                            listener.onQueryPurchasesFinished(GPCWrapperException.noneException(), purchases);
                        }
                    } else {
                        LogUtils.w(TAG, "queryPurchases onSuccess, but getInAppPurchaseDataList is null!");
                        // A page without data lists ends the query with null and no error, even if
                        // earlier pages had already added purchases.
                        listener.onQueryPurchasesFinished(GPCWrapperException.noneException(), null);
                    }
                } else {
                    LogUtils.e(TAG, "queryPurchases error:" + result.getReturnCode()
                            + ",msg:" + result.getErrMsg());
                    // A non-zero return code becomes the error code as a string, for example
                    // return code 60005 becomes "60005".
                    listener.onQueryPurchasesFinished(
                            GPCWrapperException.exception(result.getReturnCode() + ""), null);
                }
            }
        }, onFailureListener);
    }

    /**
     * 查询商品信息
     *
     * @param type
     * @param continuationToken 标志查询到第几页的数据
     * @param mListener         查询成功回调监听器
     * @param mOnFailureListener 查询失败回调监听器
     */
    public void queryPurchases(final int type, final String continuationToken,
                               OnSuccessListener<OwnedPurchasesResult> mListener,
                               OnFailureListener mOnFailureListener) {
        // The listeners are attached to the task straight away, so the result and any error arrive
        // on the given callbacks.
        Task<OwnedPurchasesResult> task = client.obtainOwnedPurchases(createOwnedPurchasesReq(type, continuationToken));
        task.addOnSuccessListener(mListener).addOnFailureListener(mOnFailureListener);

    }

    /**
     * 创建查询请求
     *
     * @param type
     * @param continuationToken
     * @return
     */
    protected OwnedPurchasesReq createOwnedPurchasesReq(final int type, String continuationToken) {
        // Price type chooses consumables (0) or subscriptions (2); a null token asks for the first
        // page and a returned token asks for the next one.
        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        ownedPurchasesReq.setPriceType(type);
        ownedPurchasesReq.setContinuationToken(continuationToken);
        return ownedPurchasesReq;
    }

    /**
     * 查询商品明细
     *
     * @param inAppSkus 普通商品列表
     * @param subSkus   订阅商品列表
     * @param listener
     */
    public void querySkuDetails(final List<String> inAppSkus, final List<String> subSkus,
                                final GPCPaymentClientQuerySkuDetailsResponseListener listener) {
        LogUtils.d(TAG, "querySkuDetails");

        // Only the succeeded state (3) may query; a running, failed or never-run init gets code
        // 989989 and a null list at once.
        if (3 != initState) {
            LogUtils.w(TAG, "not ready.initState:" + initState);
            listener.onSkuDetailsResponse(GPCWrapperException.exception(ERROR_CODE_UNINITED_FOR_QUERY_SKU + ""), null);
            return;
        }

        // Filled by the consumable step and then the subscription step, so details of both kinds
        // reach the caller in one list.
        final List<GPCPaymentClientSkuDetails> result = new ArrayList<>();

        // The consumable lookup runs first; the subscription lookup starts from inside its
        // callback, so the two requests never overlap.
        querySkuDetails(0, inAppSkus,
                new GPCPaymentClientQuerySkuDetailsResponseListener() {
                    //  普通商品查询结果回调
                    @Override
                    public void onSkuDetailsResponse(final GPCWrapperException wrapperExceptionInApp,
                                                     List<GPCPaymentClientSkuDetails> skuDetailsList) {
                        if (skuDetailsList != null) {
                            result.addAll(skuDetailsList);
                        }
                        // subSkus goes to the subscription lookup even when the consumable lookup
                        // failed, so a consumable error does not block subscription details.
                        querySkuDetails(2, subSkus,
                                new GPCPaymentClientQuerySkuDetailsResponseListener() {
                                    //  订阅查询结果回调
                                    @Override
                                    public void onSkuDetailsResponse(GPCWrapperException wrapperException,
                                                                     List<GPCPaymentClientSkuDetails> skuDetailsList) {
                                        if (skuDetailsList != null) {
                                            result.addAll(skuDetailsList);
                                        }
                                        // Any details win over errors; with nothing found the
                                        // consumable error comes first, otherwise the subscription
                                        // result's exception, which may be a none exception, is
                                        // passed with null.
                                        if (result.size() > 0) {
                                            listener.onSkuDetailsResponse(GPCWrapperException.noneException(), result);
                                        } else if (wrapperExceptionInApp.isOccurred()) {
                                            //普通商品查询异常
                                            listener.onSkuDetailsResponse(wrapperExceptionInApp, null);
                                        } else {
                                            listener.onSkuDetailsResponse(wrapperException, null);
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * 根据提供的商品ID查询商品信息
     *
     * @param productType
     * @param inAppSkus
     * @param listener
     */
    private void querySkuDetails(final int productType, List<String> inAppSkus,
                                 final GPCPaymentClientQuerySkuDetailsResponseListener listener) {

        // Goes through the protected overload, so the Huawei request and its callbacks can be
        // overridden while the result mapping here stays the same.
        querySkuDetails(productType, inAppSkus, new IapApiCallback<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                if (result == null) {
                    LogUtils.w(TAG, "querySkuDetails onSuccess, but result is null!");
                    listener.onSkuDetailsResponse(GPCWrapperException.noneException(), null);
                    return;
                }
                // A successful task with a non-zero return code is reported as that code with a
                // null list.
                if (result.getReturnCode() != SUCCESS) {
                    LogUtils.e(TAG, "querySkuDetails error:" + result.getReturnCode()
                            + ",msg:" + result.getErrMsg());
                    listener.onSkuDetailsResponse(GPCWrapperException.exception(result.getReturnCode() + ""), null);
                    return;
                }
                // A missing product list reports null with no error, the same as a null result.
                List<ProductInfo> productInfoList = result.getProductInfoList();
                if (productInfoList == null) {
                    LogUtils.w(TAG, "querySkuDetails onSuccess, but getProductInfoList is null!");
                    listener.onSkuDetailsResponse(GPCWrapperException.noneException(), null);
                    return;
                }
                List<GPCPaymentClientSkuDetails> skuDetailsList = new ArrayList<>();
                for (ProductInfo productInfo : productInfoList) {
                    // The type string follows productType: 2 gives "subs" and 0 gives "inapp";
                    // other values are logged and treated as "inapp".
                    String type = "inapp";
                    if (2 == productType) {
                        // Subscription
                        type = "subs";
                    } else if (0 == productType) {
                        // Product
                    } else {
                        LogUtils.e(TAG, "Error Type:" + productType);
                    }
                    // One details object per returned product, in the order Huawei returned them.
                    GPCPaymentClientSkuDetails skuDetails = createSkuDetails(type, productInfo);
                    skuDetailsList.add(skuDetails);
                }
                listener.onSkuDetailsResponse(GPCWrapperException.noneException(), skuDetailsList);
            }

            @Override
            public void onFail(Exception e) {
                GPCWrapperException wrapperException = exceptionHandleToWrapperException(e, false);
                listener.onSkuDetailsResponse(wrapperException, null);
            }
        });
    }

    /**
     * 创建商品详细信息
     *
     * @param type        商品类型
     * @param productInfo Huawei商品信息
     * @return 支付SDK中商品信息
     */
    public GPCPaymentClientSkuDetails createSkuDetails(String type, ProductInfo productInfo) {
        GPCPaymentClientSkuDetails skuDetails = new GPCPaymentClientSkuDetails();
        // setType runs twice, so the details end up carrying the type string passed in, for
        // example "subs" for price type 2, rather than the numeric price type.
        skuDetails.setType(productInfo.getPriceType() + "");
        skuDetails.setSku(productInfo.getProductId());
        skuDetails.setType(type);
        skuDetails.setPrice(productInfo.getPrice());
        // Prices are copied in micro units, both the current price and the original local price.
        skuDetails.setPriceAmountMicros(productInfo.getMicrosPrice());
        skuDetails.setPriceCurrencyCode(productInfo.getCurrency());
        skuDetails.setOriginalPrice(productInfo.getOriginalLocalPrice());
        skuDetails.setOriginalPriceAmountMicros(productInfo.getOriginalMicroPrice());
        skuDetails.setTitle(productInfo.getProductName());
        // The JSON field is set to an empty string rather than the raw product data.
        skuDetails.setJson("");
        return skuDetails;
    }

    /**
     * @param productType
     * @param inAppSkus
     * @param callback
     */
    protected void querySkuDetails(final int productType, List<String> inAppSkus, final IapApiCallback callback) {
        // Bridges the Huawei task to IapApiCallback: success hands over the raw result, failure
        // hands over the exception, and mapping is left to the caller.
        Task<ProductInfoResult> task = client.obtainProductInfo(createProductInfoReq(productType, inAppSkus));
        task.addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                LogUtils.i(TAG, "obtainProductInfo, success");
                //  查询结果返回
                callback.onSuccess(result);

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                LogUtils.e(TAG, "obtainProductInfo, fail");
                callback.onFail(e);
            }
        });
    }

    /**
     * 创建商品查询请求
     *
     * @param productType
     * @param productIds
     * @return
     */
    private ProductInfoReq createProductInfoReq(int productType, final List<String> productIds) {
        // productIds is passed in unchanged, so the list the caller supplies for each type is
        // exactly what Huawei is asked to look up.
        ProductInfoReq productInfoReq = new ProductInfoReq();
        // priceType: 0：consumable，1：non-consumable，2：auto-renewing subscription
        productInfoReq.setPriceType(productType);

        // 需要查询商品的商品ID
        productInfoReq.setProductIds(productIds);

        return productInfoReq;
    }


    /**
     * 接口调用异常处理，包括提醒开通服务
     *
     * @param e          异常
     * @param needResolveError 是否需要拉起IapResult定义的页面
     * @return 支付异常参数
     *
     */
    public GPCWrapperException exceptionHandleToWrapperException(Exception e, boolean needResolveError) {
        // Uses the Activity this client was built with, for any resolution screen that needs
        // launching.
        return exceptionHandleToWrapperException(activity, e, needResolveError);
    }


    /**
     * 接口调用异常处理，包括提醒开通服务
     *
     * @param activity
     * @param e          异常
     * @param needResolveError 是否需要拉起IapResult定义的页面
     * @return 支付异常参数
     */
    public GPCWrapperException exceptionHandleToWrapperException(Activity activity, Exception e, boolean needResolveError) {
        GPCWrapperException wrapperException;
        // Every IapApiException path ends with its status code and message in the wrapper
        // exception; the switch below only logs, plus launches a screen for 60050 and 60055.
        if (e instanceof IapApiException) {
            IapApiException apiException = (IapApiException) e;
            LogUtils.e(TAG, " exceptionHandle returnCode: " + apiException.getStatusCode());
            // For example status 60051 logs "Product already owned error!" and yields the
            // exception "60051" with Huawei's message.
            switch (apiException.getStatusCode()) {
                case -1:
                    LogUtils.e(TAG, "ORDER_STATE_FAILED!");
                    break;
                case 60051:
                    LogUtils.e(TAG, "Product already owned error!");
                    break;
                case 60052:
                    LogUtils.e(TAG, "Product not owned error!");
                    break;
                case 60053:
                    LogUtils.e(TAG, "Product consumed error!");
                    break;
                case 60000:
                    LogUtils.e(TAG, "Order has been canceled!");
                    break;
                case 60001:
                    LogUtils.e(TAG, "Order state param error!");
                    break;
                case 60005:
                    LogUtils.e(TAG, "Order state net error!");
                    break;
                case 60050:
                    LogUtils.e(TAG, "ORDER_HWID_NOT_LOGIN!");
                    // Only callers passing needResolveError true launch the login screen; in the
                    // shown code that is purchaseFlow's failure path, and the login result returns
                    // under REQ_CODE_LOGIN.
                    if (needResolveError) {
                        //调用Status的startResolutionForResult方法拉起登录页面
                        Status status = apiException.getStatus();
                        startResolutionForResult(activity, status, REQ_CODE_LOGIN);
                    }
                    break;
                case 60054:
                    LogUtils.e(TAG, "Order account area not supported error!");
                    break;
                case 60055:
                    LogUtils.e(TAG, "ORDER_NOT_ACCEPT_AGREEMENT!");
                    // The agreement screen result returns under REQ_CODE_BUYWITHPRICE_CONTINUE,
                    // which onActivityResult reports as a "60055" failure.
                    if (needResolveError) {
                        //调用Status的startResolutionForResult方法拉起协议页面，以继续完成支付。
                        Status status = apiException.getStatus();
                        startResolutionForResult(activity, status, REQ_CODE_BUYWITHPRICE_CONTINUE);
                    }
                    break;
                case 1:
                    LogUtils.e(TAG, "ORDER_STATE_DEFAULT_CODE!");
                    break;
                case 60020:
                    LogUtils.e(TAG, "Order vr uninstall error!");
                    break;
                default:
                    LogUtils.e(TAG, "Order unknown error!");
                    break;
            }
            //返回异常参数
            wrapperException = GPCWrapperException.exception(apiException.getStatusCode() + "", apiException.getStatusMessage());
        } else if (e instanceof ApiException) {
            LogUtils.e(TAG, "", e);
            ApiException apiException = (ApiException) e;
            //返回异常参数
            wrapperException = GPCWrapperException.exception(apiException.getStatusCode() + "", apiException.getStatusMessage());
        } else {
            // Exceptions that are not ApiException get client code 989993 with the exception's own
            // message.
            LogUtils.e(TAG, "Unknown error!", e);
            wrapperException = GPCWrapperException.exception(PAYMENT_ERROR_FOR_HUAWEI_EXCEPTION_TYPE_UNKNOW + "", e.getMessage());
        }
        return wrapperException;
    }

    /**
     * 确认购买（确认发货），直接回调成功
     *
     * @param purchase
     * @param listener
     */
    private void acknowledgePurchase(final GPCPaymentClientPurchase purchase,
                                     final GPCPaymentClientAcknowledgePurchaseListener listener) {

        // No Huawei request is made; acknowledgement is reported as done at once, in line with
        // createPurchase marking every purchase as acknowledged.
        listener.onAcknowledgeFinished(GPCWrapperException.noneException());
    }

    /**
     * consume passes an empty developer challenge, so only the purchase token identifies what is
     * consumed.
     */
    private ConsumeOwnedPurchaseReq createConsumeOwnedPurchaseReq(String purchaseToken, String developerChallenge) {
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        req.setPurchaseToken(purchaseToken);
        req.setDeveloperChallenge(developerChallenge);
        return req;
    }

    /**
     * 消费商品
     *
     * @param purchase
     * @param listener
     */
    public void consume(final GPCPaymentClientPurchase purchase,
                        final GPCPaymentClientConsumePurchaseListener listener) {

        LogUtils.d(TAG, "Huawei consume 1");
        //  重复请求判断
        String token = purchase.getToken();
        // ConcurrentHashMap.contains tests values, like containsValue; when it matches, the method
        // returns without calling the listener, so the caller gets no result for that call.
        if (consumePurchases.contains(token)) {
            LogUtils.w(TAG, "consumePurchases.contains : " + token);
            return;
        }

        LogUtils.i(TAG, "Huawei consume 2");
        String purchaseToken = purchase.getToken();
        // The token comes from the purchase JSON parsed in createPurchase, so a purchase whose
        // JSON failed to parse has no token to send.
        ConsumeOwnedPurchaseReq req = createConsumeOwnedPurchaseReq(purchaseToken, "");
        // Call the consumeOwnedPurchase API to consume the purchase.
        Task<ConsumeOwnedPurchaseResult> task = client.consumeOwnedPurchase(req);
        task.addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                // Obtain the execution result.
                LogUtils.i(TAG, "consumeOwnedPurchase success");
                if (result == null) {
                    LogUtils.w(TAG, "consume onSuccess, but result is null!");
                }
                // A task success with a non-zero return code is still reported as a failure with
                // that code, alongside the same purchase.
                if (result.getReturnCode() == SUCCESS) {
                    //消费成功，通知调用方
                    listener.onConsumeFinished(GPCWrapperException.noneException(), purchase);
                } else {
                    LogUtils.w(TAG, "consume error:" + result.getReturnCode()
                            + ",msg:" + result.getErrMsg());
                    listener.onConsumeFinished(GPCWrapperException.exception(result.getReturnCode() + ""), purchase);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Error handling.
                GPCWrapperException wrapperException = exceptionHandleToWrapperException(e, false);
                // The purchase is passed back in every outcome so the caller can match the
                // callback to its request.
                listener.onConsumeFinished(wrapperException, purchase);
            }
        });
    }

    /**
     * 拉起Status中携带的IAP处理页面。
     *
     * @param status
     * @param requestCode Activity onActivityResult的回调参数
     * @return false：无法拉起；true：可以拉起
     */
    public boolean startResolutionForResult(Status status, int requestCode) {
        // Launches on the Activity this client was built with; the result later arrives in
        // onActivityResult under requestCode.
        return startResolutionForResult(this.activity, status, requestCode);
    }

    /**
     * 拉起Status中携带的IAP处理页面。
     *
     * @param activity
     * @param status
     * @param requestCode Activity onActivityResult的回调参数
     * @return false：无法拉起；true：可以拉起
     */
    public boolean startResolutionForResult(Activity activity, Status status, int requestCode) {
        // Returns true only when a screen was actually launched; a null status, a status without a
        // resolution or a launch exception all give false.
        if (status == null) {
            LogUtils.e(TAG, "status is null");
            return false;
        }

        if (status.hasResolution()) {
            try {
                //调用startResolutionForResult，开发者的Activity将会被拉起到另一个Activity中
                status.startResolutionForResult(activity, requestCode);
                return true;
            } catch (Exception exp) {
                LogUtils.e(TAG, "startResolutionForResult error", exp);
                return false;
            }
        } else {
            LogUtils.e(TAG, "startResolutionForResult intent is null");
            return false;
        }
    }

    /**
     * 商品售卖
     *
     * @param skuId
     * @param billingType
     * @param accountId
     * @param minorId
     * @param developPayload
     * @param listener
     */
    public void purchaseFlow(final String skuId, final int billingType, final String accountId,
                             final String minorId, final String developPayload,
                             final GPCPaymentClientPurchasedListener listener) {

        LogUtils.i(TAG, "purchaseFlow:" + skuId);
        LogUtils.i(TAG, "productId:" + skuId);
        LogUtils.i(TAG, "developerPayload:" + developPayload);
        // Failure and result callbacks go through this field, so they reach the listener of the
        // most recent purchaseFlow call.
        currentPaymentClientPurchasedListener = listener;


        //  发起支付请求,会跳转到华为收银台
        client.createPurchaseIntent(createPurchaseIntentReq(billingType, skuId, developPayload))
                .addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
                    @Override
                    public void onSuccess(PurchaseIntentResult result) {

                        LogUtils.i(TAG, "createPurchaseIntent, success");

                        // A null result gives code 989992 to the current listener.
                        if (result == null) {
                            LogUtils.e(TAG, "result is null");
                            onPurchasesFail(GPCWrapperException.exception(PAYMENT_ERROR_FOR_HUAWEI_PURCHASE_RESULT_NULL + ""));
                            return;
                        }

                        Status status = result.getStatus();
                        // Without a status there is nothing to launch, so Huawei's return code and
                        // message are reported instead.
                        if (status == null) {
                            LogUtils.e(TAG, "status is null");
                            onPurchasesFail(GPCWrapperException.exception(result.getReturnCode() + "", result.getErrMsg()));
                            return;
                        }

                        if (result.getReturnCode() == SUCCESS) {
                            // A status of 60050 launches the login screen; the purchase is not
                            // resumed, and its result reports "60050" through onActivityResult.
                            if (60050 == status.getStatusCode()) {
                                //用户未登录华为帐号，拉起登录页面
                                LogUtils.i(TAG, "user not login");
                                startResolutionForResult(status, REQ_CODE_LOGIN);
                            } else if (60055 == status.getStatusCode()) {
                                LogUtils.i(TAG, "user not accept agreement");
                                // The agreement screen behaves the same way, and its return is
                                // reported as a "60055" failure.
                                startResolutionForResult(status, REQ_CODE_BUYWITHPRICE_CONTINUE);
                            } else {
                                LogUtils.i(TAG, "purchaseFlow status.getStatusCode():" + status.getStatusCode());
                                // Any other status is expected to carry the cashier screen; if it
                                // has none, or launching it throws, the flow falls through to code
                                // 989991.
                                if (status.hasResolution()) {
                                    try {
                                        //调用startResolutionForResult，开发者的Activity将会被拉起到另一个Activity中
                                        status.startResolutionForResult(activity, REQ_ACTIVITY_CODE_BUY);
                                        //  购买信息保存,用于回调
                                        PurchasedInfo mPurchasedInfo = new PurchasedInfo();
                                        // The record is stored only after the cashier has
                                        // launched, so a failed launch leaves no entry behind.
                                        mPurchasedInfo.accountId = accountId;
                                        mPurchasedInfo.sku = skuId;
                                        mPurchasedInfo.listener = listener;
                                        mPurchasedInfo.developPayload = developPayload;
                                        // The flow type stored is the literal "inapp", so the
                                        // purchase rebuilt in onActivityResult is marked
                                        // consumable whatever billingType was.
                                        mPurchasedInfo.purchaseFlowType = "inapp";
                                        // Keyed by sku: a second purchase of the same sku before
                                        // the first result arrives replaces the earlier record.
                                        skuIdToPurchasedInfo.put(skuId, mPurchasedInfo);
                                        lastPurchasedInfo = mPurchasedInfo;
                                        // Returns without a callback; the outcome arrives later in
                                        // onActivityResult under REQ_ACTIVITY_CODE_BUY.
                                        return;
                                    } catch (IntentSender.SendIntentException exp) {
                                        LogUtils.e(TAG, "", exp);
                                    }
                                }

                                onPurchasesFail(GPCWrapperException.exception(PAYMENT_ERROR_FOR_HUAWEI_PURCHASE_FLOW_END_ERROR + ""));
                            }
                        } else {
                            LogUtils.e(TAG, "purchaseFlow error:" + result.getReturnCode()
                                    + ",msg:" + result.getErrMsg());
                            onPurchasesFail(GPCWrapperException.exception(
                                    result.getReturnCode() + "", result.getErrMsg()));
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                LogUtils.e(TAG, "", e);
                // Passing true lets a login or agreement failure launch its screen here as well as
                // being reported to the listener.
                GPCWrapperException wrapperException = exceptionHandleToWrapperException(e, true);
                onPurchasesFail(wrapperException);
            }
        });
    }

    /**
     * 购买流程失败的回调处理
     *
     * @param wrapperException
     */
    private void onPurchasesFail(GPCWrapperException wrapperException) {
        // A null listener, meaning no purchaseFlow call yet, means failures are dropped silently.
        if (currentPaymentClientPurchasedListener != null) {
            currentPaymentClientPurchasedListener.onPurchased(wrapperException, null);
        }
    }

    /**
     * 购买流程成功的回调处理
     *
     * @param wrapperException
     * @param purchases
     */
    private void onPurchasesUpdated(GPCWrapperException wrapperException, List<GPCPaymentClientPurchase> purchases) {
        // Same routing as onPurchasesFail: the listener of the most recent purchaseFlow call gets
        // the list.
        if (currentPaymentClientPurchasedListener != null) {
            currentPaymentClientPurchasedListener.onPurchased(wrapperException, purchases);
        }
    }

    /**
     * 处理支付过程中的ActivityForResult
     *
     * @param requestCode
     * @param resultCode
     * @param data
     * @return
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are ignored here: coming back from the login screen during a
        // purchase always reports failure "60050".
        if (requestCode == REQ_CODE_LOGIN) {
            // 处理购买时未登录的异常
            onPurchasesFail(GPCWrapperException.exception("60050"));
            return true;
        }
        // Likewise the agreement screen during a purchase always reports failure "60055", whatever
        // the user chose.
        if (requestCode == REQ_CODE_BUYWITHPRICE_CONTINUE) {
            //  处理购买时未同意协议的异常
            onPurchasesFail(GPCWrapperException.exception("60055"));
            return true;
        }
        // Cashier result: the purchase JSON in the intent is used to find which pending purchase
        // it belongs to.
        if (requestCode == REQ_ACTIVITY_CODE_BUY) {
            //处理从支付收银台返回的结果
            if (data != null) {
                // A fresh client is fetched for the same Activity just to parse the intent; the
                // parsed return code decides the switch below.
                PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent(data);
                LogUtils.i(TAG, "onActivityResult purchaseResultInfo.getReturnCode():" + purchaseResultInfo.getReturnCode());
                //                извлечь  InAppPurchaseData
                GPCPaymentClientPurchase purchase = createPurchase(null,
                        purchaseResultInfo.getInAppPurchaseData(),
                        purchaseResultInfo.getInAppDataSignature());
                // The first purchase is built with a null flow type only to read its sku for the
                // lookup below.
                LogUtils.i(TAG, "onActivityResult REQ_CODE_BUY:" + purchase.getSku());
                PurchasedInfo mPurchasedInfo;
                //                найти listener согласно InAppPurchaseData
                if (skuIdToPurchasedInfo.containsKey(purchase.getSku())) {
                    // Removing the entry means each stored record is used by at most one result.
                    mPurchasedInfo = skuIdToPurchasedInfo.remove(purchase.getSku());
                } else {
                    LogUtils.w(TAG, "onActivityResult REQ_CODE_BUY not contain listener. sku:" + purchase.getSku());
                    // If the sku is not found, for example when the JSON could not be parsed and
                    // no sku was set, the most recent purchase record is used.
                    mPurchasedInfo = lastPurchasedInfo;
                }
                // Rebuilt with the stored flow type so the purchase handed back carries the item
                // type and consumable flag recorded at purchase time.
                GPCPaymentClientPurchase purchaseWithFlowType = createPurchase(mPurchasedInfo.purchaseFlowType,
                        purchaseResultInfo.getInAppPurchaseData(), purchaseResultInfo.getInAppDataSignature());
                //                调用listener回调

                switch (purchaseResultInfo.getReturnCode()) {
                    // Return code 0: the single purchase is delivered as a one-item list with no
                    // error.
                    case 0:
                        //支付成功，通知购买结果
                        List<GPCPaymentClientPurchase> purchases = new ArrayList<>();
                        purchases.add(purchaseWithFlowType);
                        onPurchasesUpdated(GPCWrapperException.noneException(), purchases);
                        break;
                    // 60000 is a cancellation and goes to onPurchaseCanceled instead of the
                    // failure path.
                    case 60000:
                        //已取消支付，通知APP
                        if (currentPaymentClientPurchasedListener != null) {
                            currentPaymentClientPurchasedListener.onPurchaseCanceled();
                        }
                        break;
                    // 60051, already owned, falls through to the default case on purpose and is
                    // reported as a failure with code "60051".
                    case 60051:
                        //已经拥有该商品，按失败处理
                    default:
                        //其他错误码标识异常
                        onPurchasesFail(GPCWrapperException.exception(purchaseResultInfo.getReturnCode() + ""));
                        break;
                }

                // Returning true tells the host the request code was handled here.
                return true;
            } else {
                LogUtils.e(TAG, "onActivityResult REQ_CODE_BUY data is null！");
                // A null intent from the cashier gives code 989990 to the current listener.
                onPurchasesFail(GPCWrapperException.exception(PAYMENT_ERROR_FOR_HUAWEI_PURCHASE_RESULT_DATA_NULL_FROM_ACTIVITY + ""));
                return true;
            }
        }
        if (requestCode == REQ_CODE_LOGIN_FOR_INIT) {
            // When data is present, its "returnCode" extra replaces the parsed value, defaulting
            // to -1 so a missing extra counts as failure.
            int returnCode = IapClientHelper.parseRespCodeFromIntent(data);
            if (data != null) {
                returnCode = data.getIntExtra("returnCode", -1);
            }
            LogUtils.i(TAG, "returnCode:" + returnCode);
            // Finishes an init left pending at state 2: success moves to 3, anything else moves to
            // -1 with code 989996.
            if (returnCode == SUCCESS) {
                initState = 3;
                onInitialized(initListener, GPCWrapperException.noneException());
            } else {
                initState = -1;
                onInitialized(initListener, GPCWrapperException.exception(PAYMENT_ERROR_FOR_HUAWEI_ACCOUNT_IS_NOT_LOGGED + ""));
            }
            return true;
        }

        if (requestCode == REQ_CODE_BUYWITHPRICE_CONTINUE_FOR_INIT) {
            int returnCode = IapClientHelper.parseRespCodeFromIntent(data);
            if (data != null) {
                returnCode = data.getIntExtra("returnCode", -1);
            }
            LogUtils.i(TAG, "returnCode:" + returnCode);
            // Without a stored listener, init stays at state 2 and nothing is reported.
            if (initListener == null) {
                LogUtils.w(TAG, "initListener is null.");
                return true;
            }
            // Agreement accepted finishes init as a success; any other code fails it with "60055".
            if (returnCode == SUCCESS) {
                initState = 3;
                onInitialized(initListener, GPCWrapperException.noneException());
            } else {
                initState = -1;
                onInitialized(initListener, GPCWrapperException.exception("60055"));
            }
            return true;
        }
        // Other request codes are not this client's.
        return false;
    }

    /**
     * 创建购买请求
     *
     * @param type
     * @param productId
     * @param developerPayload
     * @return
     */
    private PurchaseIntentReq createPurchaseIntentReq(int type, String productId, String developerPayload) {
        // billingType from purchaseFlow is used directly as the price type, so the proxy
        // overload's 2 or 0 selects subscription or consumable.
        PurchaseIntentReq req = new PurchaseIntentReq();
        // priceType: 0：consumable 1：non-consumable; 2：auto-renewing subscription
        req.setPriceType(type);
        req.setProductId(productId);
        // Developer-provided information
        req.setDeveloperPayload(developerPayload);
        return req;
    }



    /**
     * Each get*Value helper returns a fixed default, "" here, 0, false or 0 in the others, when
     * the key is missing or has the wrong type, logging the exception instead of throwing.
     */
    private String getStringValue(JSONObject json, String key) {
        String result = "";
        try {
            result = json.getString(key);
        } catch (Exception exp) {
            LogUtils.e(TAG, "", exp);
        }
        return result;
    }

    /**
     * Defaults to 0 when the key is absent, so a missing purchaseTime reads as 0.
     */
    private long getLongValue(JSONObject json, String key) {
        long result = 0;
        try {
            result = json.getLong(key);
        } catch (Exception exp) {
            LogUtils.e(TAG, "", exp);
        }
        return result;
    }

    /**
     * Defaults to false, so a missing autoRenewing field reads as not renewing.
     */
    private boolean getBooleanValue(JSONObject json, String key) {
        boolean result = false;
        try {
            result = json.getBoolean(key);
        } catch (Exception exp) {
            LogUtils.e(TAG, "", exp);
        }
        return result;
    }

    /**
     * Defaults to 0 when the key is absent or not numeric.
     */
    private int getIntValue(JSONObject json, String key) {
        int result = 0;
        try {
            result = json.getInt(key);
        } catch (Exception exp) {
            LogUtils.e(TAG, "", exp);
        }
        return result;
    }

    /**
     * 保存已购买商品的相关信息
     *
     * @param purchaseFlowType
     * @param originalJson
     * @param signature
     * @return
     */
    public GPCPaymentClientPurchase createPurchase(String purchaseFlowType, String originalJson, String signature) {
        // Item type and consumable flag are set from the flow type before parsing, so they survive
        // a JSON parse failure.
        GPCPaymentClientPurchase mPurchase = new GPCPaymentClientPurchase();
        mPurchase.setItemType(purchaseFlowType);
        // Only "inapp" is consumable: "subs" and null, which onActivityResult uses for its first
        // lookup, both give false.
        mPurchase.setConsumable("inapp".equals(purchaseFlowType));
        mPurchase.setOriginalJson(originalJson);
        mPurchase.setSignature(signature);
        try {
            // If the JSON is null or malformed, none of the fields below are set and the purchase
            // keeps only type, flags, raw JSON and signature.
            JSONObject json = new JSONObject(mPurchase.getOriginalJson());
            // Huawei's payOrderId becomes the order id, and productId becomes the sku used as the
            // key in onActivityResult.
            mPurchase.setOrderId(getStringValue(json, "payOrderId"));
            mPurchase.setPackageName(getStringValue(json, "packageName"));
            mPurchase.setSku(getStringValue(json, "productId"));
            mPurchase.setPurchaseTime(getLongValue(json, "purchaseTime"));
            mPurchase.setDeveloperPayload(getStringValue(json, "developerPayload"));
            mPurchase.setToken(getStringValue(json, "purchaseToken"));
            mPurchase.setIsAutoRenewing(getBooleanValue(json, "autoRenewing"));
            mPurchase.setState(getIntValue(json, "purchaseState"));
        } catch (Exception exp) {
            LogUtils.e(TAG, "", exp);
        }
        // Set after parsing, so every purchase built here, even an unparsed one, is marked
        // acknowledged.
        mPurchase.setIsAcknowledged(true);
        return mPurchase;
    }

    public void destroy() {

    }

    /**
     * Per-purchase record saved when the cashier launches and looked up by sku in onActivityResult
     * to restore the flow type.
     */
    protected static class PurchasedInfo {
        String purchaseFlowType;
        String sku;
        String accountId;
        GPCPaymentClientPurchasedListener listener;
        String developPayload;
    }

    /**
     * Success and failure bridge for the protected querySkuDetails, which hands over the raw
     * result or exception without interpreting it.
     */
    protected interface IapApiCallback<T> {

        /**
         * 接口调用成功
         *
         * @param result
         */
        void onSuccess(T result);

        /**
         * 接口调用失败
         *
         * @param e
         */
        void onFail(Exception e);
    }


    /** The store-choosing proxy's purchase: price type 2 for "subs", else 0. */
    @Override
    public void purchaseFlow(String product, String type, String payload, String extraData, String notes,
                             GPCPaymentClientPurchasedListener listener) {
        // Argument mapping: product becomes the sku, "subs" gives price type 2 and any other type
        // 0, extraData goes to accountId, notes to minorId, and payload becomes the developer
        // payload.
        purchaseFlow(product, PurchaseFlowType.SUBS.equals(type) ? 2 : 0, extraData, notes, payload, listener);
    }

    /**
     * signType is not used; acknowledgement reports success at once through the private overload.
     */
    @Override
    public void acknowledgePurchase(GPCPaymentClientPurchase purchase, String signType, GPCPaymentClientAcknowledgePurchaseListener listener) {
        acknowledgePurchase(purchase, listener);
    }

    /**
     * signType is not used; consumption runs through the two-argument consume.
     */
    @Override
    public void consume(GPCPaymentClientPurchase purchase, String signType, GPCPaymentClientConsumePurchaseListener listener) {
        consume(purchase, listener);
    }
}

/*
 * Adapts the Samsung IAP helper to the IIGGPaymentClient interface. init obtains the IapHelper
 * through getInstance and reports success at once. purchaseFlow, queryPurchases, consume and
 * querySkuDetails each start an asynchronous library call, then translate its ErrorVo and value
 * objects into GPCWrapperException codes and GPC purchase or sku-detail beans for the caller's
 * listener. The query, consume and details methods create the helper on demand, but purchaseFlow
 * uses the field directly, so init has to run before the first purchase. Acknowledgement makes no
 * library call and reports success, and destroy disposes the helper.
 */
package com.garbelix.payment.wrapper.sdk.payment.flow.client.samsung;

import com.syvitia.wrapper.sdk.payment.flow.client.IIGGPaymentClient;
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
import com.garbelix.wrapper.sdk.error.GPCException;
import com.garbelix.wrapper.sdk.error.GPCWrapperException;
import com.garbelix.wrapper.util.LogUtils;
import com.samsung.android.sdk.iap.lib.helper.HelperDefine;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 三星
 */

public class SamsungPaymentClient implements IIGGPaymentClient {
    private static final String TAG = "SamsungPaymentClientRefactor";

    /**
     * 三星应用内支付的运行模式
     */
    private static HelperDefine.OperationMode IAP_MODE = HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION;
    /**
     * Codes in the 9799xx range are defined by this client and are sent as decimal strings through
     * GPCWrapperException.exception. For example, 979901 is reported when the pass-through value
     * echoed back differs from the order number that was sent.
     */
    protected static final int SAMSUNG_PAYMENT_ERROR_FOR_PURCHASEFLOW_PASSTHROUGH_VALUE_LOST = 979901; // 从库内获取的透传参数，与发起支付时的订单号不一致
    protected static final int SAMSUNG_PAYMENT_ERROR_FOR_IABHELPER_ERROR_INFO_NULL = 979902;// 支付回调的错误信息为空
    protected static final int SAMSUNG_PAYMENT_ERROR_FOR_OWNED_PRODUCT_NULL_PURCHASE = 979903;// 从库查询所拥有商品列表信息为空
    protected static final int SAMSUNG_PAYMENT_ERROR_FOR_CONSUME_NULL_PURCHASE = 979904;// 从库会对某个商品消耗时，为空
    protected static final int SAMSUNG_PAYMENT_ERROR_FOR_NO_CONSUME = 979905;// 从库 消耗某个商品，给的商品信息查找到本地为非消耗商品
    protected static final int SAMSUNG_PAYMENT_ERROR_FOR_REQUEST_PRODUCT_NULL_PURCHASE = 979906;// 从库 查询多个商品时错误
    /**
     * Activity handed to IapHelper.getInstance whenever the helper is created, whether by init or
     * lazily.
     */
    private Activity activity;
    /**
     * Set only by an init call that gets past the state check, so a later init call's listener is
     * never stored here.
     */
    private GPCPaymentClientInitializeListener paymentClientInitializeListener;
    // 1: 未初始化, 2: 初始化中, 3: 初始化成功
    private int initState = 1;
    /**
     * Null until iapHelperInit runs. The query, consume and details methods create it when it is
     * missing; purchaseFlow does not.
     */
    private IapHelper iapHelper = null;
    /**
     * Overwritten by every purchaseFlow call, so a payment callback reports to the most recently
     * stored listener, including for cancellation.
     */
    private GPCPaymentClientPurchasedListener purchasedListener;

    private interface GPCPaymentOrderSignListener {
        void onPaymentOrderSignFinished(GPCException exception, String paymentOrderJsonString);
    }

    /**
     * Only keeps the activity; no library call happens until init or a lazily initializing method
     * runs.
     */
    public SamsungPaymentClient(Activity appContext) {
        activity = appContext;
    }

    /**
     * 初始化支付客户端
     * Initialize payment client
     *
     * @param listener 支付客户端初始化监听器
     *                 Payment client initialization listener
     */
    public void init(final GPCPaymentClientInitializeListener listener) {
        // Only state 1 goes on. States 2 and 3 log a warning and report success straight to the
        // new listener, leaving the stored listener unchanged.
        if ((initState != 3) && (initState != 2)) {
            // Helper creation is synchronous here, so the state moves from 2 to 3 before init
            // returns.
            initState = 2;
        } else {
            LogUtils.w(TAG, "Developer Error!");
            if (listener != null) {
                listener.onInitialized(GPCWrapperException.noneException());
            }
            return;
        }

        paymentClientInitializeListener = listener;

        iapHelperInit();

        // Success is reported unconditionally right after the helper is obtained; no library error
        // can reach the init listener on this path.
        initState = 3;
        onInitialized(GPCWrapperException.noneException());

    }

    /**
     * Does nothing when init was given a null listener.
     */
    private void onInitialized(GPCWrapperException exception) {
        if (paymentClientInitializeListener != null) {
            paymentClientInitializeListener.onInitialized(exception);
        }
    }

    /**
     * Logs the configured mode name and then obtains the helper for the stored activity. Both init
     * and the lazy fallbacks in the query, consume and details methods go through here.
     */
    private void iapHelperInit() {
        LogUtils.d(TAG, "IAP_MODE:" + IAP_MODE.name());
        iapHelper = IapHelper.getInstance(activity);

    }


    /**
     * Only productId and orderParameter reach the library. orderParameter is sent as the
     * pass-through value and later compared with the value the library echoes back; developPayload
     * is only logged.
     */
    public void purchaseFlow(String productId, int flowType, String type, String PayLoad_PART2, String developPayload,
                             String orderParameter,
                             final GPCPaymentClientPurchasedListener listener) {
        LogUtils.d(TAG, "purchaseFlow developPayload:" + developPayload);
        // Stored before the asynchronous call so that onPayment, including its cancel branch,
        // reaches this listener.
        this.purchasedListener = listener;
        // 订单号作为透传参数传给三星，支付成功后用于校验
        String orderNumber = orderParameter;
        // Final copy captured by the anonymous callback for the pass-through comparison.
        final String orderNumberFinal = orderNumber;

        LogUtils.d(TAG, "Samsung pay orderNumber:" + orderNumber);
        // The result arrives later in onPayment. Each branch reaches purchasedListener at most
        // once, either through onPurchased or through onPurchaseCanceled.
        iapHelper.startPayment(productId, orderNumber, false, new OnPaymentListener() {
            @Override
            public void onPayment(ErrorVo errorVo, PurchaseVo purchaseVo) {
                if (errorVo != null) {
                    LogUtils.d(TAG, errorVo.dump());
                    // Success also needs the pass-through value to match. For example, order "A1"
                    // sent and "A1" returned gives a one-item purchase list; a null or different
                    // value gives error 979901 with a null list.
                    if (errorVo.getErrorCode() == ErrorVo.IAP_ERROR_NONE) {
                        LogUtils.d(TAG, "Samsung pay queryPurchases IAP_ERROR_NONE" + orderNumberFinal + "====" + purchaseVo.getPassThroughParam());
                        if (orderNumberFinal != null && purchaseVo.getPassThroughParam() != null && orderNumberFinal.equals(purchaseVo.getPassThroughParam())) {
                            // Wrapped in a list because the listener contract takes a list even
                            // for a single purchase.
                            List<PurchaseVo> purchasesList = new ArrayList<>();
                            purchasesList.add(purchaseVo);
                            onPurchasesUpdated(GPCWrapperException.noneException(), convertPurchases(purchasesList));
                        } else {

                            LogUtils.e(TAG, "passThroughParam is mismatched!");
                            onPurchasesUpdated(GPCWrapperException.exception(SAMSUNG_PAYMENT_ERROR_FOR_PURCHASEFLOW_PASSTHROUGH_VALUE_LOST + ""), null);
                        }
                    } else if (errorVo.getErrorCode() == ErrorVo.IAP_PAYMENT_IS_CANCELED) {
                        // 购买取消
                        LogUtils.d(TAG, "Samsung pay queryPurchases IAP_PAYMENT_IS_CANCELED " + errorVo.getErrorCode());
                        // Cancellation goes to onPurchaseCanceled rather than onPurchased, so the
                        // caller receives no error object for it.
                        if (purchasedListener != null) {
                            purchasedListener.onPurchaseCanceled();
                        }

                    } else if (errorVo.getErrorCode() == -1090) {
                        // 先前处理正在执行
                        LogUtils.e(TAG, "Samsung pay queryPurchases IAP_ERROR_ANOTHER_OPERATION_RUNNING " + errorVo.getErrorCode());
                        // The code logged as another operation running is reported the same way as
                        // any other library error, as its decimal string.
                        onPurchasesUpdated(GPCWrapperException.exception(errorVo.getErrorCode() + ""), null);
                    } else {
                        // 其他错误
                        LogUtils.d(TAG, "Samsung pay queryPurchases Other Error " + errorVo.getErrorCode());
                        onPurchasesUpdated(GPCWrapperException.exception(errorVo.getErrorCode() + ""), null);
                    }

                } else {
                    // A null ErrorVo is treated as a failure with wrapper code 979902.
                    onPurchasesUpdated(GPCWrapperException.exception(SAMSUNG_PAYMENT_ERROR_FOR_IABHELPER_ERROR_INFO_NULL + ""), null);
                }
            }
        });
    }


    /**
     * Common exit for purchase results. It reads the field, so it reports to whichever listener
     * the latest purchaseFlow call stored.
     */
    private void onPurchasesUpdated(GPCWrapperException exception, List<GPCPaymentClientPurchase> purchases) {
        if (purchasedListener != null) {
            purchasedListener.onPurchased(exception, purchases);
        }
    }

    /**
     * A null input gives null. A PurchaseVo whose conversion throws is logged and dropped, so the
     * result can be shorter than the input or even empty.
     */
    private List<GPCPaymentClientPurchase> convertPurchases(List<PurchaseVo> purchases) {
        if (purchases == null) {
            return null;
        }
        List<GPCPaymentClientPurchase> googlePayPurchasesList = new ArrayList<>();

        for (PurchaseVo purchase : purchases) {
            try {
                googlePayPurchasesList.add(new GPCPaymentClientPurchase(purchase));
            } catch (Exception e) {
                LogUtils.e(TAG, "Convert Purchases", e);
            }
        }
        return googlePayPurchasesList;
    }


    /**
     * 查询已拥有的消耗品
     * Query the owned consumable items.
     *
     * @param listener 查询结果监听器
     *                 Query result listener
     */

    public void queryPurchases(final GPCPaymentClientQueryPurchasesListener listener) {
        LogUtils.d(TAG, "Samsung pay queryPurchases");
        // Creates the helper lazily when init was never called.
        if (iapHelper == null) {
            iapHelperInit();
        }

        LogUtils.d(TAG, "Samsung pay queryPurchases iapHelper != null");

        // PRODUCT_TYPE_ITEM limits the query to items, and the callback then keeps only the
        // entries flagged as consumable.
        iapHelper.getOwnedList(IapHelper.PRODUCT_TYPE_ITEM, new OnGetOwnedListListener() {

            public void onGetOwnedProducts(ErrorVo errorVO, ArrayList<OwnedProductVo> ownedList) {
                LogUtils.d(TAG, "Samsung iapHelper.getOwnedList errorVO.getErrorCode():" + (errorVO != null ? errorVO.getErrorCode() : "null"));

                List<OwnedProductVo> consumableProducts;

                // On success, a null or empty owned list, or a list with no consumables, is
                // reported as success with a null list rather than an empty one.
                if (errorVO != null && errorVO.getErrorCode() == ErrorVo.IAP_ERROR_NONE) {
                    if (ownedList != null && ownedList.size() > 0) {
                        LogUtils.d(TAG, "Samsung iapHelper.getOwnedList size:" + ownedList.size());
                        consumableProducts = new ArrayList<>();

                        // 重要区分 消费商品
                        for (OwnedProductVo product : ownedList) {
                            LogUtils.d(TAG, "Samsung iapHelper.getOwnedList product:" + product.getJsonString());
                            // Non-consumable items are filtered out here, so the listener only
                            // ever receives items that consume accepts.
                            if (product.getIsConsumable()) {
                                LogUtils.d(TAG, "Samsung iapHelper.getOwnedList Consumable product:" + product.getJsonString());
                                consumableProducts.add(product);
                            }
                        }

                        if (consumableProducts.size() > 0) {
                            // For example, three owned items of which one is consumable give a
                            // one-element list, minus any item that fails conversion.
                            listener.onQueryPurchasesFinished(GPCWrapperException.noneException(), resultConvertPurchases(consumableProducts));
                        } else {
                            listener.onQueryPurchasesFinished(GPCWrapperException.noneException(), null);
                        }

                    } else {
                        listener.onQueryPurchasesFinished(GPCWrapperException.noneException(), null);
                    }

                } else if (errorVO != null && errorVO.getErrorCode() == -1090) {
                    // 先前处理正在执行
                    listener.onQueryPurchasesFinished(GPCWrapperException.exception(errorVO.getErrorCode() + ""), null);

                } else  if(errorVO != null && errorVO.getErrorCode() == -1002){
                    // This code gets its own branch but is reported exactly like the generic error
                    // path below.
                    listener.onQueryPurchasesFinished(GPCWrapperException.exception(errorVO.getErrorCode() + ""), null);
                }
                else {
                    // 其他错误，导致函数失败
                    if (errorVO != null) {
                        listener.onQueryPurchasesFinished(GPCWrapperException.exception(errorVO.getErrorCode() + ""), null);
                    } else {
                        // A null ErrorVo becomes wrapper code 979903.
                        listener.onQueryPurchasesFinished(GPCWrapperException.exception(SAMSUNG_PAYMENT_ERROR_FOR_OWNED_PRODUCT_NULL_PURCHASE + ""), null);
                    }

                }

            }
        });
    }


    /**
     * Unlike convertPurchases, a null input gives an empty list. Entries that fail conversion are
     * logged and dropped.
     */
    private List<GPCPaymentClientPurchase> resultConvertPurchases(List<OwnedProductVo> skuDetails) {
        List<GPCPaymentClientPurchase> googlePayPurchasesList = new ArrayList<>();
        if (skuDetails != null) {
            for (OwnedProductVo detail : skuDetails) {
                try {
                    googlePayPurchasesList.add(new GPCPaymentClientPurchase(detail));
                } catch (Exception e) {
                    LogUtils.e(TAG, "Convert SkuDetails", e);
                }
            }
        }
        return googlePayPurchasesList;
    }


    /**
     * 确认购买
     * Acknowledge purchase
     *
     * @param purchase 用户购买  User purchase
     * @param listener Callback interface for acknowledging purchase
     */


    public void acknowledgePurchase(GPCPaymentClientPurchase purchase, String paymentOrderJsonString,
                                    final GPCPaymentClientAcknowledgePurchaseListener listener) {
        // 不做处理，直接等同于成功
        listener.onAcknowledgeFinished(GPCWrapperException.noneException());

    }


    /**
     * Consume purchase
     * 消耗商品，非消耗品直接返回错误
     * Consumes the purchase; non-consumable items return an error.
     */


    public void consume(GPCPaymentClientPurchase purchase, final GPCPaymentClientConsumePurchaseListener listener) {
        // purchase must be non-null. isConsumable decides between the library call and an
        // immediate 979905 error.
        LogUtils.d(TAG, "Samsung pay consume isConsumable:" + purchase.isConsumable());

        if (purchase.isConsumable()) {

            if (iapHelper == null) {
                iapHelperInit();
            }


            LogUtils.d(TAG, "Samsung pay consume item:" + purchase.getSku());

            // Consumes by purchase id. The same purchase object is passed back to the listener on
            // every outcome, success or failure.
            iapHelper.consumePurchasedItems(purchase.getPurchaseId(), new OnConsumePurchasedItemsListener() {
                @Override
                public void onConsumePurchasedItems(ErrorVo errorVO, ArrayList<ConsumeVo> consumeList) {

                    if (errorVO != null) {
                        LogUtils.d(TAG, "Samsung pay consume errorVO.getErrorCode():" + errorVO.getErrorCode());
                        // Only IAP_ERROR_NONE counts as success; every other code is reported as
                        // its decimal string.
                        if (errorVO.getErrorCode() == ErrorVo.IAP_ERROR_NONE) {
                            listener.onConsumeFinished(GPCWrapperException.noneException(), purchase);

                        } else if (errorVO != null && errorVO.getErrorCode() == -1090) {
                            // 先前处理正在执行
                            listener.onConsumeFinished(GPCWrapperException.exception(errorVO.getErrorCode() + ""), purchase);

                        } else {
                            // 其他错误，导致函数失败
                            listener.onConsumeFinished(GPCWrapperException.exception(errorVO.getErrorCode() + ""), purchase);
                        }


                    } else {
                        // A null ErrorVo becomes wrapper code 979904.
                        listener.onConsumeFinished(GPCWrapperException.exception(SAMSUNG_PAYMENT_ERROR_FOR_CONSUME_NULL_PURCHASE + ""), purchase);
                    }
                }

            });

        } else {
            // Non-consumable purchases never reach the library and fail with 979905.
            listener.onConsumeFinished(GPCWrapperException.exception(SAMSUNG_PAYMENT_ERROR_FOR_NO_CONSUME + ""), purchase);
        }
    }


    /**
     * 查询开发者对商品的详细信息
     * Query developer specific information for a product in the store
     *
     * @param skuType     要查询的商品ID列表
     *                    IDs of the items to query
     * @param skuList     未使用
     *                    Unused
     * @param skuListener 商品监听器
     *                    Item listener
     */

    public void querySkuDetails(List<String> skuType, List<String> skuList,
                                final GPCPaymentClientQuerySkuDetailsResponseListener skuListener) {

        // Creates the helper lazily when init was never called; skuType must be non-null because
        // it is read right below.
        if (iapHelper == null) {
            iapHelperInit();
        }
        LogUtils.i(TAG, "querySkuDetails====== inAppSkus.size:" + skuType.toString());

        // 这是用","连接的商品ID组成的字符串
        String consume_itemIds = "";
        // Joins the ids with a trailing comma each, so [a, b, c] gives "a,b,c,". The last comma is
        // trimmed next.
        for( int i=0;i<skuType.size();i++) {
            consume_itemIds = consume_itemIds + skuType.get(i) + ",";
        }
        // For an empty skuType list the string stays empty, nothing is trimmed, and the library
        // receives an empty id string.
        if (consume_itemIds != null && !consume_itemIds.equals("")) {
            consume_itemIds = consume_itemIds.substring(0, consume_itemIds.length() - 1);
        }

        LogUtils.i(TAG, "querySkuDetails====== itemsid:" + consume_itemIds);

        // Every returned product is logged as JSON before the error code is examined.
        iapHelper.getProductsDetails(consume_itemIds, new OnGetProductsDetailsListener() {

            public void onGetProducts(ErrorVo errorVO, ArrayList<ProductVo> productList) {
                LogUtils.i(TAG, "getProductsDetails errorVO.getErrorCode():" + (errorVO != null ? errorVO.getErrorCode() : "null"));


                if (productList != null) {
                    for (int i = 0; i < productList.size(); i++) {
                        LogUtils.i(TAG, productList.get(i).getJsonString());
                    }
                }


                if (errorVO != null) {
                    if (errorVO.getErrorCode() == ErrorVo.IAP_ERROR_NONE) {
                        // On success, a null productList converts to an empty list rather than
                        // null; failures always pass null.
                        skuListener.onSkuDetailsResponse(GPCWrapperException.noneException(), convertSkuDetails(productList));
                    } else if (errorVO != null && errorVO.getErrorCode() == -1090) {
                        // 先前处理正在执行
                        skuListener.onSkuDetailsResponse(GPCWrapperException.exception(errorVO.getErrorCode() + ""), null);

                    } else {
                        // 其他错误，导致函数失败
                        skuListener.onSkuDetailsResponse(GPCWrapperException.exception(errorVO.getErrorCode() + ""), null);
                    }

                } else {
                    // A null ErrorVo becomes wrapper code 979906.
                    skuListener.onSkuDetailsResponse(GPCWrapperException.exception(SAMSUNG_PAYMENT_ERROR_FOR_REQUEST_PRODUCT_NULL_PURCHASE + ""), null);
                }
            }
        });
    }


    /**
     * Uses the same drop-on-failure conversion as the purchase converters, mapping each ProductVo
     * to a sku-detail bean and returning an empty list for null input.
     */
    private List<GPCPaymentClientSkuDetails> convertSkuDetails(List<ProductVo> skuDetails) {
        List<GPCPaymentClientSkuDetails> googlePaySkuDetailsList = new ArrayList<>();
        if (skuDetails != null) {
            for (ProductVo detail : skuDetails) {
                try {
                    googlePaySkuDetailsList.add(new GPCPaymentClientSkuDetails(detail));
                } catch (Exception e) {
                    LogUtils.e(TAG, "Convert SkuDetails", e);
                }
            }
        }
        return googlePaySkuDetailsList;
    }


    /**
     * 释放三星支付助手
     * Dispose the Samsung IAP helper
     */
    public void destroy() {
        // Disposes the helper only if one was created; the field and initState keep their current
        // values.
        if (iapHelper != null) {
            iapHelper.dispose();
        }
    }


    /**
     * 处理活动结果回调
     * Process activity result callback
     *
     * @param requestCode 请求码
     *                    Request code
     * @param resultCode  结果码
     *                    Result code
     * @param data        数据
     *                    data
     * @return 如果返回true,则表示已使用该值，否则表示未使用
     * If it returns true, it means that the value has been used, otherwise it means that it has not been used
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Always returns false, reporting every activity result as not used by this client.
        return false;
    }


    /** The store-choosing proxy's purchase: the payload is the order sent as the pass-through value. */
    @Override
    public void purchaseFlow(String product, String type, String payload, String extraData, String notes,
                             GPCPaymentClientPurchasedListener listener) {
        // Arguments are reordered: payload becomes orderParameter, extraData fills PayLoad_PART2,
        // notes fills developPayload, and flowType is fixed at 1.
        purchaseFlow(product, 1, type, extraData, notes, payload, listener);
    }

    @Override
    public void consume(GPCPaymentClientPurchase purchase, String signType, GPCPaymentClientConsumePurchaseListener listener) {
        // signType is dropped, and consumption follows the same consumable check and library call
        // as the two-argument consume.
        consume(purchase, listener);
    }
}

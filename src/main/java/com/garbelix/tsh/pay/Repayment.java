/*
 * Runs a repayment purchase over Google Play on top of PurchaseProcessor and reports each outcome
 * to an IGPCRepaymentListener. initialize builds the purchase client, processor, item loader and
 * transaction querier and starts preparation, whose result arrives in
 * onGPCPurchasePreparingFinished and decides isAvailable. repay then stores the item and buys it
 * by id, so the purchase callbacks can report that item. queryProducts loads items, keeps
 * category-11 ones as products and checks existing purchases for a matching SKU. destroy drops
 * every component and resets the flags so initialize can run again.
 */
package com.garbelix.tsh.pay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.garbelix.operations.base.CompatProxyManager;
import com.garbelix.wrapper.sdk.error.GPCException;
import com.garbelix.wrapper.sdk.error.utils.GPCExceptionUtils;
import com.garbelix.wrapper.util.LogUtils;
import com.garbelix.ops.PurchaseClient;
import com.garbelix.payment.wrapper.sdk.payment.GPCPayment.GPCPurchaseFailureType;
import com.garbelix.payment.wrapper.sdk.payment.GPCRepaymentCompatProxy;
import com.garbelix.payment.wrapper.sdk.payment.IGPCRepayment;
import com.garbelix.payment.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.payment.wrapper.sdk.payment.listener.IGPCRepaymentListener;
import com.garbelix.payment.wrapper.sdk.payment.listener.IQueryRepaymentProductsListener;
import com.garbelix.ops.PurchaseProcessor;
import com.garbelix.tsh.pay.bean.GPCGameItem;
import com.garbelix.tsh.pay.bean.GPCPaymentGatewayResult;
import com.garbelix.tsh.pay.bean.GPCProduct;
import com.garbelix.tsh.pay.bean.GPCRepaymentItem;
import com.garbelix.tsh.pay.bean.PaymentType;
import com.garbelix.tsh.pay.flow.composing.PaymentItemsLoadingManager;
import com.garbelix.tsh.pay.flow.listener.ILoadItemsListener;
import com.garbelix.tsh.pay.flow.listener.IPurchaseStateListener;
import com.garbelix.tsh.pay.flow.purchase.TransactionQuerier;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class Repayment implements IGPCRepayment, IPurchaseStateListener {

    public static final String TAG = "Repayment";

    public PurchaseProcessor purchaseProcessor;

    public IGPCRepaymentListener listener;

    public PurchaseClient purchaseClient;

    /**
     * Set true when initialize starts and false once preparation reports back, so only one
     * initialization can be in flight.
     */
    public AtomicBoolean initializing = new AtomicBoolean(false);

    /**
     * Becomes true once preparation has completed, whatever its outcome, and from then on
     * initialize returns early until destroy resets it.
     */
    public boolean preparing = false;

    /**
     * True only if the last preparation returned no error.
     */
    public boolean preparationSucceeded = false;

    /**
     * The item of the current repay call; every purchase callback reports this field, so it stays
     * null until a repay call passes the availability check.
     */
    public GPCRepaymentItem repaymentItem;

    public PaymentItemsLoadingManager itemsLoadingManager;

    public TransactionQuerier transactionQuerier;

    /**
     * The proxy supplies the user id read in initialize, so setRepaymentCompatProxy must be called
     * before initialize to affect that id.
     */
    public GPCRepaymentCompatProxy compatProxy = new RepaymentDefaultCompatProxy();

    public final boolean isAvailable(){
        // All three must hold: preparation finished, it succeeded and no initialize is running;
        // e.g. after a failed preparation preparing is true but preparationSucceeded is false, so
        // repay fails with 220201.
        return preparationSucceeded && !initializing.get() && preparing;
    }

    @Override
    public void destroy() {
        LogUtils.i(TAG, "destroy");
        // With these flags cleared and the components released, a later initialize starts from
        // scratch instead of being ignored.
        initializing = new AtomicBoolean(false);
        preparing = false;
        preparationSucceeded = false;
        purchaseClient = null;

        if (purchaseProcessor != null){
            purchaseProcessor.destroy();
            purchaseProcessor = null;
        }

        if (itemsLoadingManager != null){
            itemsLoadingManager.destroy();
            itemsLoadingManager = null;
        }

        if (transactionQuerier != null){
            transactionQuerier.destroy();
            transactionQuerier = null;
        }
    }

    @Override
    public void initialize(Activity activity, IGPCRepaymentListener listener) {
        LogUtils.i(TAG, "initialize");
        // preparing is checked first, so a finished preparation, even a failed one, blocks
        // re-initialization until destroy.
        if (preparing){
            LogUtils.w(TAG, "Do not repeatedly call initialize !");
            return;
        }
        // compareAndSet lets only one caller start; a second call while preparation is pending is
        // logged and ignored.
        if (initializing.compareAndSet(false, true)){
            this.listener = listener;

            purchaseClient = new PurchaseClient(PaymentType.GOOGLE_PLAY);
            // The same user id feeds both the purchase processor and the items loader.
            final String userId = compatProxy.getUserId();
            purchaseProcessor = new PurchaseProcessor(activity, PaymentType.GOOGLE_PLAY, CompatProxyManager.sharedInstance().getProxy().getGameId(), userId, purchaseClient);
            itemsLoadingManager = new PaymentItemsLoadingManager(activity, PaymentType.GOOGLE_PLAY, userId, "android", purchaseClient);
            transactionQuerier = new TransactionQuerier(activity, PaymentType.GOOGLE_PLAY);
            // Passing this as the state listener makes the preparation result arrive through
            // onGPCPurchasePreparingFinished below.
            purchaseProcessor.prepare(this);
        }else {
            LogUtils.w(TAG, "Do not call initialize while it is initializing now !");
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.i(TAG, "onActivityResult:" + requestCode);
        // Needs initialize to have run; purchaseProcessor is null before it and after destroy.
        return purchaseProcessor.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onGPCSubscriptionShouldMakeRecurringPaymentsInstead(GPCGameItem item) {
    }

    @Override
    public void onGPCPurchaseFailed(GPCException e, GPCPurchaseFailureType failureType, GPCPaymentClientPurchase data) {
        LogUtils.i(TAG, "onGPCPurchaseFailed");
        e.printReadableUniqueCode();
        // Gateway failures go to onGatewayFailed with 220204, a user cancel to
        // onTransactionPurchaseFailed with 220203, and every other type to
        // onTransactionPurchaseFailed with 220202.
        if (failureType == GPCPurchaseFailureType.GPC_GATEWAY){
            listener.onGatewayFailed(GPCExceptionUtils.instantiatedGPCException("220204", "10"), repaymentItem);
        }else if (failureType == GPCPurchaseFailureType.IAB_CANCELED){
            listener.onTransactionPurchaseFailed(GPCExceptionUtils.instantiatedGPCException("220203", "10"), repaymentItem);
        }else {
            listener.onTransactionPurchaseFailed(GPCExceptionUtils.instantiatedGPCException("220202", "10"), repaymentItem);
        }
    }

    @Override
    public void OnGPCPurchaseFailedDueToThePendingPurchaseOfTheSameItem(GPCException e, String s) {
        LogUtils.i(TAG, "PurchaseFailedDueToThePendingPurchaseOfTheSameItem");
        // A pending purchase of the same item is reported as a transaction failure with its own
        // code, 220205.
        listener.onTransactionPurchaseFailed(GPCExceptionUtils.instantiatedGPCException("220205", "10"), repaymentItem);
    }

    @Override
    public void onGPCPurchaseFinished(GPCException e, GPCPaymentClientPurchase gpcPurchase, GPCPaymentGatewayResult result) {
        LogUtils.i(TAG, "onGPCPurchaseFinished");
        // The gateway result is only logged; the listener receives a none exception whatever e
        // holds.
        if (result != null){
            LogUtils.i(TAG, "GPCPaymentGatewayResult:" + result.deliveryState());
        }
        listener.onTransactionPurchaseFinished(GPCException.noneException(), repaymentItem);
    }

    @Override
    public void onGPCPurchasePreparingFinished(GPCException e) {
        LogUtils.i(TAG, "onGPCPurchasePreparingFinished");
        // Marks preparation as finished and clears initializing whatever the outcome, so
        // isAvailable then depends only on preparationSucceeded.
        preparing = true;
        initializing.set(false);

        if (e.isNone()) {
            preparationSucceeded = true;
        } else {
            preparationSucceeded = false;
            e.printReadableUniqueCode();
        }

    }

    @Override
    public void onGPCPurchaseStartingFinished(GPCException e) {
        LogUtils.i(TAG, "onGPCPurchaseStartingFinished");
        // Maps this callback to onRepaymentFailed with 220201, the same code repay uses when the
        // flow is unavailable.
        listener.onRepaymentFailed(GPCExceptionUtils.instantiatedGPCException("220201", "10"), repaymentItem);
    }

    @Override
    public void onGPCPurchaseSuccessFromPlatfrom(GPCPaymentClientPurchase object) {
        LogUtils.i(TAG, "onGPCPurchaseSuccessFromPlatfrom");
        // A purchase the platform reports as successful is passed on as purchased, with a none
        // exception and the current item.
        listener.onTransactionPurchasePurchased(GPCException.noneException(), repaymentItem);
    }

    @Override
    public void queryProducts(IQueryRepaymentProductsListener listener) {
        LogUtils.i(TAG, "queryProducts");
        // Wraps the querier made by initialize, so this needs initialize first; the caller's
        // listener receives the final result.
        ProductQueryListener productQueryListener = new ProductQueryListener(transactionQuerier, listener);
        itemsLoadingManager.loadItems(productQueryListener);
    }

    public static class ProductQueryListener implements ILoadItemsListener{

        public TransactionQuerier transactionQuerier;
        public IQueryRepaymentProductsListener listener;

        public ProductQueryListener(TransactionQuerier transactionQuerier, IQueryRepaymentProductsListener listener) {
            this.transactionQuerier = transactionQuerier;
            this.listener = listener;
        }

        @Override
        public void onPaymentItemsLoadFinished(GPCException e, List<GPCGameItem> list) {
            LogUtils.i(TAG, "onPaymentItemsLoadFinished");
            // A load error passes straight through with false and an empty list, and no
            // transactions are queried.
            if (e.isOccurred()){
                listener.onQueried(e, false, new ArrayList<>());
            }else {
                queryTransactions(list);
            }
        }

        public final void queryTransactions(List<GPCGameItem> gameItemList) {
            final List<GPCProduct> products = buildProducts(gameItemList);
            // With no listener nothing is queried and nothing is reported.
            if (listener != null){
                transactionQuerier.queryTransactions(new TransactionQuerier.GPCQueryTransactionListener() {
                    @Override
                    public void onQueriedFinish(GPCException e, List<GPCPaymentClientPurchase> data) {
                        LogUtils.i(TAG, "query transactions finish");
                        // The query's own exception is not passed on: the caller receives a none
                        // exception, whether any returned purchase's SKU equals a product id, and
                        // the built products.
                        listener.onQueried(GPCException.noneException(), matchesAnyProduct(data, products), products);
                    }
                });
            }
        }

        public final List<GPCProduct> buildProducts(List<GPCGameItem> gameItemList) {
            List<GPCProduct> list = new ArrayList<>();
            if (gameItemList != null && gameItemList.size() > 0){
                for (GPCGameItem item : gameItemList) {
                    // category 11: repayment item
                    if (item.getCategory() == 11){
                        GPCProduct product = new GPCProduct();
                        // The item's numeric id becomes the product id that matchesAnyProduct
                        // compares with purchase SKUs, e.g. item id 1001 matches SKU "1001".
                        product.id = String.valueOf(item.getId());
                        product.price = item.getPurchase().getThirdPlatformOriginalCurrencyPrice();
                        // Left empty; only the currency code and the Google Play micros amount
                        // describe the price beyond the display price.
                        product.currencySymbol = "";
                        product.currencyCode = item.getPurchase().getThirdPlatformPriceCurrencyCode();
                        product.priceAmountMicros = item.getPurchase().getGooglePlayPriceAmountMicros();
                        list.add(product);
                    }
                }
            }
            return list;
        }

        public final boolean matchesAnyProduct(List<GPCPaymentClientPurchase> list, List<GPCProduct> products) {
            // A null or empty list on either side gives false.
            if (list != null && list.size() > 0 && products != null && products.size() > 0){
                for (GPCPaymentClientPurchase orders : list) {
                    for (GPCProduct productOne : products) {
                        // Returns at the first purchase whose SKU equals any product id.
                        if (TextUtils.equals(productOne.id, orders.getSku())){
                            LogUtils.i(TAG, "find a order with same order id from orders.");
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }

    @Override
    public void repay(GPCRepaymentItem repaymentItem) {
        LogUtils.i(TAG, "repay");
        // When the flow is not ready this fails with 220201 and reports the passed item, since the
        // field is not updated on this path.
        if (!isAvailable()){
            LogUtils.i(TAG, "isAvailable false");
            listener.onRepaymentFailed(GPCExceptionUtils.instantiatedGPCException("220201", "10"), repaymentItem);
            return;
        }

        listener.onTransactionPurchasePurchasing(GPCException.noneException(), repaymentItem);
        // Stored before purchase starts, so the processor callbacks, which report this field,
        // refer to this item.
        this.repaymentItem = repaymentItem;
        purchaseProcessor.purchase(repaymentItem.id, null);
    }

    @Override
    public void setRepaymentCompatProxy(GPCRepaymentCompatProxy proxy) {
        // Replacing the proxy after initialize does not change the user id already given to the
        // processor and items loader.
        this.compatProxy = proxy;
    }
}

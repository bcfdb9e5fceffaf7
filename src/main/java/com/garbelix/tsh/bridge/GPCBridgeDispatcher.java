/*
 * Holds the one repayment the game registered and the listener of the ticket page that called init
 * last, and passes data between them. Page requests such as a product query or a repay read the
 * repayment under the lock, then call it outside the lock. The repayment's stage callbacks come
 * back through one fixed listener, which forwards each stage to the current page listener if there
 * is one. Until register is called, product queries answer with a failure and repay throws.
 */
package com.garbelix.tsh.bridge;

import android.app.Activity;
import android.content.Intent;

import com.garbelix.operations.base.JavaScriptHandlerImpl;
import com.garbelix.payment.wrapper.sdk.payment.IGPCRepayment;
import com.garbelix.payment.wrapper.sdk.payment.listener.IGPCRepaymentListener;
import com.garbelix.tsh.pay.bean.GPCProduct;
import com.garbelix.tsh.pay.bean.GPCRepaymentItem;
import com.garbelix.wrapper.sdk.error.GPCException;

import org.json.JSONArray;

/**
 * Joins the ticket pages to the repayment the game registered: the page's product list and
 * purchases go to it, and its purchase stages come back to the page shown last.
 */
public class GPCBridgeDispatcher {
    /**
     * Created eagerly, so sharedInstance needs no locking.
     */
    private static final GPCBridgeDispatcher instance = new GPCBridgeDispatcher();
    /**
     * Guarded by this object's lock, and null until register is called.
     */
    private IGPCRepayment repayment;
    /**
     * Volatile instead of locked, because init writes it without the lock and the stage callbacks
     * read it on whatever thread the repayment calls back on.
     */
    private volatile OnBridgeRepaymentInitListener listener;

    /**
     * Passed to every repayment at initialize. Each callback copies the page listener once, so a
     * concurrent init cannot null it between the check and the call.
     */
    private final IGPCRepaymentListener repaymentListener = new IGPCRepaymentListener() {
        @Override
        public void onTransactionPurchasePurchased(GPCException exception, GPCRepaymentItem item) {
            OnBridgeRepaymentInitListener l = listener;
            if (l != null) {
                l.onTransactionPurchasePurchased();
            }
        }

        @Override
        public void onRepaymentFailed(GPCException exception, GPCRepaymentItem item) {
            OnBridgeRepaymentInitListener l = listener;
            if (l != null) {
                // The page gets only the integer error code, not the exception or the item.
                l.onRepaymentFailed(exception.getCodeInteger());
            }
        }

        @Override
        public void onGatewayFailed(GPCException exception, GPCRepaymentItem item) {
            OnBridgeRepaymentInitListener l = listener;
            if (l != null) {
                l.onGatewayFailed(exception.getCodeInteger());
            }
        }

        @Override
        public void onTransactionPurchasePurchasing(GPCException exception, GPCRepaymentItem item) {
            OnBridgeRepaymentInitListener l = listener;
            if (l != null) {
                l.onTransactionPurchasePurchasing();
            }
        }

        /**
         * The player's own cancel (220203) is told apart from the other failures.
         */
        @Override
        public void onTransactionPurchaseFailed(GPCException exception, GPCRepaymentItem item) {
            OnBridgeRepaymentInitListener l = listener;
            if (l != null) {
                // For example, the code "220203" maps to TRANSACTION_PURCHASE_CANCEL and any other
                // code maps to TRANSACTION_PURCHASE_FAILED. The raw integer code goes along as the
                // second argument.
                int code = "220203".equals(exception.getCode()) ? JavaScriptHandlerImpl.TRANSACTION_PURCHASE_CANCEL
                        : JavaScriptHandlerImpl.TRANSACTION_PURCHASE_FAILED;
                l.onTransactionPurchaseFailed(code, exception.getCodeInteger());
            }
        }

        @Override
        public void onTransactionPurchaseFinished(GPCException exception, GPCRepaymentItem item) {
            OnBridgeRepaymentInitListener l = listener;
            if (l != null) {
                l.onTransactionPurchaseFinished();
            }
        }
    };

    public static GPCBridgeDispatcher sharedInstance() {
        return instance;
    }

    /**
     * The game's repayment, started once on the activity it was registered from.
     */
    public synchronized void register(Activity activity, IGPCRepayment repayment) {
        // The old repayment is destroyed before the swap, so two never listen at once. Registering
        // the same object again destroys it and then initializes it anew.
        if (this.repayment != null) {
            this.repayment.destroy();
        }
        this.repayment = repayment;
        // Initialized inside the lock, so a concurrent query cannot pick up a repayment that has
        // not yet started.
        repayment.initialize(activity, repaymentListener);
    }

    /**
     * The ticket page shown now; the repayment's stages go to it from here on.
     */
    public void init(Activity host, OnBridgeRepaymentInitListener listener) {
        // Overwrites the earlier page's listener, so only the page that called init last hears
        // purchase stages. Passing null stops forwarding.
        this.listener = listener;
    }

    public synchronized boolean isRepaymentEnable() {
        // True once any repayment is registered; this class never clears it.
        return repayment != null;
    }

    public synchronized void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is dropped silently when no repayment is registered.
        if (repayment != null) {
            repayment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Answers 100101 with the products, 100103 when the player still holds a purchase of one of
     * them, 100102 when they can't be had.
     */
    public void onQueryProducts(final OnQueryProductsResultListener resultListener) {
        // The repayment is read under the lock and used outside it, so a slow query does not block
        // register or other callers.
        IGPCRepayment current;
        synchronized (this) {
            current = repayment;
        }
        if (current == null) {
            // A sub-code of 0 means no underlying error code is available.
            resultListener.onQueried(JavaScriptHandlerImpl.QUERY_PRODUCTS_FAILED, null, 0);
            return;
        }
        current.queryProducts((exception, hasProcessingOrder, products) -> {
            // When the query itself fails, its integer code is passed as the sub-code.
            if (exception.isOccurred()) {
                resultListener.onQueried(JavaScriptHandlerImpl.QUERY_PRODUCTS_FAILED, null, exception.getCodeInteger());
                return;
            }
            JSONArray array = new JSONArray();
            try {
                // If any product's JSON conversion throws, the whole answer fails; a partial list
                // is never sent.
                for (GPCProduct product : products) {
                    array.put(product.toJson());
                }
            } catch (Exception e) {
                resultListener.onQueried(JavaScriptHandlerImpl.QUERY_PRODUCTS_FAILED, null, 0);
                return;
            }
            // For example, products queried successfully while an order is in progress give
            // HAS_PROCESSING_ORDER, and the full array still goes along.
            resultListener.onQueried(hasProcessingOrder ? JavaScriptHandlerImpl.HAS_PROCESSING_ORDER
                    : JavaScriptHandlerImpl.QUERY_PRODUCTS_SUCCESS, array, 0);
        });
    }

    public void onRepay(String productId) {
        IGPCRepayment current;
        synchronized (this) {
            current = repayment;
        }
        if (current == null) {
            // Unlike in onQueryProducts, a missing repayment here is a caller error, not an answer
            // to the page.
            throw new IllegalStateException("no repayment registered");
        }
        // Only the product id is passed; the outcome arrives later through repaymentListener.
        current.repay(new GPCRepaymentItem(productId));
    }
}

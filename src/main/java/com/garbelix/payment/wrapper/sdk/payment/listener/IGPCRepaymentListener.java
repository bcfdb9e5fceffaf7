package com.garbelix.payment.wrapper.sdk.payment.listener;

import com.garbelix.tsh.pay.bean.GPCRepaymentItem;
import com.garbelix.wrapper.sdk.error.GPCException;

/**
 * <p>
 * 補款流程各個階段的回調監聽
 * <p>
 * A listener interface for the callbacks of each stage of the repayment flow.
 */

public interface IGPCRepaymentListener {
    /**
     * 已購買
     * @param exception 購買結果的狀態
     * @param purchasePaymentItem 元購買項目
     */
    public void onTransactionPurchasePurchased(GPCException exception, GPCRepaymentItem purchasePaymentItem);

    /**
     * 補款失敗
     * @param exception  購買結果的狀態
     * @param purchasePaymentItem 元購買項目
     */
    public void onRepaymentFailed(GPCException exception, GPCRepaymentItem purchasePaymentItem);

    /**
     * Gateway金流接口失敗
     *
     * @param exception      失敗的狀態
     * @param purchasePaymentItem 元購買項目
     */
    public void onGatewayFailed(GPCException exception, GPCRepaymentItem purchasePaymentItem);

    /**
     * 購買進行中
     *
     * @param exception           購買結果的狀態
     * @param purchasePaymentItem 元購買項目
     */
    public void onTransactionPurchasePurchasing(GPCException exception, GPCRepaymentItem purchasePaymentItem);

    /**
     * 購買失敗
     *
     * @param exception           購買結果的狀態
     * @param purchasePaymentItem 元購買項目
     */
    public void onTransactionPurchaseFailed(GPCException exception, GPCRepaymentItem purchasePaymentItem);

    /**
     * 交易結束
     *
     * @param exception           交易結果的狀態
     * @param purchasePaymentItem 元購買項目
     */
    public void onTransactionPurchaseFinished(GPCException exception, GPCRepaymentItem purchasePaymentItem);
}

package com.garbelix.payment.wrapper.sdk.payment.flow.client.listener;

import com.garbelix.payment.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.wrapper.sdk.error.GPCWrapperException;

import java.util.List;

public interface GPCPaymentClientPurchasedListener {
    /**
     * 支付流程结束时回调
     * Called when the payment flow finishes
     *
     * @param exception 支付成功时返回{@link GPCWrapperException#noneException()}，否则返回对应的{@link GPCWrapperException}
     *                  {@link GPCWrapperException#noneException()} on success, otherwise the error.
     * @param purchases 当从支付流返回产品详细信息时，如果支付成功，则返回包含产品信息的列表；如果支付失败，则返回null 。
     *                  When returning product details from the payment flow, if the payment is successful, the returned list contains product information; if the payment fails, returns null.
     */
    void onPurchased(GPCWrapperException exception, List<GPCPaymentClientPurchase> purchases);

    /**
     * Sent instead of onPurchased when the user cancels, so no result list follows.
     */
    void onPurchaseCanceled();

}

package com.garbelix.payment.wrapper.sdk.payment.flow.client.listener;

import com.garbelix.wrapper.sdk.error.GPCWrapperException;

/**
 * GP支付客户端初始化监听器
 * Gp payment Client initialization listener
 *
 */

public interface GPCPaymentClientInitializeListener {
    /**
     *Initialization completed, return initialization state
     *
     * @param exception 初始化成功后调用该接口，返回{@link GPCWrapperException#noneException()}类型，当初始化异常时，返回{@link GPCWrapperException}
     * After the initialization succeeds, call the interface,Return when it is{@link GPCWrapperException#noneException()}type,When initialization anomalies occur, return{@link GPCWrapperException}.
     */
    void onInitialized(GPCWrapperException exception);
}

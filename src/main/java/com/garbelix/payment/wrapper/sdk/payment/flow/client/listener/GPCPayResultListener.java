/*
 * Callback that receives the wrapper error and the result bean when a payment finishes.
 */
package com.garbelix.payment.wrapper.sdk.payment.flow.client.listener;

import com.garbelix.wrapper.sdk.error.GPCWrapperException;
import com.garbelix.payment.wrapper.sdk.payment.bean.GPCPayResult;

public interface GPCPayResultListener {
    void onPayFinish(GPCWrapperException gpException, GPCPayResult gpcPayResult);
}

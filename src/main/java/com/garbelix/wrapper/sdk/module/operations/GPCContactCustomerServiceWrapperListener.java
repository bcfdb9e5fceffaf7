/*
 * Callback that reports only whether a customer-service contact attempt succeeded.
 */
package com.garbelix.wrapper.sdk.module.operations;

public interface GPCContactCustomerServiceWrapperListener {

    public void onComplete(boolean isSuccess);
}

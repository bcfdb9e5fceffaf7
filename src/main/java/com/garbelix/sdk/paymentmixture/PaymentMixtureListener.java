/*
 * Single-method callback that receives an action name with its success and fail callback names.
 */
package com.garbelix.sdk.paymentmixture;

public interface PaymentMixtureListener {
    void onPaymentMixtureEvent(String action, String successCallback, String failCallback);
}

/*
 * Names three states, LOADING, SUCCESS and ERROR, with no data attached.
 */
package com.garbelix.sdk.paymentmixture.bean;

public enum PurchaseDetailState {
    LOADING, SUCCESS, ERROR,
}

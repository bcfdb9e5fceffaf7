package com.garbelix.tsh.pay.bean;

/**
 * The store a repayment goes through.
 */
public enum PaymentType {
    /**
     * The one store type; TransactionQuerier builds a Google Billing client for it.
     */
    GOOGLE_PLAY
}

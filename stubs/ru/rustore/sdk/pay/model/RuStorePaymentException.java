/*
 * Stand-in for the RuStore pay SDK (a billing service not served by Maven Central): a store that
 * is there, with its user signed in, and answers unpaid.
 */
package ru.rustore.sdk.pay.model;

public class RuStorePaymentException extends RuntimeException {
    public RuStorePaymentException(String message) {
        super(message);
    }

    public static class ProductPurchaseException extends RuStorePaymentException {
        public ProductPurchaseException(String message) {
            super(message);
        }
    }

    public static class ProductPurchaseCancelled extends RuStorePaymentException {
        public ProductPurchaseCancelled() {
            super("The user cancelled the purchase");
        }
    }
}

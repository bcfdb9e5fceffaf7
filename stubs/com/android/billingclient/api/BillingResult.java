/*
 * Stand-in for Google Play Billing (com.android.billingclient): no published version has both the
 * list form of ProductDetailsResponseListener and the discount and quantity details that the code
 * calls, and this host has no Play Store. A store that is there and answers unpaid.
 */
package com.android.billingclient.api;

public final class BillingResult {
    private int responseCode;
    private String debugMessage = "";

    public BillingResult() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    public static class Builder {
        private final BillingResult result = new BillingResult();

        public Builder setResponseCode(int responseCode) {
            result.responseCode = responseCode;
            return this;
        }

        public Builder setDebugMessage(String debugMessage) {
            result.debugMessage = debugMessage;
            return this;
        }

        /**
         * Returns one shared instance, so later setters change results already built.
         */
        public BillingResult build() {
            return result;
        }
    }
}

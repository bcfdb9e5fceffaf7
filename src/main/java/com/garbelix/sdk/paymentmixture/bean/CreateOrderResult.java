package com.garbelix.sdk.paymentmixture.bean;

/**
 * The host's answer to create_order: the payment method's trade type and the page to pay on.
 */
public class CreateOrderResult {
    /**
     * Both fields stay null until their setters run; nothing here checks them.
     */
    private String tradeType;
    private String payUrl;

    public String getTradeType() {
        return tradeType;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    @Override
    public String toString() {
        // Prints payUrl in full wherever this is logged.
        return "CreateOrderResult{tradeType='" + tradeType + "', payUrl='" + payUrl + "'}";
    }
}

package com.garbelix.tsh.pay.bean;

/**
 * What the game's server said about delivering a paid item.
 */
public class GPCPaymentGatewayResult {
    private final String deliveryState;

    public GPCPaymentGatewayResult(String deliveryState) {
        this.deliveryState = deliveryState;
    }

    /**
     * The server's text, passed on as given; no set of values is checked here.
     */
    public String deliveryState() {
        return deliveryState;
    }
}

/*
 * Holds one pricing phase's values, set once in the constructor and read back unchanged through
 * getters; nothing is checked or converted.
 */
package com.garbelix.payment.wrapper.sdk.payment.bean;

/**
 * One pricing phase of a subscription offer: its price, the billing period (ISO 8601, "P1M"), how
 * many periods it lasts and whether it recurs.
 */
public class GPCPaymentClientPricingPhase {
    /**
     * The price as display text, as the store formatted it.
     */
    private final String formattedPrice;
    /**
     * Price in millionths of the currency unit: 4990000 is 4.99.
     */
    private final long priceAmountMicros;
    private final String priceCurrencyCode;
    private final String billingPeriod;
    private final int billingCycleCount;
    /**
     * The recurrence code as the store gave it; nothing here interprets it.
     */
    private final int recurrenceMode;

    public GPCPaymentClientPricingPhase(String formattedPrice, long priceAmountMicros, String priceCurrencyCode,
                                        String billingPeriod, int billingCycleCount, int recurrenceMode) {
        this.formattedPrice = formattedPrice;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.billingPeriod = billingPeriod;
        this.billingCycleCount = billingCycleCount;
        this.recurrenceMode = recurrenceMode;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getBillingPeriod() {
        return billingPeriod;
    }

    public int getBillingCycleCount() {
        return billingCycleCount;
    }

    public int getRecurrenceMode() {
        return recurrenceMode;
    }
}

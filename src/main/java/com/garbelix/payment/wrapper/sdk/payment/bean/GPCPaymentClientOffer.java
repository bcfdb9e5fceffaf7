/*
 * Plain holder for one offer: an offer token, a list of tags and a list of
 * GPCPaymentClientPricingPhase entries. Each is set and read back as the same object, with no
 * copying or checks.
 */
package com.garbelix.payment.wrapper.sdk.payment.bean;

import java.util.List;

public class GPCPaymentClientOffer {
    public void setOfferToken(String offerToken) {
        this.offerToken = offerToken;
    }

    private String offerToken;

    public void setOfferTags(List<String> offerTags) {
        this.offerTags = offerTags;
    }

    private List<String> offerTags;

    public void setPricingPhases(List<GPCPaymentClientPricingPhase> pricingPhases) {
        this.pricingPhases = pricingPhases;
    }

    private List<GPCPaymentClientPricingPhase> pricingPhases;

    public String getOfferToken() {
        return offerToken;
    }

    public List<String> getOfferTags() {
        return offerTags;
    }

    public List<GPCPaymentClientPricingPhase> getPricingPhases() {
        return pricingPhases;
    }
}

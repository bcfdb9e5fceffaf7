package com.garbelix.sdk.service.helper.prefixengine.payment;

import android.content.Context;

import com.garbelix.sdk.service.helper.prefixengine.cgi.CGIRuleParse;

/**
 * The payment (PMS) servers of the config, under "payment" in the same form as the UMS ones.
 */
public class PaymentRuleParse extends CGIRuleParse {
    /**
     * Reads the config's "payment" section with the parsing CGIRuleParse gives the UMS servers.
     */
    public PaymentRuleParse(Context context) {
        super(context, "payment");
    }
}

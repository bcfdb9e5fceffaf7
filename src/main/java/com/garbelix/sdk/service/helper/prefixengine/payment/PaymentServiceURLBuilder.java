/*
 * Reuses the inherited URL-building logic unchanged and only reports RuleType.PMS, so the prefixes
 * and path it gives are the payment servers'.
 */
package com.garbelix.sdk.service.helper.prefixengine.payment;

import com.garbelix.sdk.service.helper.prefixengine.RuleType;
import com.garbelix.sdk.service.helper.prefixengine.cgi.CGIServiceURLBuilder;

/**
 * The payment servers' prefixes and path.
 */
public class PaymentServiceURLBuilder extends CGIServiceURLBuilder {
    @Override
    protected RuleType ruleType() {
        return RuleType.PMS;
    }
}

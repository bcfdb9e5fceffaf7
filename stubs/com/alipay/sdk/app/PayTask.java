/*
 * Stand-in for the Alipay SDK's PayTask. The published SDK waits for Alipay's app or its pay
 * page, which this host can't give, and its payV2 never returns here. This one answers at once
 * as Alipay does when the user leaves the payment: resultStatus 6001, not paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /**
     * Ignores orderInfo; every order gets the same cancel answer.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "The user cancelled the payment");
        return result;
    }
}

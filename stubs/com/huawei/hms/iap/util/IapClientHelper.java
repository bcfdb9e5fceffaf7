/*
 * Stand-in for Huawei Mobile Services in-app purchases (a billing service not served by Maven
 * Central): a store that is there and answers unpaid.
 */
package com.huawei.hms.iap.util;

import android.content.Intent;

public class IapClientHelper {
    /** The page's answer code: its "returnCode" extra, 1 when it gave none. */
    public static int parseRespCodeFromIntent(Intent data) {
        return data == null ? 1 : data.getIntExtra("returnCode", 1);
    }
}

/*
 * Maps a purchase flow type string to the ordinal of a private three-value price-type enum, giving
 * callers a plain int.
 */
package com.garbelix.payment.wrapper.sdk.payment.flow.client.huawei;

import android.text.TextUtils;

public class HuaweiPaymentHelper {


    /**
     * Matches are exact and case-sensitive: "inapp" gives 0, "subs" gives 2, and anything else,
     * including null, gives 1.
     */
    public static int purchaseFlowTypeToHuaweiPriceType(String purchaseFlowType) {
        if (TextUtils.equals(purchaseFlowType, "inapp")) {
            return HuaweiPriceType.INAPP_CONSUMABLE.ordinal();
        } else if (TextUtils.equals(purchaseFlowType, "subs")) {
            return HuaweiPriceType.SUBS.ordinal();
        } else {
            return HuaweiPriceType.INAPP_UNCONSUMABLE.ordinal();
        }
    }

    private enum HuaweiPriceType {
        INAPP_CONSUMABLE,
        INAPP_UNCONSUMABLE,
        SUBS
    }


}

/*
 * Stand-in for the Samsung IAP helper library (a billing service with no Maven artifact): a
 * store that is there and answers unpaid.
 */
package com.samsung.android.sdk.iap.lib.vo;

public class ConsumeVo {
    public String getPurchaseId() {
        return null;
    }

    public int getStatusCode() {
        return 0;
    }
}

/*
 * Stand-in for Huawei Mobile Services in-app purchases (a billing service not served by Maven
 * Central): a store that is there and answers unpaid.
 */
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseResult {
    private final int returnCode;

    public ConsumeOwnedPurchaseResult(int returnCode) {
        this.returnCode = returnCode;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getErrMsg() {
        return returnCode == 0 ? "" : "product not owned";
    }
}

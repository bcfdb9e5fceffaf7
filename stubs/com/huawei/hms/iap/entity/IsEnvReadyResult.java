/*
 * Stand-in for Huawei Mobile Services in-app purchases (a billing service not served by Maven
 * Central): a store that is there and answers unpaid.
 */
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
    public int getReturnCode() {
        return 0;
    }
}

/*
 * Stand-in for Huawei Mobile Services in-app purchases (a billing service not served by Maven
 * Central): a store that is there and answers unpaid.
 */
package com.huawei.hms.iap.entity;

import java.util.ArrayList;
import java.util.List;

/** Nothing owned: empty lists, no further page. */
public class OwnedPurchasesResult {
    public int getReturnCode() {
        return 0;
    }

    public String getErrMsg() {
        return "";
    }

    public List<String> getInAppPurchaseDataList() {
        return new ArrayList<>();
    }

    public List<String> getInAppSignature() {
        return new ArrayList<>();
    }

    public List<String> getItemList() {
        return new ArrayList<>();
    }

    public String getContinuationToken() {
        return null;
    }
}

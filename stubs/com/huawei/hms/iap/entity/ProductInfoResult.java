/*
 * Stand-in for Huawei Mobile Services in-app purchases (a billing service not served by Maven
 * Central): a store that is there and answers unpaid.
 */
package com.huawei.hms.iap.entity;

import java.util.List;

public class ProductInfoResult {
    private final List<ProductInfo> productInfoList;

    public ProductInfoResult(List<ProductInfo> productInfoList) {
        this.productInfoList = productInfoList;
    }

    public int getReturnCode() {
        return 0;
    }

    public String getErrMsg() {
        return "";
    }

    public List<ProductInfo> getProductInfoList() {
        return productInfoList;
    }
}

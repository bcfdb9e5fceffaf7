/*
 * Stand-in for the Samsung IAP helper library (a billing service with no Maven artifact): a
 * store that is there and answers unpaid.
 */
package com.samsung.android.sdk.iap.lib.vo;

public class ErrorVo {
    public static final int IAP_ERROR_NONE = 0;
    public static final int IAP_PAYMENT_IS_CANCELED = 1;
    private final int errorCode;
    private final String errorString;

    public ErrorVo(int errorCode, String errorString) {
        this.errorCode = errorCode;
        this.errorString = errorString;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String dump() {
        return "ErrorCode: " + errorCode + " ErrorString: " + errorString;
    }
}

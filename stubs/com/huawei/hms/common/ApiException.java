/*
 * Stand-in for Huawei Mobile Services in-app purchases (a billing service not served by Maven
 * Central): a store that is there and answers unpaid.
 */
package com.huawei.hms.common;

import com.huawei.hms.support.api.client.Status;

public class ApiException extends Exception {
    protected final Status status;

    public ApiException(Status status) {
        super(String.valueOf(status.getStatusCode()));
        this.status = status;
    }

    public int getStatusCode() {
        return status.getStatusCode();
    }

    public String getStatusMessage() {
        return getMessage();
    }
}

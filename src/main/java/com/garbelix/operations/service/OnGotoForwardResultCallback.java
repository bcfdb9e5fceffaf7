package com.garbelix.operations.service;

import com.garbelix.operations.service.bean.GotoForwardResult;
import com.garbelix.wrapper.sdk.error.GPCException;

/**
 * result is non-null only when the exception holds none.
 */
public interface OnGotoForwardResultCallback {
    /**
     * The exception is never null: none when the result came back.
     */
    void onResult(GPCException exception, GotoForwardResult result);
}

/*
 * Callback that receives a numeric result code and suggestion text once SDK preparation finishes.
 */
package com.garbelix.wrapper.sdk.module.operations;

public interface GPCOperationsPreparedListener {
    void onPrepared(int code, String suggestion);
}

/*
 * Shortcut factories that build an exception from a key and situation and nest another whose code
 * is the decimal base code, -1 when omitted. One method builds a GPCException and the other a
 * GPCWrapperException.
 */
package com.garbelix.wrapper.sdk.error.utils;

import com.garbelix.wrapper.sdk.error.GPCException;
import com.garbelix.wrapper.sdk.error.GPCWrapperException;

public class GPCExceptionUtils {
    public static GPCException instantiatedGPCException(String key, String situation) {
        return instantiatedGPCException(key, situation, -1);
    }

    public static GPCException instantiatedGPCException(String key, String situation, int baseCode) {
        GPCException exception = GPCException.exception(key, situation);
        // Example: baseCode 1004 nests code "1004", which getBaseErrorCode then returns.
        GPCException underException = GPCException.exception(""+ baseCode);
        exception.underlyingException(underException);
        return exception;
    }

    public static GPCWrapperException instantiatedGPCWrapperException(String key, String situation, int baseCode) {
        GPCWrapperException exception = GPCWrapperException.exception(key, situation);
        GPCWrapperException underException = GPCWrapperException.exception(""+ baseCode);
        exception.underlyingException(underException);
        return exception;
    }
}

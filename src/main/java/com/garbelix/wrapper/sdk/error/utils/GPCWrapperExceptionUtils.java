/*
 * Same helper as GPCExceptionUtils but returning GPCWrapperException under the GPCException method
 * name. The two-argument form nests base code -1, so getBaseErrorCode returns "-1".
 */
package com.garbelix.wrapper.sdk.error.utils;

import com.garbelix.wrapper.sdk.error.GPCWrapperException;

public class GPCWrapperExceptionUtils {
    public static GPCWrapperException instantiatedGPCException(String key, String situation) {
        return instantiatedGPCException(key, situation, -1);
    }

    public static GPCWrapperException instantiatedGPCException(String key, String situation, int baseCode) {
        GPCWrapperException exception = GPCWrapperException.exception(key, situation);
        GPCWrapperException underException = GPCWrapperException.exception(""+ baseCode);
        exception.underlyingException(underException);
        return exception;
    }
}

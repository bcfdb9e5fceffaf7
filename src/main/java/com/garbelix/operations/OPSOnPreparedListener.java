package com.garbelix.operations;

import com.garbelix.wrapper.sdk.error.GPCException;

/**
 * Told once the operations SDK has taken its configuration; the exception is never null (none on
 * success).
 */
public interface OPSOnPreparedListener {
    void onPrepared(GPCException e);
}

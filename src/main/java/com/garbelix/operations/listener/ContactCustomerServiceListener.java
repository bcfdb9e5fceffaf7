/*
 * Callback told once a customer service contact completes, with a GPCException describing the
 * outcome.
 */
package com.garbelix.operations.listener;

import com.garbelix.wrapper.sdk.error.GPCException;

public interface ContactCustomerServiceListener {
    void onComplete(GPCException e);
}

/*
 * Runs a GPCServiceRequest and reports through its finish listener.
 */
package com.garbelix.sdk.service.request.prefixe;

import com.garbelix.sdk.service.request.cgi.GPCServiceRequest;

public interface IServiceCall {
    void call(GPCServiceRequest request);
}

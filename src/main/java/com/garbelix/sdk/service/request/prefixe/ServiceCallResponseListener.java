/*
 * Receives the parsed result of a service call.
 */
package com.garbelix.sdk.service.request.prefixe;

public interface ServiceCallResponseListener {
    void onReponse(ServiceCallResponse response);
}

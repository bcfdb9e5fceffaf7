/*
 * Holds one call's outcome: body text on HTTP 200, plus its ServiceCallError.
 */
package com.garbelix.sdk.service.request.prefixe;

public class ServiceCallResponse {
    public String data;
    public ServiceCallError error;
}

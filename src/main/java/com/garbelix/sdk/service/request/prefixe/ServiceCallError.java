package com.garbelix.sdk.service.request.prefixe;

/**
 * The outcome of a service call: the request's own code (HTTP status or connection error), the
 * business code (0 success) and a message.
 */
public class ServiceCallError {
    /**
     * The fields are public and not final, so an outcome may be changed after it is made.
     */
    public int requestError;
    public int businessErrorCode;
    public String message;

    public ServiceCallError(int requestError, int businessErrorCode, String message) {
        this.requestError = requestError;
        this.businessErrorCode = businessErrorCode;
        this.message = message;
    }
}

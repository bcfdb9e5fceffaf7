/*
 * Carries one of five numbered failure kinds together with the underlying cause, so callers can
 * branch on getError() or report getCode().
 */
package com.garbelix.sdk.service.network.http;

/**
 * A request that got no HTTP answer, and why.
 */
public class HTTPException extends Exception {
    public enum Error {
        INVALID_REQUEST_URL(3001), REQUEST_METHOD_UNSUPPORT(3002), CREATE_REQUEST_FAIL(4001),
        REQUEST_THROW_EXCEPTION_FAIL(4002), REQUEST_THROW_RUNTIME_EXCEPTION_FAIL(4003);

        private final int code;

        Error(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private final Error error;
    private final Throwable throwable;

    public HTTPException(Error error, Throwable throwable) {
        // The message is the enum constant's name, for example "INVALID_REQUEST_URL"; the cause
        // may be null, as for a request with no server prefixes.
        super(error.name(), throwable);
        this.error = error;
        this.throwable = throwable;
    }

    public Error getError() {
        return error;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}

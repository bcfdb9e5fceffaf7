/*
 * Wrapper-layer twin of GPCException: a code, a situation, a suggestion and one nested exception,
 * with code "0" meaning no error. Instances are built only through static factories. Unlike
 * GPCException, the suggestion starts as "" and there is no integer accessor. One factory converts
 * a GPCException by copying its codes.
 */
package com.garbelix.wrapper.sdk.error;

public class GPCWrapperException extends Exception {
    private static final String NO_EXCEPTION_CODE = "0";

    private GPCWrapperException(String code, String situation) {
        this.code = code;
        this.situation = situation;
    }

    public boolean isNone() {
        return NO_EXCEPTION_CODE.equals(this.code);
    }

    public boolean isOccurred() {
        return !NO_EXCEPTION_CODE.equals(this.code);
    }

    private String code;

    public String getCode() {
        return code;
    }

    public String getBaseErrorCode() {
        if (underlyingException != null) {
            return underlyingException.getCode();
        } else {
            return "";
        }
    }

    private String situation;

    public String getSituation() {
        return situation;
    }

    /**
     * Defaults to "", so instances from the short factories return an empty suggestion rather than
     * null; passing null to suggestion still stores null.
     */
    private String suggestion = "";

    public String getSuggestion() {
        return suggestion;
    }

    public GPCWrapperException suggestion(String suggestion) {
        this.suggestion = suggestion;
        return this;
    }

    private GPCWrapperException underlyingException;

    public GPCWrapperException getUnderlyingException() {
        return underlyingException;
    }

    public GPCWrapperException underlyingException(GPCWrapperException underlyingException) {
        this.underlyingException = underlyingException;
        return this;
    }

    public String getReadableUniqueCode() {
        return code;
    }
    public static GPCWrapperException exception(String code, String suggestion, String situation, GPCWrapperException underlyingException) {
        GPCWrapperException exception = new GPCWrapperException(code, situation);
        exception.suggestion(suggestion)
                .underlyingException(underlyingException);
        return exception;
    }

    public static GPCWrapperException exception(String code, String situation) {
        return new GPCWrapperException(code, situation);
    }

    public static GPCWrapperException exception(String code) {
        return new GPCWrapperException(code, "");
    }

    public static GPCWrapperException noneException() {
        GPCWrapperException exception = new GPCWrapperException(NO_EXCEPTION_CODE,"");
        exception.suggestion("")
                .underlyingException(null);
        return exception;
    }

    /**
     * Keeps codes only: the cause's code, plus a nested wrapper holding its underlying code when
     * there is one; situations, suggestions and deeper levels are dropped. Example: cause "E12"
     * over "4000" gives code "E12" and getBaseErrorCode "4000"; with no underlying exception
     * getBaseErrorCode returns "".
     */
    public static GPCWrapperException exception(GPCException cause) {
        GPCWrapperException exception = new GPCWrapperException(cause.getCode(), "");
        GPCWrapperException e, ce = null;
        if (cause.getUnderlyingException() != null) {
            ce = new GPCWrapperException(cause.getUnderlyingException().getCode(), "");
        }
        e = ce;
        exception.suggestion("")
                .underlyingException(e);
        return exception;
    }
}

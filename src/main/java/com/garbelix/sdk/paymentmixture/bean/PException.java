/*
 * Carries an error code, a message and an optional nested PException. The code NO_EXCEPTION_CODE
 * means that no error occurred.
 */
package com.garbelix.sdk.paymentmixture.bean;

import androidx.annotation.NonNull;

import java.util.Locale;

public class PException {
    public static final String NO_EXCEPTION_CODE = "0";

    private String code;
    private String message;
    private PException underlyingException;

    public PException(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public PException(String code, String message, PException underlyingException) {
        this.code = code;
        this.message = message;
        this.underlyingException = underlyingException;
    }

    public boolean isNone() {
        return NO_EXCEPTION_CODE.equals(code);
    }

    /**
     * A null code counts as occurred, since equals against the constant is false.
     */
    public boolean isOccurred() {
        return !NO_EXCEPTION_CODE.equals(code);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public PException getUnderlyingException() {
        return underlyingException;
    }

    public void setUnderlyingException(PException underlyingException) {
        this.underlyingException = underlyingException;
    }

    /**
     * Joins only one level. With code "12" and an underlying code "3" it returns "12-3", and a
     * deeper chain's codes are not included. A null underlying code gives "12-null".
     */
    public String getReadableUniqueCode() {
        if (underlyingException != null) {
            return String.format(Locale.US, "%s-%s", code, underlyingException.code);
        }
        return code;
    }

    @NonNull
    @Override
    public String toString() {
        // Leaves out the underlying exception.
        return "PException{" +
                "code='" + code + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}

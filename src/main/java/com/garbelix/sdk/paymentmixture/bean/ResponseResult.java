package com.garbelix.sdk.paymentmixture.bean;

/**
 * A parsed host message: the raw data, the error it carried and the parsed result.
 */
public class ResponseResult<T> {
    /**
     * data has no getter; it appears only in toString.
     */
    private String data;
    /**
     * Nothing here ties exception to result; either or both may be null.
     */
    private PException exception;
    private T result;

    public void setData(String data) {
        this.data = data;
    }

    public PException getException() {
        return exception;
    }

    public void setException(PException exception) {
        this.exception = exception;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "ResponseResult{data='" + data + "', exception=" + exception + ", result=" + result + "}";
    }
}

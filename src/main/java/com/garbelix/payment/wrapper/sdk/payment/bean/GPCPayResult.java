/*
 * Holds a payment result as three strings, resultStatus, result and memo. They are filled either
 * from a semicolon-separated raw string of key={value} segments or from a map with the same keys.
 * toString writes them back in that braced form.
 */
package com.garbelix.payment.wrapper.sdk.payment.bean;

import android.text.TextUtils;

import java.util.Map;

public class GPCPayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public GPCPayResult() {
    }

    /**
     * Null or empty input leaves all three fields null. Each segment is matched by the key it
     * starts with, and gatValue cuts out its value.
     */
    public GPCPayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult))
            return;

        String[] resultParams = rawResult.split(";");
        for (String resultParam : resultParams) {
            if (resultParam.startsWith("resultStatus")) {
                resultStatus = gatValue(resultParam, "resultStatus");
            }
            if (resultParam.startsWith("result")) {
                result = gatValue(resultParam, "result");
            }
            if (resultParam.startsWith("memo")) {
                memo = gatValue(resultParam, "memo");
            }
        }
    }

    /**
     * Copies only the three known keys; other keys are ignored, and a null map leaves every field
     * null.
     */
    public GPCPayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }

        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            } else if (TextUtils.equals(key, "memo")) {
                memo = rawResult.get(key);
            }
        }
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo
                + "};result={" + result + "}";
    }

    /**
     * Returns the text between the first key={ and the last closing brace in the segment. For
     * example, memo={ok} yields ok, and memo={a}b} yields a}b.
     */
    private String gatValue(String content, String key) {
        String prefix = key + "={";
        return content.substring(content.indexOf(prefix) + prefix.length(),
                content.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }

    public void setResultStatus(String resultStatus) {
        this.resultStatus = resultStatus;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

}

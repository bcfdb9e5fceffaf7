/*
 * Represents one request from JavaScript: the native handler name to run, a JSON parameter object
 * and the name of the JavaScript function that should receive the answer. The typed getters return
 * fixed defaults when the parameter object or the key is absent, and throw only when a value can't
 * be read as the asked type.
 */
package com.garbelix.sdk.paymentmixture.webview.core.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 该对象主要用于原生处理来自 javascript 请求时的格式化。
 * </p>
 */
public class GPCJavaScriptCaller {
    /**
     * <p>
     * 调用方法名称。
     * </p>
     */
    private String handler;
    /**
     * <p>
     * 上送参数。
     * </p>
     */
    private JSONObject parameter;
    /**
     * <p>
     * 回调处理方法名称。
     * </p>
     */
    private String responseHandler;

    /**
     * 获取字符串参数
     *
     * @param key
     * @return
     * @throws JSONException
     */
    public String getStringParam(String key) throws JSONException {
        // With no parameter object at all the result is an empty string, not an exception.
        if (parameter == null) {
            return "";
        }
        // isNull is true both for a missing key and for an explicit JSON null, so both give an
        // empty string.
        if (parameter.isNull(key)) {
            return "";
        }
        return parameter.getString(key);

    }

    /**
     * 获取参数
     *
     * @param key
     * @return
     * @throws JSONException
     */
    public boolean getBooleanParam(String key) throws JSONException {
        // No parameter object, a missing key or a JSON null all give false.
        if (parameter == null) {
            return false;
        }
        if (parameter.isNull(key)) {
            return false;
        }

        return parameter.getBoolean(key);

    }

    /**
     * Returns -1 when there is no parameter object or the key is missing or null, so a sent value
     * of -1 looks the same as an absent one.
     */
    public int getIntParam(String key) throws JSONException {
        if (parameter == null) {
            return -1;
        }
        if (parameter.isNull(key)) {
            return -1;
        }
        // A value that can't be read as an int throws JSONException to the caller.
        return parameter.getInt(key);

    }

    public String getHandler() {
        return handler;
    }

    public void setHandler(String handler) {
        this.handler = handler;
    }

    public JSONObject getParameter() {
        return parameter;
    }

    public void setParameter(JSONObject parameter) {
        this.parameter = parameter;
    }

    public String getResponseHandler() {
        return responseHandler;
    }

    /**
     * Names the JavaScript function the reply goes to; GPCJavaScriptResponser(caller) copies it
     * into the response's handler.
     */
    public void setResponseHandler(String responseHandler) {
        this.responseHandler = responseHandler;
    }

    @Override
    public String toString() {
        return "GPCJavaScriptCaller{" +
                "handler='" + handler + '\'' +
                ", parameter=" + parameter +
                ", responseHandler='" + responseHandler + '\'' +
                '}';
    }
}

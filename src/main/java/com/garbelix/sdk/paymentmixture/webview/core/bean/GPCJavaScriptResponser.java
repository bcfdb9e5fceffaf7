/*
 * Builds the native answer to a JavaScript request and turns it into a javascript: URL. Callers
 * fill the parameter object through putParameter, putDataParameter and the success or failure
 * helpers. toJs then serialises handler, parameter and an optional responseHandler to JSON,
 * URL-encodes it, Base64-encodes that on KitKat and later, and wraps it in a call to
 * GPCJavaScriptBridge_NativeToJS. JSON errors in these methods are logged rather than thrown.
 */
package com.garbelix.sdk.paymentmixture.webview.core.bean;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.garbelix.sdk.paymentmixture.webview.log.GPCWebViewLogger;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求响应体，该对象主要用于原生返回数据的请求及参数格式。
 *
 */
public class GPCJavaScriptResponser {
    private static final String TAG = "GPCJavaScriptResponser";
    /**
     * <p>
     * 必填参数。调用方法名称。
     * </p>
     */
    private String handler;
    /**
     * <p>
     * 可选参数。返回值。
     * </p>
     */
    private JSONObject parameter = new JSONObject();
    /**
     * <p>
     * 可选参数。回调处理方法名称。
     * </p>
     */
    private String responseHandler;

    /**
     * The response's handler is the caller's responseHandler, not its handler, so the reply
     * targets the JavaScript callback; a null caller throws NullPointerException.
     */
    public GPCJavaScriptResponser(GPCJavaScriptCaller caller) {
        this.handler = caller.getResponseHandler();
    }

    public GPCJavaScriptResponser(String handler) {
        this.handler = handler;
    }

    public GPCJavaScriptResponser(String handler, String responseHandler) {
        this.handler = handler;
        this.responseHandler = responseHandler;
    }

    /**
     * Each putParameter overload writes into the same parameter object and replaces any earlier
     * value under that key; a JSONException is only logged.
     */
    public void putParameter(String key, JSONArray jsonArrayValue) {
        try {
            parameter.put(key, jsonArrayValue);
        } catch (JSONException e) {
            GPCWebViewLogger.e(TAG, e.getMessage(), e);
        }
    }

    public void putParameter(String key, JSONObject jsonObjectValue) {
        try {
            parameter.put(key, jsonObjectValue);
        } catch (JSONException e) {
            GPCWebViewLogger.e(TAG, e.getMessage(), e);
        }
    }

    public void putParameter(String key, String stringValue) {
        try {
            parameter.put(key, stringValue);
        } catch (JSONException e) {
            GPCWebViewLogger.e(TAG, e.getMessage(), e);
        }
    }

    public void putParameter(String key, int intValue) {
        try {
            parameter.put(key, intValue);
        } catch (JSONException e) {
            GPCWebViewLogger.e(TAG, e.getMessage(), e);
        }
    }

    public void putParameter(String key, long longValue) {
        try {
            parameter.put(key, longValue);
        } catch (JSONException e) {
            GPCWebViewLogger.e(TAG, e.getMessage(), e);
        }
    }

    public void putParameter(String key, boolean booleanValue) {
        try {
            parameter.put(key, booleanValue);
        } catch (JSONException e) {
            GPCWebViewLogger.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * The float goes into the JSON object as a number; NaN and infinite values are rejected by
     * org.json with JSONException, which is logged and the key stays unset.
     */
    public void putParameter(String key, float floatValue) {
        try {
            parameter.put(key, floatValue);
        } catch (JSONException e) {
            GPCWebViewLogger.e(TAG, e.getMessage(), e);
        }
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

    /**
     * Replacing the object drops anything put before. With null, toJs leaves out the parameter
     * key, putParameter and putDataParameter throw NullPointerException, and the success and
     * failure helpers only log it.
     */
    public void setParameter(JSONObject parameter) {
        this.parameter = parameter;
    }

    public String getResponseHandler() {
        return responseHandler;
    }

    public void setResponseHandler(String responseHandler) {
        this.responseHandler = responseHandler;
    }

    /**
     * Returns an empty string if any step fails, because ret starts empty and the catch only logs.
     */
    public String toJs() {
        String ret = "";
        try {
            JSONObject responserJSON = new JSONObject();
            responserJSON.put("handler", handler);
            if (this.parameter != null) {
                responserJSON.put("parameter", this.parameter);
            }
            // responseHandler is sent only when non-empty; handler is always put, and org.json
            // drops the key when its value is null.
            if (!TextUtils.isEmpty(responseHandler)) {
                responserJSON.put("responseHandler", responseHandler);
            }
            String responserStr = responserJSON.toString();
            GPCWebViewLogger.d(TAG, "NativeToJS:" + responserStr);
            // URL-encoding leaves no quote characters in the text, so it can sit inside the
            // single-quoted argument below; spaces become '+'.
            responserStr = URLEncoder.encode(responserStr, "UTF-8");
            GPCWebViewLogger.d(TAG, "NativeToJS UrlEncode:" + responserStr);
            // From KitKat on, the URL-encoded text is also Base64-encoded without line breaks, so
            // the JavaScript side receives one of two formats depending on the Android version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                responserStr = Base64.encodeToString(responserStr.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            }
            // Locale.US keeps the formatting independent of the device locale.
            ret = String.format(Locale.US, "javascript:GPCJavaScriptBridge_NativeToJS('%s')", responserStr);
        } catch (Exception e) {
            GPCWebViewLogger.e(TAG, e.getMessage(), e);
        }
        return ret;
    }


    /**
     * <p>
     * 请求失败响应体
     * </p>
     *
     * @param code code
     * @return this responser
     */
    public GPCJavaScriptResponser setFailedParameter(String code, String message) {
        // Passes an empty underlying code, so no underlyingErrorCode key is written.
        return this.setFailedParameter(code, "", message);
    }

    /**
     * <p>
     * 请求失败响应体
     * </p>
     *
     * @param code code
     * @return this responser
     */
    public GPCJavaScriptResponser setFailedParameter(String code, String underlyingErrorCode, String message) {
        // Codes must be numeric strings: "100404" is stored as 100404, and an empty code becomes
        // 999. A non-numeric code or underlying code throws NumberFormatException, which is
        // logged, and no error key is set. Any earlier "error" entry, including a success, is
        // replaced.
        try {
            JSONObject errorBody = new JSONObject();
            errorBody.put("code", TextUtils.isEmpty(code) ? 999 : Integer.parseInt(code));
            errorBody.put("message", message);
            if (!TextUtils.isEmpty(underlyingErrorCode))
                errorBody.put("underlyingErrorCode", Integer.parseInt(underlyingErrorCode));
            this.parameter.put("error", errorBody);
        } catch (Exception e) {
            GPCWebViewLogger.e(TAG, e.getMessage(), e);
        }
        return this;
    }

    /**
     * <p>
     * 请求成功响应体
     * </p>
     *
     * @return this responser
     */
    public GPCJavaScriptResponser setSuccessParameter() {
        // Success uses the same "error" key with code 0, replacing any failure set before.
        try {
            JSONObject errorBody = new JSONObject();
            errorBody.put("code", 0);
            errorBody.put("message", "success");
            this.parameter.put("error", errorBody);
        } catch (Exception e) {
            GPCWebViewLogger.e(TAG, e.getMessage(), e);
        }
        return this;
    }

    /**
     * <p>
     * 请求成功响应体
     * </p>
     *
     * @return this responser
     */
    public GPCJavaScriptResponser setSuccessParameter(String message) {
        // The message is chosen by the caller; a null message leaves the message key out.
        try {
            JSONObject errorBody = new JSONObject();
            errorBody.put("code", 0);
            errorBody.put("message", message);
            this.parameter.put("error", errorBody);
        } catch (Exception e) {
            GPCWebViewLogger.e(TAG, e.getMessage(), e);
        }
        return this;
    }

    /**
     * <p>
     * 设置返回的Json 对象格式
     * </p>
     *
     * @param dataParameter Json object
     */
    public void putDataParameter(JSONObject dataParameter) {
        // Results go under "data" next to "error", so a full reply has parameter = {data: ...,
        // error: {code, message}}.
        try {
            this.parameter.put("data", dataParameter);
        } catch (JSONException e) {
            GPCWebViewLogger.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * <p>
     * 设置返回的Json array对象格式
     * </p>
     *
     * @param dataParameter Json array
     */
    public void putDataParameter(JSONArray dataParameter) {
        try {
            this.parameter.put("data", dataParameter);
        } catch (JSONException e) {
            GPCWebViewLogger.e(TAG, e.getMessage(), e);
        }
    }
}

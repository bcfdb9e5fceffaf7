/*
 * Builds a message from native code to a web page's JavaScript bridge, made of a handler name, a
 * JSON parameter object and an optional response handler. Callers fill the shared parameter object
 * through the put methods or set an "error" status object with a code and message, then call toJs
 * to turn the whole message into a "javascript:" URL that calls GPCJavaScriptBridge_NativeToJS.
 * Each put logs a JSONException instead of throwing it, so a failed put leaves the parameters as
 * they were.
 */
package com.garbelix.operations.web.core.bean;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.garbelix.wrapper.util.LogUtils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GPCJavaScriptResponser {
    private static final String TAG = "GPCJavaScriptResponser";
    private String handler;
    /**
     * Starts as an empty object, so the put methods work without calling setParameter first.
     */
    private JSONObject parameter = new JSONObject();
    private String responseHandler;

    public GPCJavaScriptResponser(String handler) {
        this.handler = handler;
    }

    public String getHandler() {
        return this.handler;
    }

    public JSONObject getParameter() {
        return this.parameter;
    }

    public String getResponseHandler() {
        return this.responseHandler;
    }

    public void setHandler(String handler) {
        this.handler = handler;
    }

    public void setParameter(JSONObject parameter) {
        this.parameter = parameter;
    }

    public void setResponseHandler(String responseHandler) {
        this.responseHandler = responseHandler;
    }

    public void putParameter(String key, String value) {
        try {
            this.parameter.put(key, value);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Writes under the key "data", replacing any earlier data value, whether an object or an
     * array.
     */
    public void putDataParameter(JSONObject data) {
        try {
            this.parameter.put("data", (Object) data);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }
    }

    public void putParameter(String key, JSONObject value) {
        try {
            this.parameter.put(key, (Object) value);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * The code string is parsed as an int, and a null or empty code becomes 999. For example,
     * "404" stores 404, while "abc" makes parseInt throw, and the broad catch then leaves no error
     * object written at all.
     */
    public GPCJavaScriptResponser setFailedParameter(String code, String message) {
        try {
            JSONObject error = new JSONObject();
            error.put("code", TextUtils.isEmpty(code) ? 999 : Integer.parseInt(code));
            error.put("message", (Object) message);
            this.parameter.put("error", (Object) error);
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }
        return this;
    }

    /**
     * Uses code 0 and the message "success", and overwrites any "error" entry set earlier,
     * including one from setFailedParameter.
     */
    public GPCJavaScriptResponser setSuccessParameter() {
        try {
            JSONObject error = new JSONObject();
            error.put("code", 0);
            error.put("message", (Object) "success");
            this.parameter.put("error", (Object) error);
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }
        return this;
    }

    /**
     * Returns an empty string instead of throwing if any step fails, so callers must expect "" as
     * a possible result.
     */
    public String toJs() {
        String payload;
        try {
            JSONObject message = new JSONObject();
            message.put("handler", (Object) this.handler);
            JSONObject currentParameter = this.parameter;
            if (currentParameter != null) {
                message.put("parameter", (Object) currentParameter);
            }
            // A null or empty response handler is left out of the message entirely.
            if (!TextUtils.isEmpty(this.responseHandler)) {
                message.put("responseHandler", (Object) this.responseHandler);
            }
            String json = message.toString();
            LogUtils.d(TAG, "NativeToJS:" + json);
            // URL-encoding turns quotes and other special characters into percent escapes, so the
            // JSON cannot end the single-quoted string literal early.
            String encode = URLEncoder.encode(json, "UTF-8");
            LogUtils.d(TAG, "NativeToJS UrlEncode:" + encode);
            // On API 19 and above the URL-encoded text is also Base64-encoded with flag 2
            // (NO_WRAP), which adds no line breaks. The page therefore receives a different
            // encoding depending on the OS level.
            if (Build.VERSION.SDK_INT >= 19) {
                payload = Base64.encodeToString(encode.getBytes(StandardCharsets.UTF_8), 2);
            } else {
                payload = encode;
            }
            return String.format(Locale.US, "javascript:GPCJavaScriptBridge_NativeToJS('%s')", payload);
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage(), e);
            return "";
        }
    }

    public void putParameter(String key, JSONArray value) {
        try {
            this.parameter.put(key, (Object) value);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }
    }

    public void putDataParameter(JSONArray data) {
        try {
            this.parameter.put("data", (Object) data);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Sets both names at once. The response handler is sent only if it is non-empty.
     */
    public GPCJavaScriptResponser(String handler, String responseHandler) {
        this.handler = handler;
        this.responseHandler = responseHandler;
    }

    public GPCJavaScriptResponser setSuccessParameter(String message) {
        try {
            JSONObject error = new JSONObject();
            error.put("code", 0);
            error.put("message", (Object) message);
            this.parameter.put("error", (Object) error);
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }
        return this;
    }

    public void putParameter(String key, boolean value) {
        try {
            this.parameter.put(key, value);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * The caller's response handler becomes this message's handler. This responder's own
     * responseHandler stays null, so toJs leaves it out.
     */
    public GPCJavaScriptResponser(GPCJavaScriptCaller caller) {
        this.handler = caller.getResponseHandler();
    }

    public void putParameter(String key, int value) {
        try {
            this.parameter.put(key, value);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * The float is widened to double before it is stored, so 0.1f appears in the JSON as
     * 0.10000000149011612.
     */
    public void putParameter(String key, float value) {
        try {
            this.parameter.put(key, (double) value);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }
    }

    public void putParameter(String key, long value) {
        try {
            this.parameter.put(key, value);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }
    }
}

/*
 * Turns each page message into one listener call: the JSON is parsed, the handler name picks the
 * method, and one named field of parameter becomes its argument. A message that arrives before
 * setJavaScriptListener is only logged. Malformed JSON or a missing handler is caught and logged
 * rather than thrown back to the page.
 */
package com.garbelix.wrapper.sdk.utils.webview;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.garbelix.wrapper.util.LogUtils;

import org.json.JSONObject;

/**
 * The page's bridge to the screen, added under methodName(): the page sends
 * {"handler": "...", "parameter": {...}} to GPCJavaScriptBridge_JSToNative, and the handler
 * becomes a call on the screen's IJavaScriptOperationListener.
 */
public class JavaScriptHandler {
    private static final String TAG = "JavaScriptHandler";

    private final WebView webView;
    private IJavaScriptOperationListener listener;

    public JavaScriptHandler(Context context, WebView webView) {
        this.webView = webView;
    }

    public void setJavaScriptListener(IJavaScriptOperationListener listener) {
        this.listener = listener;
    }

    public String methodName() {
        return "gpc";
    }

    @JavascriptInterface
    public void GPCJavaScriptBridge_JSToNative(String message) {
        LogUtils.d(TAG, "GPCJavaScriptBridge_JSToNative: " + message);
        if (listener == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(message);
            JSONObject parameter = json.optJSONObject("parameter");
            // An absent parameter becomes an empty object, so the opt reads fall back:
            // {"handler":"setNavBarBackButton"} calls setNavBarBackButton(false), and a missing
            // title gives "".
            if (parameter == null) {
                parameter = new JSONObject();
            }
            // getString throws JSONException when handler is absent; the catch below logs it.
            switch (json.getString("handler")) {
                case "setTitle":
                    listener.onSetTitle(parameter.optString("title"));
                    break;
                case "close":
                    listener.onClose();
                    break;
                case "setNavBarBackground":
                    listener.onSetNavBarBackGround(parameter.optString("color"));
                    break;
                case "setNavBarButtonStyle":
                    listener.setNavBarButtonStyle(parameter.optString("style"));
                    break;
                case "setTitleColor":
                    listener.setTitleColor(parameter.optString("color"));
                    break;
                case "setNavBarBackButton":
                    listener.setNavBarBackButton(parameter.optBoolean("hidden"));
                    break;
                case "setNavBarCloseButton":
                    listener.setNavBarCloseButton(parameter.optBoolean("hidden"));
                    break;
                default:
                    // An unknown name calls nothing on the listener.
                    LogUtils.w(TAG, "unknown handler: " + json.getString("handler"));
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "GPCJavaScriptBridge_JSToNative", e);
        }
    }
}

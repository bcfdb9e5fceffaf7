/*
 * Receives a call from page JavaScript and forwards it to Unity as a JSON message. The message
 * holds this bridge's name and namespace, the method name and the raw string argument, and goes to
 * the UniWebViewAndroidStaticListener object's JavaScriptBridgeMessageReceived method.
 */
package com.garbelix.sdk.unity;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

//only for Unity
public class GPCAndroidJavaScriptBridge {
    /**
     * Both start empty and are copied into every message, so they need to be set before JavaScript
     * calls in.
     */
    public String nameSpace = "";
    public String name = "";

    @JavascriptInterface
    public void GPCJavaScriptBridge_JSToNative(String data) {
        Log.d("GPCJavaScriptBridge", "GPCJavaScriptBridge_JSToNative called with param: " + data);
        UnityPlayer.UnitySendMessage("UniWebViewAndroidStaticListener", "JavaScriptBridgeMessageReceived", buildMessage("GPCJavaScriptBridge_JSToNative", data));
    }

    private String buildMessage(String methodName, Object paramObject) {
        try {
            JSONObject message = new JSONObject();
            message.put("name", name);
            message.put("nameSpace", nameSpace);
            message.put("method", methodName);
            if (paramObject != null) {
                message.put("parameters", paramObject);
            }
            return message.toString();
        } catch (Exception ex) {
            // On a JSON failure Unity still receives a message, an empty object, and no exception
            // reaches the JavaScript caller.
            return "{}";
        }
    }
}

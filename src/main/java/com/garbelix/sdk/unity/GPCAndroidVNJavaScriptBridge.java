/*
 * Relays the page's gmoCloseScreen call to Unity as a JSON message, sent to the
 * UniWebViewAndroidStaticListener object's JavaScriptBridgeMessageReceived method.
 */
package com.garbelix.sdk.unity;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

//only for Unity
public class GPCAndroidVNJavaScriptBridge {

    /**
     * Preset to fixed values, so every message identifies this bridge without any setup by the
     * caller.
     */
    public String nameSpace = "webkit";
    public String name = "GPCAndroidVNJavaScriptBridge";

    @JavascriptInterface
    public void  gmoCloseScreen(){
        Log.d("GPCJavaScriptBridge", "gmoCloseScreen called");
        // Passing null leaves out the parameters key, so the message carries only name, nameSpace
        // and method.
        UnityPlayer.UnitySendMessage("UniWebViewAndroidStaticListener", "JavaScriptBridgeMessageReceived", buildMessage("gmoCloseScreen", null));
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
            return "{}";
        }
    }

}

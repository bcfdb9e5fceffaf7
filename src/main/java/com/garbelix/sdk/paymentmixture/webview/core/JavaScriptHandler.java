/*
 * Connects one WebView to a GPCWebViewJavaScriptBridge and keeps the result of the bridge meta tag
 * lookup. The constructor builds the bridge, registers each GPCJavaScriptBridge the proxy
 * supplies, and creates the JavascriptCreater that stores the lookup result. checkGPCBridgeMeta
 * starts the lookup and existJSBridgeV1 reads the stored outcome, so existJSBridgeV1 reports false
 * until the lookup callback has run. The version getters and the JS-to-native entry point pass
 * straight through to the bridge or its core.
 */
package com.garbelix.sdk.paymentmixture.webview.core;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.garbelix.sdk.paymentmixture.webview.core.api.GPCJavaScriptBridge;
import com.garbelix.sdk.paymentmixture.webview.log.GPCWebViewLogger;
import com.garbelix.sdk.paymentmixture.webview.proxy.GPCWebviewProxy;

import java.util.Map;

public class JavaScriptHandler {
    private String TAG = "JavaScriptHandler";
    private Activity activity;
    private WebView webView;
    protected GPCWebViewJavaScriptBridge jsBridge;
    protected JavascriptCreater javascriptCreater;

    public JavaScriptHandler(Activity activity, WebView webView, GPCWebviewProxy proxy) {
        this.activity = activity;
        this.webView = webView;
        initJSBridge(proxy);
    }

    private void initJSBridge(GPCWebviewProxy proxy) {
        jsBridge = new GPCWebViewJavaScriptBridge(webView);
        // proxy must not be null; a null or empty bridge list just leaves the core with nothing
        // registered.
        if (proxy.getJavaScriptBridge() != null && !proxy.getJavaScriptBridge().isEmpty()) {
            for (GPCJavaScriptBridge bridge : proxy.getJavaScriptBridge()) {
                jsBridge.getJavaScriptCore().registerJavaScriptBridge(bridge);
            }
        }

        javascriptCreater = new JavascriptCreater();
    }

    public void checkGPCBridgeMeta(){
        GPCWebViewLogger.d(TAG, "checkGPCBridgeMeta execute");
        jsBridge.existMeta(GPCWebViewJavaScriptBridge.GPC_BRIDGE_V1, new GPCWebViewJavaScriptBridge.MetaTagValueCallback() {
            @Override
            public void onReceivedValue(String[] metaInfo) {
                // Both branches store the result, so a later miss replaces an earlier hit.
                if(metaInfo != null){
                    GPCWebViewLogger.d(TAG, "existMetaBridge");
                    javascriptCreater.setMetaBridge(metaInfo);
                }else{
                    GPCWebViewLogger.d(TAG, "not existMetaBridge");
                    javascriptCreater.setMetaBridge(metaInfo);
                }

            }
        });
    }

    public boolean existJSBridgeV1(){
        return javascriptCreater.isExistGPCBridgeV1();
    }

    public Map<String, String> getJSBridgeVersion(){
        return jsBridge.getJavaScriptCore().getJavaScriptBridgeVersion();
    }

    public String getJSBridgeInUserAgent(){
        return jsBridge.getJavaScriptCore().getJavaScriptBridgeVersionInUserAgent();
    }

    public String getJSBridgeInQueries(){
        return jsBridge.getJavaScriptCore().getJavaScriptBridgeVersionInQueries();
    }

    public Map<String, String> getJSBridgeInHeaders() {
        return jsBridge.getJavaScriptCore().getJavaScriptBridgeVersionInHeader();
    }

    public String getJSNameSpace(){
        return jsBridge.getNameSpace();
    }

    @JavascriptInterface
    public void GPCJavaScriptBridge_JSToNative(final String param){
        // Entry point for page script; decoding and dispatch both happen in the bridge.
        jsBridge.GPCJavaScriptBridge_JSToNative(param);
    }

    public void onDestroy(){
        jsBridge.onDestroy();
    }

}

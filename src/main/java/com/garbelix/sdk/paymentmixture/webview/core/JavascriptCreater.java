/*
 * Holds the latest meta lookup result and reports whether it names the gpc_jsbridge_v1 tag.
 */
package com.garbelix.sdk.paymentmixture.webview.core;

public class JavascriptCreater {

    private String[] metaBridge;

    public void setMetaBridge(String[] metaInfo){
        metaBridge = metaInfo;
    }

    public boolean isExistGPCBridgeV1(){
        if(null == metaBridge){
            return false;
        }
        // A {null, null} result passes this length check but fails the name comparison.
        if(metaBridge.length != 2){
            return false;
        }

        return GPCWebViewJavaScriptBridge.GPC_BRIDGE_V1.equals(metaBridge[0]);
    }
}

/*
 * Lets the host customise a WebView screen: which JavaScript bridges to register, whether it
 * handles the destroy event itself, debugging, reload text, the user agent per URL and
 * right-to-left layout.
 */
package com.garbelix.sdk.paymentmixture.webview.proxy;

import com.garbelix.sdk.paymentmixture.webview.core.api.GPCJavaScriptBridge;

import java.util.List;

public interface GPCWebviewProxy {
    List<GPCJavaScriptBridge> getJavaScriptBridge();

    boolean consumeWebViewDestroyEvent();

    boolean debugger();

    String getReloadText();

    String getUserAgent(String defaultUserAgent, String url);

    //for RTL language UI layout
    boolean isRTL();

}

/*
 * Supplies neutral answers to every GPCWebviewProxy query: no bridges, no destroy consumption, no
 * debugging, empty reload text, the unchanged default user agent and left-to-right layout.
 */
package com.garbelix.sdk.paymentmixture.webview.proxy;

import com.garbelix.sdk.paymentmixture.webview.core.api.GPCJavaScriptBridge;

import java.util.ArrayList;
import java.util.List;

public class GPCWebViewDefaultProxy implements GPCWebviewProxy{
    @Override
    public List<GPCJavaScriptBridge> getJavaScriptBridge() {
        // A new list on each call, so a caller can add bridges without affecting what later calls
        // return.
        return new ArrayList<>();
    }

    @Override
    public boolean consumeWebViewDestroyEvent() {
        return false;
    }

    @Override
    public boolean debugger() {
        return false;
    }

    @Override
    public String getReloadText() {
        return "";
    }

    @Override
    public String getUserAgent(String defaultUserAgent, String url) {
        return defaultUserAgent;
    }

    @Override
    public boolean isRTL() {
        return false;
    }
}

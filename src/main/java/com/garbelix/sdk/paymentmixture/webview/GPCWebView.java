/*
 * Declares what a host can do with a wrapped WebView: initialise it with a proxy, load or reload
 * pages with optional headers, swap the client proxy, set a title, close it, forward activity
 * results, and reach the underlying WebView and its layout.
 */
package com.garbelix.sdk.paymentmixture.webview;

import android.content.Intent;
import android.webkit.WebView;

import com.garbelix.sdk.paymentmixture.webview.proxy.GPCWebViewClientProxy;
import com.garbelix.sdk.paymentmixture.webview.proxy.GPCWebviewProxy;

import java.util.Map;

public interface GPCWebView {
    public void init(GPCWebviewProxy proxy);
    public WebView getWebView();
    public void loadUrl(String url, Map<String, String> headers);
    public void loadUrl(String url);
    public void reload();
    public void setWebViewClientProxy(GPCWebViewClientProxy webViewClientProxy);
    public void closeView();
    public void setTitle(String title);
    public void handleActivityResult(int requestCode, int resultCode, Intent data);
    public GPCWebViewLayout getGPCWebViewLayout();
}

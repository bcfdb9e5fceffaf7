/*
 * Declares the WebView page-finished, HTTP-error, load-error and URL-override callbacks a host can
 * receive, each marked @CallSuper so lint expects overriding implementations to call the
 * overridden method.
 */
package com.garbelix.sdk.paymentmixture.webview.proxy;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.CallSuper;

public interface GPCWebViewClientProxy {

    @CallSuper
    void onPageFinished(WebView view, String url);

    @CallSuper
    void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse);

    @CallSuper
    void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error);

    @CallSuper
    void shouldOverrideUrlLoading(WebView view, String url);

}

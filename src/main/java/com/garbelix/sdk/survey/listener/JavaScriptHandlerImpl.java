package com.garbelix.sdk.survey.listener;

import android.app.Fragment;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * The survey page's bridge ("Pappus"): the page closes the survey, quits it or says it is
 * complete; the screen hears of it on the main thread.
 */
public class JavaScriptHandlerImpl {
    private final Fragment fragment;
    private final WebView webView;
    private final IJavaScriptOperationListener listener;

    public JavaScriptHandlerImpl(Fragment fragment, WebView webView, IJavaScriptOperationListener listener) {
        this.fragment = fragment;
        this.webView = webView;
        this.listener = listener;
    }

    /**
     * Bridge methods run on a WebView background thread. Posting moves the listener call to the
     * main thread, where views may be touched.
     */
    @JavascriptInterface
    public void closeWebView() {
        webView.post(listener::onCloseWebView);
    }

    @JavascriptInterface
    public void surveyQuit() {
        webView.post(listener::onSurveyQuit);
    }

    @JavascriptInterface
    public void surveyComplete() {
        webView.post(listener::onSurveyComplete);
    }
}

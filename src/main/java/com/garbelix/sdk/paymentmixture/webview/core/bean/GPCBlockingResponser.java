/*
 * Keeps one call's caller, its matching response object and its callback together so they can be
 * fetched later and then cleared. The getters return null before createResponser has run and after
 * releaseResponser.
 */
package com.garbelix.sdk.paymentmixture.webview.core.bean;

import com.garbelix.sdk.paymentmixture.webview.core.api.GPCJavaScriptHandlerCallback;

/**
 * 保存一次阻塞调用的请求、响应和回调
 */
public class GPCBlockingResponser {
    private GPCJavaScriptResponser responser;
    private GPCJavaScriptCaller caller;
    private GPCJavaScriptHandlerCallback callback;

    public GPCJavaScriptResponser getResponser() {
        return responser;
    }

    public GPCJavaScriptHandlerCallback getCallback() {
        return callback;
    }

    public GPCJavaScriptCaller getCaller() {
        return caller;
    }

    /**
     * The responser is built from the caller, so its handler is the caller's responseHandler; any
     * call held here before is overwritten.
     */
    public void createResponser(GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback) {
        this.caller = caller;
        this.responser = new GPCJavaScriptResponser(caller);
        this.callback = callback;
    }

    /**
     * Clears all three fields; the getters return null until createResponser runs again.
     */
    public void releaseResponser() {
        this.caller = null;
        this.responser = null;
        this.callback = null;
    }
}

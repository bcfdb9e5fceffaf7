package com.garbelix.sdk.paymentmixture.webview.core.api;

import com.garbelix.sdk.paymentmixture.webview.core.bean.GPCJavaScriptResponser;

/**
 * Receives the response built for a JavaScript call; the core always calls it, on success, on an
 * unregistered name and on a dispatch exception.
 */
public interface GPCJavaScriptHandlerCallback {
    /**
     * 响应 JS 请求方法, 在这里实现回调结果.
     *
     * @param responser 设置返回结果.
     */
    void onResponse(GPCJavaScriptResponser responser);
}

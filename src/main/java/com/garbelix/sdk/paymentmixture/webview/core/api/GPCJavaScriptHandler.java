/*
 * Implementations receive a parsed JavaScript request and report their answer through the supplied
 * callback.
 */
package com.garbelix.sdk.paymentmixture.webview.core.api;

import com.garbelix.sdk.paymentmixture.webview.core.bean.GPCJavaScriptCaller;

/**
 * 实现JavaScript调用原生的功能或事件。
 *  方法的名称规则：{JSBridgeName}.{FunctionName}
 */
public interface GPCJavaScriptHandler {
    void handle(GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback);
}

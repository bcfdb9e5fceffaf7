package com.garbelix.sdk.paymentmixture.webview.core.api;

import java.util.HashMap;

/**
 * <p>
 * JSBridge name, version and handler registry.
 * </p>
 */
public interface GPCJavaScriptBridge {
    /**
     * Returns the name of JSBridge
     *
     * @return JSBridge name
     */
    String getBridgeName();

    /**
     * Returns the version number of JSBridge.
     *
     * @return JSBridge version
     */
    String getBridgeVersion();

    /**
     * <p>
     * 获取 JavaScriptHandler 注册表。
     *      Handler名称的命名规则
     *          功能的命名规则：{JSBridgeName}.{FunctionName}
     * </p>
     */
    HashMap<String, GPCJavaScriptHandler> getRegister();
}

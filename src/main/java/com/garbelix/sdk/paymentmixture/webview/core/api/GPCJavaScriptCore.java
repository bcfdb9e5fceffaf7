package com.garbelix.sdk.paymentmixture.webview.core.api;

import com.garbelix.sdk.paymentmixture.webview.core.bean.GPCJavaScriptCaller;

import java.util.Map;

/**
 * <p>
 * JavaScriptHandler 注册，删除，调用。
 * </p>
 */
public interface GPCJavaScriptCore {
    /**
     * <p>
     * 注册 JSBridge
     * </p>
     *
     * @param bridge
     * @see GPCJavaScriptBridge
     */
    void registerJavaScriptBridge(GPCJavaScriptBridge bridge);

    /**
     * <p>
     * 删除 JSBridge
     * </p>
     *
     * @param bridge
     * @see GPCJavaScriptBridge
     */
    void removeJavaScriptBridge(GPCJavaScriptBridge bridge);

    /**
     * <p>
     * 删除所有的 JsBridge
     * </p>
     *
     * @see GPCJavaScriptBridge
     */
    void removeAllJavaScriptBridge();

    /**
     * <p>
     * 调用 Handle
     * </p>
     *
     * @param caller
     * @param callback
     * @see GPCJavaScriptHandler
     */
    void call(GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback);

    /**
     * <p>
     * 用于获取当前注册了所有的 JavaScriptBridge 名称和版本号，在 WebView http headers 里面设置版本号信息
     * </p>
     *
     * @return headers
     */
    Map<String, String> getJavaScriptBridgeVersionInHeader();

    /**
     * <p>
     * 用于获取当前注册了所有的 JavaScriptBridge 名称和版本号，在 WebView url 里面设置版本号信息
     * </p>
     *
     * @return url queries
     */
    String getJavaScriptBridgeVersionInQueries();

    /**
     * <p>
     * 用于获取当前注册了所有的 JavaScriptBridge 名称和版本号，在 WebView userAgent 里面设置版本号信息
     * </p>
     *
     * @return userAgent
     */
    String getJavaScriptBridgeVersionInUserAgent();

    /**
     * <p>
     * 返回当前 JavaScriptBridge 名称版本号
     * </p>
     *
     * @return bridge name to version map
     */
    Map<String, String> getJavaScriptBridgeVersion();
}

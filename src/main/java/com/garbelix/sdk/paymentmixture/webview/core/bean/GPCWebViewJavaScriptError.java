package com.garbelix.sdk.paymentmixture.webview.core.bean;

/**
 * WebView-JavaScript 桥接中的异常码
 */
public class GPCWebViewJavaScriptError {
    /**
     * <p>
     * 桥接 Handler 异常
     * </p>
     */
    public static final String BRIDGE_HANDLER_EXCEPTION = "100001";

    /**
     * <p>
     * 内部执行出错
     * </p>
     */
    public static final String INNER_EXEC_EXCEPTION = "100400";
    /**
     * <p>
     * 未注册的方法。
     * </p>
     */
    public static final String METHOD_UNREGISTERED_EXCEPTION = "100404";
    /**
     * <p>
     * 派发调用出错
     * </p>
     */
    public static final String METHOD_DISPATCHED_EXCEPTION = "100405";


    /**
     * <p>
     * 未知错误
     * </p>
     */
    public static final String UNKNOWN = "100499";
}

package com.garbelix.sdk.paymentmixture.webview.bean;

/**
 * WebView 状态定义
 */
public enum WebLoadState {
    /**
     * 初始状态
     */
    IDLE,
    /**
     * 页面加载中
     */
    LOADING,
    /**
     * 页面加载失败
     */
    ERROR,
    /**
     * 页面加载成功
     */
    SUCCESS
}

package com.garbelix.sdk.paymentmixture.biz.ui;

/**
 * Contract between the payment presenter and its view; PaymentContentView implements it, and the
 * presenter drives all list, footer, loading and navigation changes through these calls.
 */
public interface IPaymentContentView {

    /**
     * 更新支付方式列表
     */
    void updatePaymentList();

    /**
     * 更新底部交易相关的 View
     * @param isPaymentItemSelected 是否有选中支付方式
     * @param hasError 是否出错
     * @param isPriceReady 价格是否已获取到
     * @param price 价格
     */
    void updateFootView(boolean isPaymentItemSelected, boolean hasError, boolean isPriceReady, String price);

    /**
     * 显示遮罩层 loading
     */
    void showLoading();

    /**
     * 隐藏遮罩层 loading
     */
    void hideLoading();

    /**
     * 显示 toast
     * @param message toast 内容
     */
    void showToast(String message);

    /**
     * 打开内部 webview
     * @param tradeType 交易类型
     * @param key 交易 key
     * @param url 需要打开的 url
     */
    void openInternalWebView(String tradeType, String key, String url);

    /**
     * 打开外部 webview
     * @param tradeType 交易类型
     * @param url 需要打开的 url
     */
    void openOuterWebView(String tradeType, String url);

    /**
     * 关闭 View
     */
    void closeView();
}

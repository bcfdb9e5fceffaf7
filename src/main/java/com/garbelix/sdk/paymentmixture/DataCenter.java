/*
 * Mutable holder for payment-session state, filled through setters and read back through getters,
 * with no validation or copying of the lists it receives. It has two reset levels: onCloseView
 * drops only the current item and trace id, while destroy also drops the payment method list.
 * Identity, user agent, token, language and the native-pay channel list keep their values through
 * both.
 */
package com.garbelix.sdk.paymentmixture;

import com.garbelix.sdk.paymentmixture.bean.PaymentMethod;
import com.garbelix.sdk.paymentmixture.bean.PurchaseItem;

import java.util.List;

public class DataCenter {
    private String gameId;//游戏id
    private String userId;  //用户id
    private String webUserAgent;  //UA
    private String webUserAgentVersion;  //UA
    private String ssoToken;  //ssoToken
    private String language;  //SDK多语言
    private List<String> payWithOriginal;  //使用原生支付的渠道列表
    private List<PaymentMethod> paymentMethodList;  //获取支付方式列表数据
    private PurchaseItem item;
    private String traceId;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getWebUserAgent() {
        return webUserAgent;
    }

    public void setWebUserAgent(String webUserAgent) {
        this.webUserAgent = webUserAgent;
    }

    public String getWebUserAgentVersion() {
        return webUserAgentVersion;
    }

    public void setWebUserAgentVersion(String webUserAgentVersion) {
        this.webUserAgentVersion = webUserAgentVersion;
    }

    public String getSsoToken() {
        return ssoToken;
    }

    public void setSsoToken(String ssoToken) {
        this.ssoToken = ssoToken;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public List<String> getPayWithOriginal() {
        return payWithOriginal;
    }

    public void setPayWithOriginal(List<String> payWithOriginal) {
        this.payWithOriginal = payWithOriginal;
    }

    public List<PaymentMethod> getPaymentMethodList() {
        return paymentMethodList;
    }

    public void setPaymentMethodList(List<PaymentMethod> paymentMethodList) {
        this.paymentMethodList = paymentMethodList;
    }

    /**
     * traceId starts as an empty string, and both resets return it to empty rather than null, so
     * it is null only if setTraceId(null) is called.
     */
    public DataCenter(){
        traceId = "";
    }

    public PurchaseItem getItem() {
        return item;
    }

    public void setItem(PurchaseItem item) {
        this.item = item;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    /**
     * Leaves paymentMethodList in place, unlike destroy.
     */
    public void onCloseView() {
        this.item = null;
        this.traceId = "";
    }

    /**
     * Not a full reset: game id, user id, token, language, both user agent fields and
     * payWithOriginal keep their values.
     */
    public void destroy() {
        this.paymentMethodList = null;
        this.item = null;
        this.traceId = "";
    }
}

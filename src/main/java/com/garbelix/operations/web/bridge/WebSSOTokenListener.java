/*
 * Receives the web SSO token, then either falls back or continues to the forward lookup, after
 * setting progress to 30. It keeps the original call's handler, responder, callback and proxy
 * manager, so later stages can reach the bridge's behaviour and answer the page.
 */
package com.garbelix.operations.web.bridge;

import android.text.TextUtils;

import com.garbelix.operations.base.CompatProxyManager;
import com.garbelix.operations.compact.OperationsCompatProxy;
import com.garbelix.operations.service.CSServiceImpl;
import com.garbelix.wrapper.util.LogUtils;
import com.garbelix.sdk.paymentmixture.webview.core.api.GPCJavaScriptHandlerCallback;
import com.garbelix.sdk.paymentmixture.webview.core.bean.GPCJavaScriptResponser;

public class WebSSOTokenListener implements OperationsCompatProxy.GetWebSSOTokenListener {
    public final TurnCustomServiceHandler handler;
    public final GPCJavaScriptResponser responser;
    public final GPCJavaScriptHandlerCallback callback;
    public final CompatProxyManager manager;

    public WebSSOTokenListener(TurnCustomServiceHandler handler, GPCJavaScriptResponser responser, GPCJavaScriptHandlerCallback callback, CompatProxyManager manager) {
        this.handler = handler;
        this.responser = responser;
        this.callback = callback;
        this.manager = manager;
    }

    @Override
    public void onComplete(String error, String token) {
        handler.bridge.behaviour.onProgress(30);

        // A null or empty token falls back to "TSH" with mode 1 and progress 0, yet still answers
        // success; the error text is only logged.
        if (TextUtils.isEmpty(token)) {
            LogUtils.e("GPCJavaScriptOperationBridge", "get web sso token error." + error);
            // without a token fall back to the TSH page
            handler.bridge.behaviour.turnTo("TSH", 1);
            handler.bridge.behaviour.onProgress(0);
            responser.setSuccessParameter();
            callback.onResponse(responser);
        } else {
            LogUtils.d("GPCJavaScriptOperationBridge", "CSService gotoForward");

            // The game id is read from the proxy at this point, not when the token request
            // started.
            new CSServiceImpl().gotoForward(manager.getProxy().getGameId(), token, new GotoForwardCallback(this));
        }
    }
}

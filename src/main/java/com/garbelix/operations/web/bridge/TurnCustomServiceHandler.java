/*
 * Handles the custom-service call by starting an asynchronous chain. It checks the bridge's
 * behaviour and the compat proxy, sets progress to 10, and asks the proxy for a web SSO token.
 * WebSSOTokenListener and then GotoForwardCallback carry the responder and callback forward and
 * send the single answer.
 */
package com.garbelix.operations.web.bridge;

import com.garbelix.operations.base.CompatProxyManager;
import com.garbelix.wrapper.util.LogUtils;
import com.garbelix.sdk.paymentmixture.webview.core.api.GPCJavaScriptHandler;
import com.garbelix.sdk.paymentmixture.webview.core.api.GPCJavaScriptHandlerCallback;
import com.garbelix.sdk.paymentmixture.webview.core.bean.GPCJavaScriptCaller;
import com.garbelix.sdk.paymentmixture.webview.core.bean.GPCJavaScriptResponser;

public class TurnCustomServiceHandler implements GPCJavaScriptHandler {
    public final GPCJavaScriptOperationBridge bridge;

    public TurnCustomServiceHandler(GPCJavaScriptOperationBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void handle(final GPCJavaScriptCaller caller, final GPCJavaScriptHandlerCallback callback) {
        final GPCJavaScriptResponser responser = new GPCJavaScriptResponser(caller);

        try {
            if (bridge.behaviour == null) {
                throw new Exception("behaviour is null");
            }

            CompatProxyManager compatProxyManager = CompatProxyManager.sharedInstance();
            if (compatProxyManager.getProxy() == null) {
                throw new Exception("proxy is null");
            }

            bridge.behaviour.onProgress(10);

            // No answer is sent when the request starts; it comes from the listener chain.
            compatProxyManager.getProxy().getSSOTokenForWeb(new WebSSOTokenListener(this, responser, callback, compatProxyManager));

        } catch (Exception e) {
            LogUtils.e("GPCJavaScriptOperationBridge", "handle: ", e);

            // Only a missing behaviour or proxy, or a throw from the token request itself, is
            // answered here with "100400".
            responser.setFailedParameter("100400", e.getMessage());

            callback.onResponse(responser);
        }
    }
}

/*
 * Provides the JavaScript bridge named gpc_jsbridge_payment_mixture, version 1.0.0_2, with two
 * handlers keyed by their JavaScript names. One handler closes the view through an injected
 * GPCJavaScriptUIBehaviour; the other opens a URL through WebViewUtils. Handlers are put into the
 * inherited handlers map during construction and exposed through getRegister. Each handler builds
 * a responder from the caller and marks it as success or as failure with code "100400". It then
 * passes the responder to the callback exactly once.
 */
package com.garbelix.sdk.paymentmixture.core.bridge;

import android.app.Activity;

import com.garbelix.sdk.paymentmixture.utils.WebViewUtils;
import com.garbelix.sdk.paymentmixture.webview.bridge.GPCJavaScriptBaseBridge;
import com.garbelix.sdk.paymentmixture.webview.core.api.GPCJavaScriptBridge;
import com.garbelix.sdk.paymentmixture.webview.core.api.GPCJavaScriptHandler;
import com.garbelix.sdk.paymentmixture.webview.core.api.GPCJavaScriptHandlerCallback;
import com.garbelix.sdk.paymentmixture.webview.core.bean.GPCBlockingResponser;
import com.garbelix.sdk.paymentmixture.webview.core.bean.GPCJavaScriptCaller;
import com.garbelix.sdk.paymentmixture.webview.core.bean.GPCJavaScriptResponser;
import com.garbelix.sdk.paymentmixture.webview.log.GPCWebViewLogger;

import org.json.JSONObject;

import java.util.HashMap;

public class GPCJavaScriptPaymentMixtureBridge extends GPCJavaScriptBaseBridge implements GPCJavaScriptBridge {

    private static final String TAG = "GPCJavaScriptPaymentMixtureBridge";
    private static final String KEY_HANDLER_BRIDGE_CORE_OPEN_NATIVE_WEB = "PaymentMixture.OpenNativeWeb";
    private static final String KEY_HANDLER_NAVIGATION_BAR_CLOSE_VIEW = "PaymentMixture.CloseView";


    private static HashMap<String, GPCBlockingResponser> blockingResponser = new HashMap<String, GPCBlockingResponser>();
    /**
     * Supplied after construction by setBehaviour; until it is set, CloseView answers with a
     * failure instead of closing.
     */
    protected GPCJavaScriptUIBehaviour behaviour;


    public GPCJavaScriptPaymentMixtureBridge(Activity a) {
        super(a);

        // Runs after super(a), so the inherited handlers map and activity are already set up when
        // the handlers are added.
        initHandlers();
    }

    public void setBehaviour(GPCJavaScriptUIBehaviour behaviour) {
        this.behaviour = behaviour;
    }




    private void initHandlers() {

        handlers.put(KEY_HANDLER_NAVIGATION_BAR_CLOSE_VIEW, new GPCJavaScriptHandler() {

            @Override
            public void handle(final GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback) {

                final GPCJavaScriptResponser responser = new GPCJavaScriptResponser(caller);
                try {

                    // A missing behaviour is raised as an exception so it produces the same
                    // failure response as any error thrown by closeView.
                    if (GPCJavaScriptPaymentMixtureBridge.this.behaviour == null) {
                        throw new Exception("behaviour is null");
                    }

                    GPCJavaScriptPaymentMixtureBridge.this.behaviour.closeView();
                    responser.setSuccessParameter();

                } catch (Exception e) {
                    GPCWebViewLogger.e(TAG, "handle: ", e);
                    responser.setFailedParameter("100400", e.getMessage());
                }

                // Called outside the try, so JavaScript gets exactly one reply whether the close
                // succeeded or failed.
                callback.onResponse(responser);
            }
        });



        handlers.put(KEY_HANDLER_BRIDGE_CORE_OPEN_NATIVE_WEB, new GPCJavaScriptHandler() {

            @Override
            public void handle(final GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback) {
                final GPCJavaScriptResponser responser = new GPCJavaScriptResponser(caller);

                try {
                    JSONObject parameters = caller.getParameter();
                    // optString gives an empty string when "url" is missing, so that case still
                    // reaches showURL rather than failing here.
                    final String url = parameters.optString("url");
                    WebViewUtils.showURL(activity, url);
                    responser.setSuccessParameter();
                } catch (Exception e) {
                    GPCWebViewLogger.e(TAG, "handle: ", e);
                    responser.setFailedParameter("100400", e.getMessage());
                }

                callback.onResponse(responser);
            }
        });
    }

    @Override
    public HashMap<String, GPCJavaScriptHandler> getRegister() {
        // Returns the inherited map itself, holding the two handlers added in the constructor.
        return handlers;
    }

    @Override
    public String getBridgeName() {
        return "gpc_jsbridge_payment_mixture";
    }

    @Override
    public String getBridgeVersion() {
        return "1.0" + ".0_2";
    }


}

/*
 * Final stage of the custom-service flow, run after the forward lookup. On success it moves the UI
 * to the returned page and sets progress to 100. On error it falls back to "TSH" with mode 1 and
 * resets progress to 0. Either way, the original page call is answered with success.
 */
package com.garbelix.operations.web.bridge;

import com.garbelix.wrapper.sdk.error.GPCException;
import com.garbelix.operations.service.OnGotoForwardResultCallback;
import com.garbelix.operations.service.bean.GotoForwardResult;
import com.garbelix.wrapper.util.LogUtils;

public class GotoForwardCallback implements OnGotoForwardResultCallback {
    public final WebSSOTokenListener listener;

    public GotoForwardCallback(WebSSOTokenListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(GPCException exception, GotoForwardResult result) {
        listener.handler.bridge.behaviour.onProgress(70);

        // exception is dereferenced in every case, so the caller must pass a non-null object even
        // on success.
        if (exception.isOccurred()) {
            LogUtils.e("GPCJavaScriptOperationBridge", "", exception);

            // on failure fall back to the TSH page
            listener.handler.bridge.behaviour.turnTo("TSH", 1);
            listener.handler.bridge.behaviour.onProgress(0);
            listener.responser.setSuccessParameter();
            listener.callback.onResponse(listener.responser);
        } else {
            // A null result still sends success, but without moving the page, and progress stays
            // at 70.
            if (result != null) {
                listener.handler.bridge.behaviour.turnTo(result.getType(), result.getMode());
                listener.handler.bridge.behaviour.onProgress(100);
            }
            listener.responser.setSuccessParameter();
            listener.callback.onResponse(listener.responser);
        }
    }
}

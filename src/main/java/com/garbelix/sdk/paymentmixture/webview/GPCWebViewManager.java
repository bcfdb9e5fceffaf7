package com.garbelix.sdk.paymentmixture.webview;

import android.app.Activity;

import com.garbelix.sdk.paymentmixture.webview.log.GPCLogAdapter;
import com.garbelix.sdk.paymentmixture.webview.log.GPCWebViewLogger;

/**
 * Static entry point for the WebView component. It holds no state of its own.
 */
public class GPCWebViewManager {
    /**
     * set log Adapter,you should implement your log manager by this adapter.
     * @param adapter logAdapter
     */
    public static void setLogAdapter(GPCLogAdapter adapter){
        GPCWebViewLogger.setAdapter(adapter);
    }
    /**
     * create GPCWebViewLayout with Activity.
     * @param activity the Activity to use this layout.
     */
    public static GPCWebView create(Activity activity){
        return new GPCWebViewLayout(activity);
    }
}

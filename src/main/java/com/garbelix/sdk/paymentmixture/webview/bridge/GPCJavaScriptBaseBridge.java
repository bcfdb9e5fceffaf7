/*
 * Base for bridge classes: it holds the Activity passed to the constructor and a String-keyed map
 * of GPCJavaScriptHandler entries that subclasses fill and read.
 */
package com.garbelix.sdk.paymentmixture.webview.bridge;

import android.app.Activity;

import com.garbelix.sdk.paymentmixture.webview.core.api.GPCJavaScriptHandler;

import java.util.HashMap;

/**
 * js bridge 基类
 *
 */
public class GPCJavaScriptBaseBridge {

    protected final Activity activity;

    protected HashMap<String, GPCJavaScriptHandler> handlers = new HashMap<String, GPCJavaScriptHandler>();


    public GPCJavaScriptBaseBridge(final Activity activity) {
        this.activity = activity;
    }

}

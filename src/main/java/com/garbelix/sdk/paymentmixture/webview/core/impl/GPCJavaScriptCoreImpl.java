/*
 * Keeps an ordered list of registered bridges and routes each JavaScript request to the first
 * bridge whose registry holds the requested handler name. The name BridgeCore.GetJSBridgeVersion
 * is answered here with the name-to-version map of all bridges. Unknown names and exceptions
 * raised during dispatch are answered through the same callback with METHOD_UNREGISTERED_EXCEPTION
 * or METHOD_DISPATCHED_EXCEPTION. The version getters format the same list for HTTP headers, URL
 * queries and the user agent.
 */
package com.garbelix.sdk.paymentmixture.webview.core.impl;

import android.text.TextUtils;

import com.garbelix.sdk.paymentmixture.webview.core.api.GPCJavaScriptBridge;
import com.garbelix.sdk.paymentmixture.webview.core.api.GPCJavaScriptCore;
import com.garbelix.sdk.paymentmixture.webview.core.api.GPCJavaScriptHandler;
import com.garbelix.sdk.paymentmixture.webview.core.api.GPCJavaScriptHandlerCallback;
import com.garbelix.sdk.paymentmixture.webview.core.bean.GPCJavaScriptCaller;
import com.garbelix.sdk.paymentmixture.webview.core.bean.GPCJavaScriptResponser;
import com.garbelix.sdk.paymentmixture.webview.core.bean.GPCWebViewJavaScriptError;
import com.garbelix.sdk.paymentmixture.webview.log.GPCWebViewLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * JSBridge 核心处理类。
 */
public class GPCJavaScriptCoreImpl implements GPCJavaScriptCore {
    private static final String TAG = "GPCJavaScriptCoreImpl";
    /**
     * This name is checked before any bridge is searched, so a bridge handler registered under it
     * is never reached.
     */
    private static final String KEY_HANDLER_BRIDGE_CORE_GET_JS_BRIDGE_VERSION = "BridgeCore.GetJSBridgeVersion";
    /**
     * Registration order decides which bridge wins when two register the same handler name, and
     * the same bridge can be added more than once.
     */
    private List<GPCJavaScriptBridge> mGpcJavaScriptBridgeList = new ArrayList<>();

    @Override
    public void registerJavaScriptBridge(GPCJavaScriptBridge gpcJavaScriptBridge) {
        GPCWebViewLogger.d(TAG, "registerJavaScriptBridge: " + gpcJavaScriptBridge.getBridgeName());
        mGpcJavaScriptBridgeList.add(gpcJavaScriptBridge);
    }

    @Override
    public void removeJavaScriptBridge(GPCJavaScriptBridge gpcJavaScriptBridge) {
        GPCWebViewLogger.d(TAG, "removeJavaScriptBridge: " + gpcJavaScriptBridge.getBridgeName());
        // Removes only the first entry equal to the argument.
        mGpcJavaScriptBridgeList.remove(gpcJavaScriptBridge);
    }

    @Override
    public void removeAllJavaScriptBridge() {
        GPCWebViewLogger.d(TAG, "removeAllJavaScriptBridge");
        mGpcJavaScriptBridgeList.clear();
    }

    @Override
    public void call(GPCJavaScriptCaller javaScriptCaller, GPCJavaScriptHandlerCallback handlerCallback) {
        GPCWebViewLogger.d(TAG, "call: " + javaScriptCaller.toString());
        try {
            // Comparing on the constant means a null handler name doesn't throw here.
            if (KEY_HANDLER_BRIDGE_CORE_GET_JS_BRIDGE_VERSION.equals(javaScriptCaller.getHandler())) {
                GPCJavaScriptResponser responser = new GPCJavaScriptResponser(javaScriptCaller);
                Map<String, String> headers = getJavaScriptBridgeVersion();
                responser.putDataParameter(new JSONObject(headers));
                responser.setSuccessParameter();
                handlerCallback.onResponse(responser);
                return;
            }

            // Bridges are searched in registration order and the first match takes the call; that
            // handler must answer through handlerCallback itself.
            for (GPCJavaScriptBridge gpcJavaScriptBridge : mGpcJavaScriptBridgeList) {
                HashMap<String, GPCJavaScriptHandler> register = gpcJavaScriptBridge.getRegister();
                // An empty handler name ends the call with no reply to JavaScript when at least
                // one bridge is registered; with no bridges the loop is skipped and the
                // unregistered reply is sent instead.
                if (TextUtils.isEmpty(javaScriptCaller.getHandler())) {
                    GPCWebViewLogger.e(TAG, "call: handler is null");
                    return;
                }

                GPCJavaScriptHandler gpcJavaScriptHandler = register.get(javaScriptCaller.getHandler());
                if (gpcJavaScriptHandler != null) {
                    GPCWebViewLogger.d(TAG, "find handler: " + javaScriptCaller.getHandler() + " in bridge: " + gpcJavaScriptBridge.getBridgeName() + " and call it");
                    // The handler gets the original callback; an exception it throws synchronously
                    // is caught below and answered as a dispatch error.
                    gpcJavaScriptHandler.handle(javaScriptCaller, handlerCallback);
                    return;
                }
            }
            // Unregistered handler
            GPCJavaScriptResponser responser = new GPCJavaScriptResponser(javaScriptCaller);
            // Reached when no bridge holds the name, e.g. handler "Foo.Bar" gives code 100404 and
            // message "Unregistered handler: Foo.Bar".
            responser.setFailedParameter(GPCWebViewJavaScriptError.METHOD_UNREGISTERED_EXCEPTION, "Unregistered handler: " + javaScriptCaller.getHandler());
            handlerCallback.onResponse(responser);
        } catch (Exception e) {
            GPCWebViewLogger.e(TAG, "call: ", e);
            // Sends a reply with the exception text as message so JavaScript still gets an answer;
            // if handlerCallback itself threw, it is called again here.
            GPCJavaScriptResponser responser = new GPCJavaScriptResponser(javaScriptCaller);
            responser.setFailedParameter(GPCWebViewJavaScriptError.METHOD_DISPATCHED_EXCEPTION, e.getMessage());
            handlerCallback.onResponse(responser);
        }
    }

    @Override
    public Map<String, String> getJavaScriptBridgeVersionInHeader() {
        // All four version getters return null rather than an empty value when no bridge is
        // registered.
        if (mGpcJavaScriptBridgeList == null || mGpcJavaScriptBridgeList.isEmpty())
            return null;
        StringBuilder stringBuilder = new StringBuilder();
        for (GPCJavaScriptBridge gpcJavaScriptBridge : mGpcJavaScriptBridgeList) {
            // Each entry ends with ';', e.g. bridges A 1.0 and B 2.0 give "A/1.0;B/2.0;".
            stringBuilder.append(gpcJavaScriptBridge.getBridgeName()).append("/").append(gpcJavaScriptBridge.getBridgeVersion()).append(";");
        }

        Map<String, String> headers = new HashMap<>();
        headers.put("x_gpc_jsbridge", stringBuilder.toString());
        return headers;
    }

    @Override
    public String getJavaScriptBridgeVersionInQueries() {
        if (mGpcJavaScriptBridgeList == null || mGpcJavaScriptBridgeList.isEmpty())
            return null;
        StringBuilder stringBuilder = new StringBuilder();
        for (GPCJavaScriptBridge gpcJavaScriptBridge : mGpcJavaScriptBridgeList) {
            stringBuilder.append(gpcJavaScriptBridge.getBridgeName()).append("/").append(gpcJavaScriptBridge.getBridgeVersion()).append(";");
        }

        // Same text as the header value with a query-style prefix, e.g.
        // "x_gpc_jsbridge=A/1.0;B/2.0;"; it is not URL-encoded.
        String queries = "x_gpc_jsbridge=" + stringBuilder;
        GPCWebViewLogger.d(TAG, "getJavaScriptBridgeVersionInQueries: " + queries);
        return queries;
    }

    @Override
    public String getJavaScriptBridgeVersionInUserAgent() {
        if (mGpcJavaScriptBridgeList == null || mGpcJavaScriptBridgeList.isEmpty())
            return null;
        StringBuilder stringBuilder = new StringBuilder();
        Iterator<GPCJavaScriptBridge> iterator = mGpcJavaScriptBridgeList.iterator();
        while (iterator.hasNext()) {
            GPCJavaScriptBridge gpcJavaScriptBridge = iterator.next();
            stringBuilder.append(gpcJavaScriptBridge.getBridgeName()).append("/").append(gpcJavaScriptBridge.getBridgeVersion());
            // Unlike the header and query forms, ';' goes only between entries, giving
            // "A/1.0;B/2.0".
            if (iterator.hasNext()) {
                stringBuilder.append(";");
            }
        }
        return stringBuilder.toString();
    }

    @Override
    public Map<String, String> getJavaScriptBridgeVersion() {
        if (mGpcJavaScriptBridgeList == null || mGpcJavaScriptBridgeList.isEmpty())
            return null;
        Map<String, String> headers = new HashMap<>();
        for (GPCJavaScriptBridge gpcJavaScriptBridge : mGpcJavaScriptBridgeList) {
            // Bridges sharing a name collapse into one entry, and the later registration's version
            // wins.
            headers.put(gpcJavaScriptBridge.getBridgeName(), gpcJavaScriptBridge.getBridgeVersion());
        }
        return headers;
    }


}

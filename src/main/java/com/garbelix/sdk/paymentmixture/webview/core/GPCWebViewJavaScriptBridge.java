/*
 * Carries messages between page script and native handlers over one WebView. Page script calls
 * GPCJavaScriptBridge_JSToNative with Base64 text of URL-encoded JSON. The request is decoded into
 * a GPCJavaScriptCaller and passed to the GPCJavaScriptCore built in the constructor. The core's
 * reply is turned into script by sendToJs and run on the WebView's thread. existMeta runs a
 * separate script that looks up a meta tag by name and reports its name and content. All of these
 * share the webView reference, which onDestroy clears; after that each entry point logs and
 * returns without doing any work.
 */
package com.garbelix.sdk.paymentmixture.webview.core;

import android.os.Build;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.garbelix.sdk.paymentmixture.webview.core.api.GPCJavaScriptCore;
import com.garbelix.sdk.paymentmixture.webview.core.api.GPCJavaScriptHandlerCallback;
import com.garbelix.sdk.paymentmixture.webview.core.bean.GPCJavaScriptCaller;
import com.garbelix.sdk.paymentmixture.webview.core.bean.GPCJavaScriptResponser;
import com.garbelix.sdk.paymentmixture.webview.core.impl.GPCJavaScriptCoreImpl;
import com.garbelix.sdk.paymentmixture.webview.log.GPCWebViewLogger;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * java 端 sdk js bridge JavaScriptCore 模块公共句柄
 * 实现js和native间的通信
 *
 */
public final class GPCWebViewJavaScriptBridge {

    private static final String TAG = "GPCWebViewJavaScriptBridge";
    private WebView webView;
    private final GPCJavaScriptCore javaScriptCore;
    /**
     * Name of the meta tag that marks a page as using this bridge; JavaScriptHandler looks it up
     * through existMeta, and JavascriptCreater compares the result against it.
     */
    public static final String GPC_BRIDGE_V1 = "gpc_jsbridge_v1";

    /**
     * Page-side handler that receives the error reply built in the catch block of
     * GPCJavaScriptBridge_JSToNative.
     */
    private static final String BRIDGE_HANDLER_EXCEPTION_METHOD = "BridgeCore.JSCallNativeOnError";

    public GPCWebViewJavaScriptBridge(WebView webView) {
        this.webView = webView;
        this.javaScriptCore = new GPCJavaScriptCoreImpl();
    }

    /**
     * native methed, js call native
     * 该方法可以在js中调用
     */
    @JavascriptInterface
    public void GPCJavaScriptBridge_JSToNative(final String param) {
        if (null == webView) {
            GPCWebViewLogger.e(TAG, "GPCJavaScriptBridge_JSToNative webView is null");
            return;
        }
        // Decoding and dispatch are handed to GPCWebViewExecutor instead of running on the thread
        // that delivered the call; replies return through sendToJs, which posts to the WebView.
        GPCWebViewExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    GPCWebViewLogger.d(TAG, "GPCJavaScriptBridge_JSToNative:" + param);
                    String decodeParam = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // The request is Base64 without line breaks over the UTF-8 bytes of
                        // URL-encoded JSON; invalid Base64 throws and ends in the error reply.
                        // Below KITKAT the platform default charset is used instead.
                        decodeParam = new String(Base64.decode(param, Base64.NO_WRAP), StandardCharsets.UTF_8);
                    } else {
                        decodeParam = new String(Base64.decode(param, Base64.NO_WRAP));
                    }
                    GPCWebViewLogger.d(TAG, "decodeParam:" + decodeParam);
                    decodeParam = URLDecoder.decode(decodeParam, "UTF-8");
                    GPCWebViewLogger.d(TAG, "url decodeParam:" + decodeParam);

                    JSONObject jsonObject = new JSONObject(decodeParam);

                    GPCJavaScriptCaller javaScriptCaller = new GPCJavaScriptCaller();
                    // handler is required: getString throws when the key is absent or null, and
                    // that sends the error reply instead of a dispatch.
                    String handler = jsonObject.getString("handler");
                    javaScriptCaller.setHandler(handler);
                    GPCWebViewLogger.d(TAG, "handler:" + javaScriptCaller.getHandler());
                    if (!jsonObject.isNull("parameter")) {
                        // The parameter value is read as text and parsed again, so it must be JSON
                        // object text; parameter and responseHandler stay unset when missing or
                        // null.
                        javaScriptCaller.setParameter(new JSONObject(jsonObject.getString("parameter")));
                        GPCWebViewLogger.d(TAG, "parameter:" + javaScriptCaller.getParameter().toString());
                    }
                    if (!jsonObject.isNull("responseHandler")) {
                        String responseHandler = jsonObject.getString("responseHandler");
                        javaScriptCaller.setResponseHandler(responseHandler);
                        GPCWebViewLogger.d(TAG, "responseHandler:" + javaScriptCaller.getResponseHandler());
                    }

                    // The core may answer through this callback at a later time; each answer is
                    // forwarded to the page by sendToJs.
                    javaScriptCore.call(javaScriptCaller, new GPCJavaScriptHandlerCallback() {
                        @Override
                        public void onResponse(GPCJavaScriptResponser javaScriptResponser) {
                            //回调js
                            sendToJs(javaScriptResponser);
                        }
                    });
                } catch (Exception e) {
                    GPCWebViewLogger.e(TAG, "js_parse_data_error", e);
                    // Any exception from decoding or parsing, or one thrown synchronously out of
                    // call, is reported to the page with code 100001 and the exception message.
                    GPCJavaScriptResponser javaScriptResponser = new GPCJavaScriptResponser(BRIDGE_HANDLER_EXCEPTION_METHOD);
                    javaScriptResponser.setFailedParameter("100001", e.getMessage());
                    sendToJs(javaScriptResponser);
                }
            }
        });
    }

    /**
     * 回调js
     *
     * @param javaScriptResponser
     */
    public void sendToJs(GPCJavaScriptResponser javaScriptResponser) {
        if (null == webView) {
            GPCWebViewLogger.e(TAG, "sendToJs webView is null");
            return;
        }
        GPCWebViewLogger.d(TAG, "sendToJs:" + javaScriptResponser.getHandler());
        // The script text is built before posting, so only the WebView access itself runs on the
        // WebView's thread.
        String js = javaScriptResponser.toJs();
        GPCWebViewLogger.d(TAG, "call js:" + js);
        webView.post(new Runnable() {
            @Override
            public void run() {
                // Checked again because onDestroy may clear webView between the post and this run.
                if (null == webView) {
                    GPCWebViewLogger.e(TAG, "sendToJs webView is null");
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // evaluateJavascript exists only from KITKAT on; older releases run the script
                    // through loadUrl.
                    webView.evaluateJavascript(js, null);
                } else {
                    webView.loadUrl(js);
                }
            }
        });
    }

    /**
     * 获取当前js核心句柄，方便注册和处理
     *
     * @return
     */
    public GPCJavaScriptCore getJavaScriptCore() {
        return javaScriptCore;
    }

    /**
     * 当前webview 销毁时调用
     */
    public void onDestroy() {
        // Registered bridges are dropped from the core, and every later entry point finds a null
        // webView and returns early.
        javaScriptCore.removeAllJavaScriptBridge();
        webView = null;
    }


    /**
     * 回调
     */
    public interface MetaTagValueCallback {
        /**
         * Receives {name, content} of the first matching meta tag, or null when nothing matches or
         * the result cannot be read.
         */
        void onReceivedValue(String[] metaInfo);
    }

    /**
     * 检测页面是否存在指定 name 的 meta 标签，回调其 name 和 content
     * @param metaName
     * @param callback
     */
    public void existMeta(String metaName, final MetaTagValueCallback callback) {
        // callback must not be null, because every completed lookup calls it; it is not called at
        // all once webView has been cleared. metaName must not be null either.
        if (null == webView) {
            GPCWebViewLogger.e(TAG, "existMeta webView is null");
            return;
        }
        //转义
        metaName = metaName.replace("'", "\\'");

        // Single quotes were escaped so that the name stays inside the quoted literal below. The
        // script returns [name, content] for the first meta whose name matches exactly, or null.
        String script = "(function() {" +
                "var metas = document.getElementsByTagName('meta');" +
                "for (var i = 0; i < metas.length; i++) {" +
                "    if (metas[i].getAttribute('name') === '" + metaName + "') {" +
                "        return [metas[i].getAttribute('name'), metas[i].getAttribute('content')];" +
                "    }" +
                "}" +
                "return null;" +
                "})()";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    GPCWebViewLogger.d(TAG, "getMetaInfo: " + value);

                    // evaluateJavascript hands back the script result as JSON text, so a miss
                    // arrives as the string null.
                    if (null == value || value.equals("null")) {
                        callback.onReceivedValue(null);
                        return;
                    }
                    try {
                        // Example: a tag named gpc_jsbridge_v1 with content x comes back as
                        // ["gpc_jsbridge_v1","x"] and becomes the array {gpc_jsbridge_v1, x}; text
                        // that cannot be read yields null.
                        JSONArray array = new JSONArray(value);
                        String[] result = {array.getString(0), array.getString(1)};
                        callback.onReceivedValue(result);
                    } catch (Exception e) {
                        GPCWebViewLogger.e(TAG, "getMetaInfo: ", e);
                        callback.onReceivedValue(null);
                    }
                }
            });
        } else {

            // Android 4.4 以下没有 evaluateJavascript，通过 addJavascriptInterface 暴露对象接收 JavaScript 的回调
            webView.addJavascriptInterface(new Object() {
                // Called once by the injected script. On a miss it receives two nulls, so on this
                // path the callback gets {null, null} instead of null.
                @JavascriptInterface
                public void onMetaResult(String name, String content) {
                    GPCWebViewLogger.d(TAG, "getMetaInfo: " + name + " " + content);
                    // 移除 JavaScript 接口
                    webView.removeJavascriptInterface("MetaResultHandler");

                    String[] result = {name, content};

                    callback.onReceivedValue(result);
                }
            }, "MetaResultHandler");

            // 注入 JavaScript 代码并调用 onMetaResult
            webView.loadUrl("javascript:(function() {" +
                    "var result = " + script + ";" +
                    "if (result) {" +
                    "    MetaResultHandler.onMetaResult(result[0], result[1]);" +
                    "} else {" +
                    "    MetaResultHandler.onMetaResult(null, null);" +
                    "}" +
                    "})()");
        }

    }

    /**
     * Fixed namespace, returned through JavaScriptHandler.getJSNameSpace.
     */
    public String getNameSpace() {
        return "gpc";
    }

}

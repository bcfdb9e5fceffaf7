/*
 * Connects a WebView's JavaScript to native handlers in both directions. Pages call
 * GPCJavaScriptBridge_JSToNative with a Base64-wrapped, URL-encoded JSON message. It is decoded in
 * a task handed to ExcutorUtils, turned into a GPCJavaScriptCaller and dispatched through the
 * GPCJavaScriptCore. The core's callback passes its GPCJavaScriptResponser to sendToJs, which
 * posts the reply script to the WebView. existMeta separately asks the loaded page for a named
 * meta tag. These paths share the webView field, which onDestroy nulls; after that the JS entry
 * point, existMeta and sendToJs log and return.
 */
package com.garbelix.operations.web.core;

import android.os.Build;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.garbelix.operations.utils.ExcutorUtils;
import com.garbelix.wrapper.util.LogUtils;
import com.garbelix.operations.web.core.api.GPCJavaScriptCore;
import com.garbelix.operations.web.core.api.GPCJavaScriptHandlerCallback;
import com.garbelix.operations.web.core.bean.GPCJavaScriptCaller;
import com.garbelix.operations.web.core.bean.GPCJavaScriptResponser;
import com.garbelix.operations.web.core.impl.GPCJavaScriptCoreImpl;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GPCWebViewJavaScriptBridge {
    /**
     * JS-side handler name that receives the failure response when an incoming message cannot be
     * decoded or parsed.
     */
    private static final String BRIDGE_HANDLER_EXCEPTION_METHOD = "BridgeCore.JSCallNativeOnError";
    public static final String GPC_BRIDGE_V1 = "gpc_jsbridge_v1";

    private static final String TAG = "GPCWebViewJavaScriptBridge";
    private WebView webView;
    private final GPCJavaScriptCore javaScriptCore;

    public GPCWebViewJavaScriptBridge(WebView webView) {
        this.webView = webView;
        javaScriptCore = new GPCJavaScriptCoreImpl();
    }

    /**
     * js调用桥的接口
     * 参数在后台线程中解析并分发
     *
     * @param param js传的参数
     */
    @JavascriptInterface
    public void GPCJavaScriptBridge_JSToNative(final String param) {
        // Returns before scheduling any work once onDestroy has run, so a detached bridge does no
        // decoding.
        if (null == webView) {
            LogUtils.e(TAG, "GPCJavaScriptBridge_JSToNative webView is null");
            return;
        }
        // Decoding and dispatch are handed to ExcutorUtils rather than run on the thread that
        // delivered the JavaScript call.
        ExcutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtils.d(TAG, "GPCJavaScriptBridge_JSToNative:" + param);
                    String decodeParam;
                    // StandardCharsets needs API 19, so older versions fall back to the platform
                    // default charset.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        decodeParam = new String(Base64.decode(param, Base64.NO_WRAP), StandardCharsets.UTF_8);
                    } else {
                        decodeParam = new String(Base64.decode(param, Base64.NO_WRAP));
                    }
                    LogUtils.d(TAG, "decodeParam:" + decodeParam);

                    // The page sends URL-encoded JSON wrapped in Base64, so the two layers are
                    // undone in reverse order; a literal "+" in the JSON text becomes a space
                    // here.
                    decodeParam = URLDecoder.decode(decodeParam, "UTF-8");
                    LogUtils.d(TAG, "url decodeParam:" + decodeParam);

                    JSONObject parse = new JSONObject(decodeParam);

                    final GPCJavaScriptCaller caller = new GPCJavaScriptCaller();
                    // handler is required: getString throws when it is missing, which lands in the
                    // catch block and is reported back to the page.
                    caller.setHandler(parse.getString("handler"));
                    LogUtils.d(TAG, "handler:" + caller.getHandler());

                    // parameter and responseHandler are optional; absent or JSON null values leave
                    // the caller fields unset. parameter is read as a string and parsed again into
                    // a JSONObject.
                    if (!parse.isNull("parameter")) {
                        caller.setParameter(new JSONObject(parse.getString("parameter")));
                        LogUtils.d(TAG, "parameter:" + caller.getParameter().toString());
                    }

                    if (!parse.isNull("responseHandler")) {
                        caller.setResponseHandler(parse.getString("responseHandler"));
                        LogUtils.d(TAG, "responseHandler:" + caller.getResponseHandler());
                    }

                    // Replies from the core, whenever the callback fires, reach the page only
                    // through sendToJs.
                    javaScriptCore.call(caller, new GPCJavaScriptHandlerCallback() {
                        @Override
                        public void onResponse(GPCJavaScriptResponser responser) {
                            sendToJs(responser);
                        }
                    });
                } catch (Exception e) {
                    // Any Base64, charset or JSON failure is answered with a failed response to
                    // the error handler carrying the exception message, so the page learns its
                    // message was rejected.
                    LogUtils.e(TAG, "js_parse_data_error", e);
                    GPCJavaScriptResponser responser = new GPCJavaScriptResponser(BRIDGE_HANDLER_EXCEPTION_METHOD);
                    responser.setFailedParameter("100001", e.getMessage());
                    sendToJs(responser);
                }
            }
        });
    }

    public void existMeta(String metaName, MetaTagValueCallback callback) {

        if (null == webView) {
            LogUtils.e(TAG, "existMeta webView is null");
            return;
        }

        // Backslashes are escaped before quotes so the backslashes added for quotes are not
        // doubled; a name a'b becomes a\'b inside the single-quoted literal. The script yields a
        // [name, content] pair for the first match, or null.
        String script = "(function() {" +
                "var metas = document.getElementsByTagName('meta');" +
                "for (var i = 0; i < metas.length; i++) {" +
                "    if (metas[i].getAttribute('name') === '" +
                metaName.replace("\\", "\\\\").replace("'", "\\'") +
                "') {" +
                "        return [metas[i].getAttribute('name'), metas[i].getAttribute('content')];" +
                "    }" +
                "}" +
                "return null;" +
                "})()";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String result) {
                    LogUtils.d(TAG, "getMetaInfo: " + result);
                    String[] array = null;
                    // evaluateJavascript returns the result as JSON text, so a missing tag arrives
                    // as the string "null" and gives the callback null. A match such as
                    // ["viewport","width=device-width"] is parsed into a two-element array.
                    if (null != result && !result.equals("null")) {
                        try {
                            JSONArray jsonArray = new JSONArray(result);
                            array = new String[2];
                            array[0] = jsonArray.getString(0);
                            array[1] = jsonArray.getString(1);
                            callback.onReceivedValue(array);
                        } catch (Exception e) {
                            LogUtils.e(TAG, "getMetaInfo: ", e);
                            callback.onReceivedValue(null);
                        }
                    } else {
                        callback.onReceivedValue(array);
                    }
                }
            });
        } else {
            // 在低版本中，使用 loadUrl 方法执行 JavaScript
            webView.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public void onMetaResult(String name, String content) {
                    LogUtils.d(TAG, "getMetaInfo: " + name + " " + content);
                    // The interface removes itself on its first result, so each existMeta call
                    // registers one handler under this name and consumes it.
                    webView.removeJavascriptInterface("MetaResultHandler");
                    callback.onReceivedValue(new String[]{name, content});
                }
            }, "MetaResultHandler");

            // loadUrl returns no value, so the query script is embedded and its result forwarded
            // to MetaResultHandler instead.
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
     * 获取接口
     *
     * @return 注册接口
     */
    public GPCJavaScriptCore getJavaScriptCore() {
        return javaScriptCore;
    }

    /**
     * 移除所有JS调用接口
     */
    public void onDestroy() {
        // Handlers are cleared before the view reference is dropped; afterwards JSToNative,
        // existMeta and sendToJs only log.
        javaScriptCore.removeAllJavaScriptBridge();
        webView = null;
    }

    public void sendToJs(GPCJavaScriptResponser responser) {
        if (null == webView) {
            LogUtils.e(TAG, "sendToJs webView is null");
            return;
        }
        LogUtils.d(TAG, "sendToJs:" + responser.getHandler());
        // The script text is built on the calling thread; only its execution is posted to the
        // view.
        final String js = responser.toJs();
        LogUtils.d(TAG, "call js:" + js);
        webView.post(new Runnable() {
            @Override
            public void run() {
                // Checked again because onDestroy can null the field between posting and running.
                if (null == webView) {
                    LogUtils.e(TAG, "sendToJs webView is null");
                    return;
                }
                // Below API 19 evaluateJavascript does not exist, so loadUrl runs the script;
                // either way the script's result is ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(js, null);
                } else {
                    webView.loadUrl(js);
                }
            }
        });
    }

    public String getNameSpace() {
        return "gpc";
    }

    /**
     * Receives a two-element [name, content] array, or null when no tag matches or the result
     * cannot be parsed.
     */
    public interface MetaTagValueCallback {
        void onReceivedValue(String[] value);
    }
}

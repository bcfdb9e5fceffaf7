/*
 * Shows a web page inside a bottom dialog and connects it to the SDK. The constructor sends the
 * web view library's logs to PLogUtils. getView builds the GPCWebView and answers its setup
 * questions through a proxy: debug flag, layout direction, user agent, reload text, JavaScript
 * bridges and destroy handling. loadUrl stores the trade type and URL, then loads the page.
 * Opening through show posts a "show_payment_webview" event, and detaching from the window posts a
 * CLOSE_WEBVIEW event that carries the stored trade type and URL.
 */
package com.garbelix.sdk.paymentmixture.biz.ui;

import android.app.Activity;
import android.view.View;

import com.garbelix.sdk.paymentmixture.PaymentMixture;
import com.garbelix.sdk.paymentmixture.base.BaseBottomDialog;
import com.garbelix.sdk.paymentmixture.core.bridge.GPCJavaScriptPaymentMixtureBridge;
import com.garbelix.sdk.paymentmixture.core.bridge.GPCJavaScriptUIBehaviour;
import com.garbelix.sdk.paymentmixture.core.i18n.I18NHelper;
import com.garbelix.sdk.paymentmixture.core.i18n.I18NItem;
import com.garbelix.sdk.paymentmixture.event.ECEventData;
import com.garbelix.sdk.paymentmixture.event.Event;
import com.garbelix.sdk.paymentmixture.event.NotificationCenter;
import com.garbelix.sdk.paymentmixture.utils.PLogUtils;
import com.garbelix.sdk.paymentmixture.webview.GPCWebView;
import com.garbelix.sdk.paymentmixture.webview.GPCWebViewManager;
import com.garbelix.sdk.paymentmixture.webview.core.api.GPCJavaScriptBridge;
import com.garbelix.sdk.paymentmixture.webview.log.GPCLogAdapter;
import com.garbelix.sdk.paymentmixture.webview.proxy.GPCWebviewProxy;
import com.garbelix.sdk.paymentmixture.webview.utils.InsetsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class PaymentWebViewDialog extends BaseBottomDialog {

    private static final String TAG = "PaymentWebViewDialog";
    private GPCWebView webview;
    /**
     * Saved by loadUrl only so that onDetachedFromWindow can report them; both stay null if
     * loadUrl never ran.
     */
    private String tradeType;
    private String url;

    public PaymentWebViewDialog(Activity activity) {
        super(activity);
        // setLogAdapter is called on the manager class, so the adapter is shared and each new
        // dialog replaces the previous one; every method forwards unchanged to the matching
        // PLogUtils level.
        GPCWebViewManager.setLogAdapter(new GPCLogAdapter() {
            @Override
            public void d(String msg) {
                // The one-argument form has no tag, so this dialog's TAG is used.
                PLogUtils.d(TAG, msg);
            }

            @Override
            public void d(String tag, String msg) {
                PLogUtils.d(tag, msg);
            }

            @Override
            public void d(String tag, String msg, Throwable tr) {
                PLogUtils.d(tag, msg, tr);
            }

            @Override
            public void i(String tag, String msg) {
                PLogUtils.i(tag, msg);
            }

            @Override
            public void i(String tag, String msg, Throwable tr) {
                PLogUtils.i(tag, msg, tr);
            }

            @Override
            public void e(String tag, String msg) {
                PLogUtils.e(tag, msg);
            }

            @Override
            public void e(String tag, String msg, Throwable tr) {
                PLogUtils.e(tag, msg, tr);
            }
        });
    }

    @Override
    public View getView() {
        // Creates a new web view on each call and stores it in the field that loadUrl and the
        // close behaviour read.
        webview = GPCWebViewManager.create(activity);
        webview.init(new GPCWebviewProxy() {
            @Override
            public boolean debugger() {
                return PaymentMixture.DEBUG;
            }

            @Override
            public boolean isRTL() {
                // Right-to-left layout is chosen only for the Arabic item; every other language
                // lays out left to right.
                return I18NHelper.getCurrentI18NItem() == I18NItem.ARB;
            }

            @Override
            public String getUserAgent(String s, String jsVersion) {
                PLogUtils.d(TAG, "webUserAgent=" + s + ", jsBridgeUserAgent=" + jsVersion);
                // There are three cases. With version "1" and a custom agent, the custom agent
                // replaces the default. With a custom agent and any other version, it is appended
                // after a space. With no custom agent, the default is returned unchanged. In both
                // custom cases kWebViewJavascriptBridgeVersion is replaced by jsVersion, so
                // "App/kWebViewJavascriptBridgeVersion" with jsVersion "2" gives either "App/2" or
                // "<default> App/2".
                if ("1".equals(PaymentMixture.getDataCenter().getWebUserAgentVersion())
                        && PaymentMixture.getDataCenter().getWebUserAgent() != null) {
                    s = PaymentMixture.getDataCenter().getWebUserAgent().replace("kWebViewJavascriptBridgeVersion", jsVersion);
                } else if (PaymentMixture.getDataCenter().getWebUserAgent() != null) {
                    String customWebUserAgent = PaymentMixture.getDataCenter().getWebUserAgent().replace("kWebViewJavascriptBridgeVersion", jsVersion);
                    s = String.format(Locale.US, "%s %s", s, customWebUserAgent);
                } else {
                    PLogUtils.e(TAG, "Custom WebUserAgent is null, use default WebUserAgent");
                    // will not modify s
                }
                return s;
            }

            @Override
            public String getReloadText() {
                return I18NHelper.getString("gpc_a_webview_load_failed");
            }

            @Override
            public List<GPCJavaScriptBridge> getJavaScriptBridge() {
                // A new list and a new bridge are built on each call; the close behaviour reads
                // the dialog's webview field when JavaScript asks to close, not when the bridge is
                // built.
                List<GPCJavaScriptBridge> list = new ArrayList<>();
                GPCJavaScriptPaymentMixtureBridge gpcJavaScriptPaymentMixtureBridge =
                        new GPCJavaScriptPaymentMixtureBridge(activity);
                gpcJavaScriptPaymentMixtureBridge.setBehaviour(new GPCJavaScriptUIBehaviour() {
                    @Override
                    public void closeView() {
                        PaymentWebViewDialog.this.webview.closeView();
                    }
                });

                list.add(gpcJavaScriptPaymentMixtureBridge);
                return list;
            }

            @Override
            public boolean consumeWebViewDestroyEvent() {
                // When the web view is destroyed, the dialog dismisses itself and reports true to
                // the proxy.
                PaymentWebViewDialog.this.dismiss();
                return true;
            }
        });
        return webview.getGPCWebViewLayout();
    }

    @Override
    public void initView() {
        // getWindow can return null, so insets are applied only when a window exists; edge-to-edge
        // is enabled first, then the decor view insets are applied.
        if (getWindow() != null) {
            InsetsHelper.enableEdgeToEdge(getWindow());
            InsetsHelper.applyDialogDecorViewInsets(getWindow().getDecorView());
        }
    }

    public void loadUrl(String tradeType, String title, String url) {
        this.tradeType = tradeType;
        this.url = url;
        // webview is assigned only in getView, so getView must have run before this method is
        // called.
        webview.setTitle(title);
        webview.loadUrl(url);
    }

    @Override
    public void onDetachedFromWindow() {
        // The close event is built after the superclass handles the detach. Any failure, such as a
        // JSONException, is logged and swallowed, so detaching never throws from here. With
        // org.json, a null tradeType or url leaves that key out.
        super.onDetachedFromWindow();
        try {
            Event event = new Event();
            event.setEventName("CLOSE_WEBVIEW");
            JSONObject eventData = new JSONObject();
            eventData.put("trade_type", tradeType);
            eventData.put("type", "0");
            eventData.put("url", url);
            event.setEventData(eventData);
            NotificationCenter.getInstance().postEvent(event);
        } catch (Exception e) {
            PLogUtils.e(TAG, "PaymentWebViewDialog onDetachedFromWindow postEvent error: "
                            + e.getMessage());
        }
    }

    /**
     * @param activity    activity
     * @param tradeType   trade type
     * @param key         title of the page, also reported as the event key
     * @param url         url
     */
    public static void show(Activity activity, String tradeType, String key, String url) {
        // The page is loaded before the dialog is shown, and key serves as both the title and the
        // event key.
        PaymentWebViewDialog dialog = new PaymentWebViewDialog(activity);
        dialog.loadUrl(tradeType, key, url);
        dialog.show();

        // The event is posted after show; a failure while building it is only logged, so the
        // dialog stays open either way.
        JSONObject eventData = new JSONObject();
        try {
            eventData.put("key", key);
            eventData.put("url", url);
            eventData.put("openType", String.valueOf(2));
            ECEventData.builder().stage("show_payment_webview").data(eventData.toString()).build().postEvent();
        } catch (Exception e) {
            PLogUtils.e(TAG, "show PaymentWebViewDialog postEvent error: " + e.getMessage());
        }
    }
}

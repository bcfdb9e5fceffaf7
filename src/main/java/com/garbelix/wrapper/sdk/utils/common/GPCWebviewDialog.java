/*
 * Shows a web page in a dialog over the current activity and reports its show and close to a
 * caller. The static showDialog helpers move to the UI thread, build a dialog and store the URL
 * and listener before show(). The first show() runs onCreate, which builds a CommonWebViewLayout
 * and loads the stored URL with the static header map. Navigation stays inside that layout, and
 * the dialog registers with an IUSDKActivity owner for activity results until it is dismissed.
 */
package com.garbelix.wrapper.sdk.utils.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbelix.wrapper.sdk.R;
import com.garbelix.wrapper.sdk.utils.webview.CommonWebViewLayout;
import com.garbelix.wrapper.unity.IOnActivityLifeCycle;
import com.garbelix.wrapper.unity.IUSDKActivity;
import com.garbelix.wrapper.util.LogUtils;
import com.garbelix.wrapper.util.ToastHelper;
import com.garbelix.wrapper.util.UtilTool;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class GPCWebviewDialog extends Dialog implements IOnActivityLifeCycle {

    public interface IWebviewDialogURLListener {
        void loaded(String url);
    }

    /**
     * onShow is fired from onStart each time the dialog starts, and onClose from the dismiss
     * listener set in onCreate.
     */
    public interface IWebviewDialogStateListener {
        void onShow();
        void onClose();
    }

    private static final String TAG = "GPCWebviewDialog";

    private Context context;
    private String url;
    private String i18n;
    private RelativeLayout root;
    private GPCWebviewDialogJavaScriptObject javaScriptObject;
    private GPCWebviewDialogJavaScriptObject webviewDialogJavaScriptObject;
    private IWebviewDialogStateListener webviewDialogStateListener;
    private static IWebviewDialogURLListener webviewDialogURLListener;
    /**
     * Static, so every dialog in the process sends the same headers, and any header added stays
     * for later dialogs.
     */
    private static Map<String, String> httpHeaders = new HashMap<>();
    private CommonWebViewLayout commonWebViewLayout;

    /**
     * Static and public, so one switch affects every dialog; setLoadURLListener is the setter.
     */
    public static boolean httpListener = false;

    /**
     * The context becomes the owner activity and is later cast to Activity in onCreate, so it must
     * be an Activity.
     */
    public GPCWebviewDialog(Context context) {
        super(context, R.style.WebviewDialog);
        this.setOwnerActivity((Activity) context);
        this.context = context;
    }

    public GPCWebviewDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected GPCWebviewDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout direction is chosen per dialog from the locale helper, and it follows the
        // Arabic check alone.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (GPCLocalizationHelper.isArabic()) {
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            } else {
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
        }
        setContentView(R.layout.dialog_webview);

        root = findViewById(R.id.rl_content_root);

        // The web layout is created in code and added under the inflated root, so it exists only
        // after onCreate has run.
        commonWebViewLayout = new CommonWebViewLayout((Activity) context);
        root.addView(commonWebViewLayout);

        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            AndroidBug5497Workaround.assistDialog(this);
        }

        commonWebViewLayout.setWebViewState(new CommonWebViewLayout.WebViewState() {
            @Override
            public void shouldOverrideUrlLoading(WebView view, String url) {
                // Each link is loaded in this same view, so navigation stays inside the dialog.
                view.loadUrl(url);
                try {
                    if (url != null) {
                        if (httpListener && url.contains("http:")) {
                            ToastHelper.showToast("请求 HTTP：" + url);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "webviewDialogURLListener", e);
                }
            }

            @Override
            public void closeButtonClickListener() {
                // The close button only dismisses the dialog, and the dismiss listener below then
                // handles the rest.
                dismiss();
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

            }
        });

        // i18n is read only here, so setI18n has no effect unless it is called before the first
        // show().
        commonWebViewLayout.setI18n(i18n);

        // While registered, the owner activity can forward results to onActivityResult, for
        // example from a file chooser opened by the page.
        if (getOwnerActivity() instanceof IUSDKActivity) {
            ((IUSDKActivity) getOwnerActivity()).addOnActivityLifeCycle(this);
        }

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (webviewDialogStateListener != null) {
                    LogUtils.d(TAG, "webviewDialogStateListener.onClose");
                    webviewDialogStateListener.onClose();
                }
                // Unregistering on dismiss is the other half of the registration in onCreate.
                if (getOwnerActivity() instanceof IUSDKActivity) {
                    ((IUSDKActivity) getOwnerActivity()).removeOnActivityLifeCycle(GPCWebviewDialog.this);
                }
            }
        });

        // The url was stored by show(url, listener) before onCreate ran. Loading it last means the
        // callbacks and i18n are already in place.
        commonWebViewLayout.loadUrl(url, httpHeaders);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (webviewDialogStateListener != null) {
            LogUtils.d(TAG, "webviewDialogStateListener.onShow");
            webviewDialogStateListener.onShow();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result can arrive before onCreate has built the layout, and in that case it is
        // dropped.
        if (commonWebViewLayout != null) {
            commonWebViewLayout.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The fields must be set before show(), because show() triggers onStart and, on the first
     * call, onCreate, which read them.
     */
    public void show(String url, IWebviewDialogStateListener webviewDialogStateListener) {
        this.url = url;
        this.webviewDialogStateListener = webviewDialogStateListener;
        this.show();
    }

    public void setI18n(String i18n) {
        this.i18n = i18n;
    }

    /**
     * This runs on the UI thread and builds a new dialog on every call, so two calls open two
     * stacked dialogs.
     */
    public static void showDialog(final String url, final String i18n, final IWebviewDialogStateListener webviewDialogStateListener) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GPCWebviewDialog webviewDialog = new GPCWebviewDialog(UnityPlayer.currentActivity);
                webviewDialog.setI18n(i18n);
                webviewDialog.show(url, webviewDialogStateListener);
            }
        });
    }

    public static void showDialog(final String url, final IWebviewDialogStateListener webviewDialogStateListener) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GPCWebviewDialog webviewDialog = new GPCWebviewDialog(UnityPlayer.currentActivity);
                webviewDialog.show(url, webviewDialogStateListener);
            }
        });
    }

    /**
     * The new value replaces any earlier one for that key, and it applies to dialogs created after
     * the call.
     */
    public static void addHttpHeaders(String key, String value) {
        if (httpHeaders.containsKey(key)) {
            httpHeaders.remove(key);
        }

        httpHeaders.put(key, value);
    }

    /**
     * This is a bridge for page scripts that holds a title view and the web view it talks to.
     */
    private static class GPCWebviewDialogJavaScriptObject {

        private TextView titleView;
        private WebView webView;

        public GPCWebviewDialogJavaScriptObject(TextView titleView, WebView webView) {
            this.titleView = titleView;
            this.webView = webView;
        }

        public String getName() {
            return UtilTool.getConcealWord();
        }

        public void notifyClose() {
            // This runs the page's own dialog.close() function through a javascript: URL.
            webView.loadUrl("javascript:dialog.close()");
        }

        @JavascriptInterface
        public void setTitle(String title) {
            this.titleView.setText(title);
        }

        @JavascriptInterface
        public void openImagePicker(int uid, String nonce) {
        }

        @JavascriptInterface
        public void deleteImage(String url, String nonce) {

        }

        @JavascriptInterface
        public void openImageViewer(String url, String imagesJson, String value) {
        }
    }


    /**
     * This only flips the static flag, so dialogs that are already open see the change on their
     * next link.
     */
    public static void setLoadURLListener(boolean enabled) {
        httpListener = enabled;
    }
}

/*
 * Shows a full-screen web page in a dialog over the current Unity activity and tells a listener
 * when it closes. showPanel builds the dialog on the UI thread, attaches the caller's close
 * callback, then calls show(url, i18n). show stores both values and then shows the dialog, whose
 * onCreate builds the layout and loads the URL. While the dialog is open it receives activity
 * results from an owner activity that implements IUSDKActivity, and it unregisters itself on
 * dismiss.
 */
package com.garbelix.wrapper.sdk.account.LoggedInDevice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.garbelix.wrapper.sdk.R;
import com.garbelix.wrapper.sdk.account.LoggedInDevice.Listener.GPCLoggedInDevicePanelListener;
import com.garbelix.wrapper.sdk.utils.common.GPCLocalizationHelper;
import com.garbelix.wrapper.sdk.utils.webview.CommonWebViewLayout;
import com.garbelix.wrapper.unity.IOnActivityLifeCycle;
import com.garbelix.wrapper.unity.IUSDKActivity;
import com.unity3d.player.UnityPlayer;

public class GPCLoggedInDeviceManager {

    /**
     * Replaced on each showPanel call; a panel that is already open is not dismissed here.
     */
    private static GPCLoggedInDevicePanel panel;



    /**
     * Connects the web view to its dialog; only navigation and the close button act, and the other
     * callbacks are left empty.
     */
    private static class WebViewStateImpl implements CommonWebViewLayout.WebViewState {

        private Dialog dialog;

        public WebViewStateImpl(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void shouldOverrideUrlLoading(WebView view, String url) {
            // Keeps each intercepted URL inside this web view instead of passing it to another
            // app.
            view.loadUrl(url);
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

        @Override
        public void closeButtonClickListener() {
            // Dismissing runs the panel's chained dismiss listener, so the caller is notified and
            // lifecycle forwarding stops.
            dialog.dismiss();
        }
    }

    private static class GPCLoggedInDevicePanel extends Dialog implements IOnActivityLifeCycle {

        private Context context;
        private String url, i18N;
        private RelativeLayout root;
        private CommonWebViewLayout commonWebViewLayout;
        private DialogInterface.OnDismissListener listener;

        public GPCLoggedInDevicePanel(Context context) {
            super(context, android.R.style.Theme);
            // Throws ClassCastException unless the context is an Activity; showPanel passes
            // UnityPlayer.currentActivity.
            setOwnerActivity((Activity) context);
            this.context = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // setLayoutDirection exists only from API 17, so older devices keep the default
            // direction.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (GPCLocalizationHelper.isArabic()) {
                    getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                } else {
                    getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                }
            }

            setContentView(R.layout.dialog_webview);
            root = findViewById(R.id.rl_content_root);
            commonWebViewLayout = new CommonWebViewLayout((Activity) context);
            // i18N is already set here because show(url, i18N) assigns it before the first show()
            // runs onCreate.
            commonWebViewLayout.setI18n(i18N);
            commonWebViewLayout.setWebViewState(new WebViewStateImpl(this));
            root.addView(commonWebViewLayout);
            if (getOwnerActivity() instanceof IUSDKActivity) {
                ((IUSDKActivity) getOwnerActivity()).addOnActivityLifeCycle(this);
            }
            // Calls super because the overridden setter below only stores a listener; this wrapper
            // calls the stored listener first, then unregisters the panel from the activity.
            super.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (listener != null) {
                        listener.onDismiss(dialog);
                    }

                    if (getOwnerActivity() instanceof IUSDKActivity) {
                        ((IUSDKActivity) getOwnerActivity()).removeOnActivityLifeCycle(GPCLoggedInDevicePanel.this);
                    }
                }
            });
            // Posts the load to the owner activity's UI thread, so it runs after onCreate returns.
            getOwnerActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    commonWebViewLayout.loadUrl(url);
                }
            });
        }

        /**
         * Both fields must be set before show(), because the first show() calls onCreate, which
         * reads them.
         */
        public void show(String url, String i18N) {
            this.i18N = i18N;
            this.url = url;
            show();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Null until onCreate has built the layout, so an early result is dropped.
            if (commonWebViewLayout != null) {
                commonWebViewLayout.onActivityResult(requestCode, resultCode, data);
            }
        }

        /**
         * Only stores the listener, so that onCreate can install a wrapper that calls it.
         */
        @Override
        public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.listener = listener;
        }


    }

    public static void showPanel(String url, String i18n, GPCLoggedInDevicePanelListener listener) {
        // Dialog creation and show must run on the UI thread, so the work is posted to the current
        // Unity activity.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                panel = new GPCLoggedInDevicePanel(UnityPlayer.currentActivity);
                // Must come before show(), because window features have to be requested before
                // onCreate sets the content view.
                panel.requestWindowFeature(Window.FEATURE_NO_TITLE);
                panel.setCancelable(true);
                // Goes through the overridden setter, so onClose runs from the chained listener,
                // whether the dialog closes by back key or by the close button.
                panel.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onClose();
                        }
                    }
                });
                panel.show(url, i18n);
            }
        });
    }
}

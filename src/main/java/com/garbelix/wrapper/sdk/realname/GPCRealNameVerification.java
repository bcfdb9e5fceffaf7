/*
 * Shows real-name verification as a full-screen dialog hosting a web view. The caller sets the
 * delegate and user agent, then calls show with the user, game, domain and locale values. The
 * first show runs onCreate, which builds the web view, asks the delegate for an SSO token and,
 * once the token arrives, loads the verification page on the UI thread. While the dialog is
 * started, it is registered with an IUSDKActivity owner so activity results reach the web view,
 * and dismissal removes that registration.
 */
package com.garbelix.wrapper.sdk.realname;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.garbelix.wrapper.sdk.R;
import com.garbelix.wrapper.sdk.realname.listener.GPCGetSSOTokenListener;
import com.garbelix.wrapper.sdk.urlmatcher.ServiceURLMatcherContext;
import com.garbelix.wrapper.sdk.utils.common.GPCLocalizationHelper;
import com.garbelix.wrapper.sdk.utils.webview.CommonWebViewLayout;
import com.garbelix.wrapper.unity.IOnActivityLifeCycle;
import com.garbelix.wrapper.unity.IUSDKActivity;
import com.garbelix.wrapper.util.LogUtils;

/** Facade of real name verification  */
public class GPCRealNameVerification {

    private static final String TAG = "RealNameVerification";

    private RealNameVerificationPanel authPanel;

    public static final class RealNameVerificationPanel extends Dialog implements IOnActivityLifeCycle {
        private Context context;
        private RelativeLayout root;
        private CommonWebViewLayout commonWebViewLayout;
        private String accessKey;
        private String mID;
        private String gID;
        private String domain;
        private String i18N;
        /**
         * Caller's dismiss listener, kept here because setOnDismissListener is overridden; the
         * internal listener installed in onCreate invokes it.
         */
        private OnDismissListener listener;

        /**
         * The context must be an Activity, because it is cast to set the owner activity. The owner
         * is later used for runOnUiThread and lifecycle registration.
         */
        public RealNameVerificationPanel(Context context) {
            super(context, android.R.style.Theme);
            setOwnerActivity((Activity) context);
            this.context = context;
        }


        /**
         * Source of the SSO token; it must be set before the first show, because onCreate calls it
         * without a null check.
         */
        private GPCRealNameVerificationDelegate realNameVerificationDelegate;

        protected RealNameVerificationPanel(Context context, boolean cancelable, OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
        }

        public RealNameVerificationPanel( Context context, int themeResId) {
            super(context, themeResId);
            setOwnerActivity((Activity) context);
            this.context = context;
        }

        private String ua;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // setLayoutDirection exists from API 17 on; Arabic locales get right-to-left layout
            // and all others get left-to-right.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (GPCLocalizationHelper.isArabic()) {
                    getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                } else {
                    getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                }
            }

            setContentView(R.layout.usdk_wrapper_real_name_verification_panel);

            root = (RelativeLayout) findViewById(R.id.rl_content_root);

            commonWebViewLayout = new CommonWebViewLayout((Activity) context, new CommonWebViewLayout.WebViewProvider() {
                @Override
                public String getUserAgent() {
                    LogUtils.i(TAG, "ua:"+ua);
                    return ua;
                }


                @Override
                public String getJsName() {
                    return null;
                }
            });

            commonWebViewLayout.setI18n(i18N);

            root.addView(commonWebViewLayout);

            commonWebViewLayout.setWebViewState(new CommonWebViewLayout.WebViewState() {
                @Override
                public void shouldOverrideUrlLoading(WebView view, String url) {
                    // Each navigation is loaded in this same web view, so links stay inside the
                    // panel.
                    view.loadUrl(url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {

                }

                @Override
                public void closeButtonClickListener() {
                    // The layout's close button dismisses the dialog, which runs the dismiss chain
                    // installed below.
                    dismiss();
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

                }
            });

            RealnameURLMatcher realnameURLMatcher = new RealnameURLMatcher(new ServiceURLMatcherContext(domain));
            // The token callback may arrive on another thread, so the page load is posted to the
            // owner activity's UI thread, where WebView calls must run.
            realNameVerificationDelegate.getSSOToken(new GPCGetSSOTokenListener() {
                @Override
                public void onGotten(String ssoToken) {
                    LogUtils.i(TAG, "ssoToken received");
                    getOwnerActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The path and query are appended directly to the matcher's base URL.
                            // For example, mid 42 and gid 7 give a URL ending in
                            // cn/user?sso_token=<token>&user_id=42&g_id=7.
                            commonWebViewLayout.loadUrl(realnameURLMatcher.URL() + "cn/user?sso_token=" + ssoToken + "&user_id=" + mID + "&g_id=" + gID);
                        }
                    });
                }
            });

            // This listener is installed through super so that the override below does not capture
            // it. It forwards to the caller's listener, then removes this panel from the owner's
            // lifecycle callbacks, undoing the registration made in onStart.
            super.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (listener != null) {
                        listener.onDismiss(dialog);
                    }

                    if (getOwnerActivity() instanceof IUSDKActivity) {
                        ((IUSDKActivity) getOwnerActivity()).removeOnActivityLifeCycle(RealNameVerificationPanel.this);
                    }
                }
            });
        }

        @Override
        protected void onStart() {
            super.onStart();
            // Registration lets the owner activity forward onActivityResult to this panel; the
            // dismiss handler undoes it.
            if (getOwnerActivity() instanceof IUSDKActivity) {
                ((IUSDKActivity) getOwnerActivity()).addOnActivityLifeCycle(this);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The layout is null until onCreate has run, so results that arrive before the panel
            // is built are dropped.
            if(commonWebViewLayout != null){
                commonWebViewLayout.onActivityResult(requestCode, resultCode, data);
            }
        }

        @Override
        public void setOnDismissListener(OnDismissListener listener) {
            this.listener = listener;
        }

        /**
         * onCreate runs on the first show and reads these values, so they must be stored here
         * before show() is called.
         */
        public void show(String accessKey, String mid, String gid, String domain,String i18N) {
            this.accessKey = accessKey;
            mID = mid;
            gID = gid;
            this.domain = domain;
            this.i18N = i18N;
            show();
        }

        public void setUserAgent(String ua) {
            this.ua  = ua;
        }

        public void setRealNameVerificationDelegate(GPCRealNameVerificationDelegate realNameVerificationDelegate) {
                this.realNameVerificationDelegate  = realNameVerificationDelegate;
        }
    }
}

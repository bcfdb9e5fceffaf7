/*
 * Shows the Vietnamese real-name verification page as a full-screen, light-themed dialog hosting a
 * web view. The caller sets the delegate and user agent, then calls show with the user, game,
 * domain and locale values. The first show runs onCreate, which builds the web view, adds a script
 * bridge that can close the panel, requests an SSO token and loads the profile page on the UI
 * thread once the token arrives. While started, the panel is registered with an IUSDKActivity
 * owner so activity results reach the web view; dismissal removes that registration.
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
import android.webkit.JavascriptInterface;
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

/** Facade of real name verification  for vietnam*/
public class GPCVNRealNameVerification {

    private static final String TAG = "VNRealNameVerification";

    private VNRealNameVerificationPanel authPanel;

    public static final class VNRealNameVerificationPanel extends Dialog implements IOnActivityLifeCycle {
        private Context context;
        private RelativeLayout root;
        private CommonWebViewLayout commonWebViewLayout;
        private String accessKey;
        private String mID;
        private String gID;
        private String domain;
        private String i18N;
        /**
         * Caller's dismiss listener, held here because setOnDismissListener is overridden; the
         * internal listener from onCreate calls it.
         */
        private DialogInterface.OnDismissListener listener;
        private String ua;
        /**
         * Must be set before the first show, because onCreate requests the token from it without a
         * null check.
         */
        private GPCVNRealNameVerificationDelegate realNameVerificationDelegate;


        /**
         * The context must be an Activity; it is cast to set the owner activity, which is later
         * used for runOnUiThread and lifecycle registration.
         */
        public VNRealNameVerificationPanel(Context context) {
            super(context, android.R.style.Theme_Light);
            setOwnerActivity((Activity) context);
            this.context = context;
        }

        protected VNRealNameVerificationPanel(Context context, boolean cancelable, OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
        }

        public VNRealNameVerificationPanel(Context context, int themeResId) {
            super(context, themeResId);
            setOwnerActivity((Activity) context);
            this.context = context;
        }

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

            // Exposes the close bridge to page script under the name webkit, so the page itself
            // can close the panel as well as the layout's close button.
            commonWebViewLayout.addJavascriptInterface("webkit", new VNPanelCloseJavaScriptInterface(getContext()));

            root.addView(commonWebViewLayout);

            commonWebViewLayout.setWebViewState(new CommonWebViewLayout.WebViewState() {
                @Override
                public void shouldOverrideUrlLoading(WebView view, String url) {
                    // Each navigation loads in this same web view, so links stay inside the panel.
                    view.loadUrl(url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {

                }

                @Override
                public void closeButtonClickListener() {
                    // The close button dismisses the dialog, which triggers the dismiss chain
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

            VNRealnameURLMatcher realnameURLMatcher = new VNRealnameURLMatcher(new ServiceURLMatcherContext(domain));
            // The token may arrive on another thread, so the page load is posted to the owner
            // activity's UI thread, where WebView calls must run.
            realNameVerificationDelegate.getSSOToken(new GPCGetSSOTokenListener() {
                @Override
                public void onGotten(String ssoToken) {
                    LogUtils.i(TAG, "ssoToken received");
                    getOwnerActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // gID appears both in the path and in the query. For example, gid 7
                            // and mid 42 give a URL ending in
                            // client/vn/7/profile?sso_token=<token>&user_id=42&g_id=7.
                            commonWebViewLayout.loadUrl(realnameURLMatcher.URL() + "client/vn/" + gID + "/profile?sso_token=" + ssoToken + "&user_id=" + mID + "&g_id=" + gID);
                        }
                    });
                }
            });

            // This listener is installed through super so the override below cannot replace it. It
            // calls the caller's listener, then removes this panel from the owner's lifecycle
            // callbacks, undoing the registration made in onStart.
            super.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (listener != null) {
                        listener.onDismiss(dialog);
                    }

                    if (getOwnerActivity() instanceof IUSDKActivity) {
                        ((IUSDKActivity) getOwnerActivity()).removeOnActivityLifeCycle(VNRealNameVerificationPanel.this);
                    }
                }
            });
        }

        @Override
        protected void onStart() {
            super.onStart();
            // Registration lets the owner activity forward onActivityResult to this panel until it
            // is dismissed.
            if (getOwnerActivity() instanceof IUSDKActivity) {
                ((IUSDKActivity) getOwnerActivity()).addOnActivityLifeCycle(this);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The layout is null until onCreate has run, so results that arrive earlier are
            // dropped.
            if(commonWebViewLayout != null){
                commonWebViewLayout.onActivityResult(requestCode, resultCode, data);
            }
        }

        @Override
        public void setOnDismissListener(OnDismissListener listener) {
            this.listener = listener;
        }

        /**
         * onCreate runs on the first show and reads these values, so they must be stored before
         * show() is called.
         */
        public void show(String accessKey, String mid, String gid, String domain,String i18N) {
            this.accessKey = accessKey;
            mID = mid;
            gID = gid;
            this.domain = domain;
            this.i18N = i18N;
            show();
        }

        public void setRealNameVerificationDelegate(GPCVNRealNameVerificationDelegate realNameVerificationDelegate) {
            this.realNameVerificationDelegate  = realNameVerificationDelegate;
        }

        public void setUserAgent(String ua) {
            this.ua  = ua;
        }

        /**
         * Bridge object handed to the web view; only methods marked with JavascriptInterface can
         * be called from the page.
         */
        public class VNPanelCloseJavaScriptInterface {
            private Context context;

            public VNPanelCloseJavaScriptInterface(Context context){
                this.context = context;
            }

            @JavascriptInterface
            public void gmoCloseScreen(){
                dismiss();
            }

        }

    }
}

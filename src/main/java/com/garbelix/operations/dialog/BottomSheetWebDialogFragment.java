/*
 * Dialog-fragment version of the bottom-sheet web view: it shows a page with back, close and
 * reload controls and switches between a loading panel, the WebView and an error panel. setUrl
 * stores the address, initView finds and configures the views, and initData passes the stored
 * address to loadUrl. The navigation code and the WebView callbacks share webState. Error
 * callbacks set ERROR, onPageFinished turns any other state into SUCCESS, and updateUIByWebState
 * makes one panel visible. Layout direction follows the current I18NHelper locale.
 */
package com.garbelix.operations.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garbelix.sdk.paymentmixture.core.i18n.I18NHelper;
import com.garbelix.sdk.paymentmixture.core.i18n.I18NItem;
import com.garbelix.operations.sdk.R;
import com.garbelix.wrapper.util.LogUtils;
import com.garbelix.operations.utils.UserAgentHelperKt;
import com.garbelix.sdk.paymentmixture.webview.bean.WebLoadState;

public class BottomSheetWebDialogFragment extends BaseBottomDialogFragment implements View.OnClickListener {

    private static final String TAG = "BottomSheetWebDialog";
    private ImageView ivBack;
    private TextView tvTitle;
    private ImageView ivClose;
    private RelativeLayout layoutWebViewContainer;
    private WebView webView;
    private RelativeLayout layoutError;
    private TextView tvLoadErrorTip;
    private TextView btnReload;
    private RelativeLayout layoutLoading;
    private ProgressBar progressBar;
    /**
     * LOADING on creation. Only loadUrl, a reload tap or back navigation move the state out of ERROR.
     */
    private WebLoadState webState = WebLoadState.LOADING;
    /**
     * Set by setUrl and read once by initData; later navigation inside the WebView does not update
     * it.
     */
    private String originalUrl;

    @Override
    public int getLayoutId() {
        return R.layout.ops_dialog_bottom_sheet_fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initView() {
        ivBack = (ImageView) this.view.findViewById(R.id.iv_back);
        tvTitle = (TextView) this.view.findViewById(R.id.tv_title);
        ivClose = (ImageView) this.view.findViewById(R.id.iv_close);

        layoutWebViewContainer = (RelativeLayout) this.view.findViewById(R.id.layout_webview_container);
        // requireContext throws IllegalStateException when the fragment is not attached, so
        // initView has to run while it is attached.
        webView = new WebView(requireContext());
        layoutWebViewContainer.addView(webView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        layoutError = (RelativeLayout) this.view.findViewById(R.id.rl_load_error);
        tvLoadErrorTip = (TextView) this.view.findViewById(R.id.tv_load_error_tip);
        // The error text and reload label come from I18NHelper keys and not from Android string
        // resources.
        tvLoadErrorTip.setText(I18NHelper.getString("ops_a_load_failed"));
        btnReload = (TextView) this.view.findViewById(R.id.bt_reload);
        btnReload.setText(I18NHelper.getString("ops_a_reload"));

        layoutLoading = (RelativeLayout) this.view.findViewById(R.id.rl_loading);
        progressBar = (ProgressBar) this.view.findViewById(R.id.progress);

        ivBack.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        btnReload.setOnClickListener(this);

        // initWebView runs last; the callbacks it installs use the progress bar, back arrow and
        // panels found above.
        setDecorViewRTL();
        initRTLUI();
        setRippleUI();
        initWebView();
    }

    @Override
    public void initData() {
        // Loads whatever setUrl stored, so setUrl must be called before initData runs.
        loadUrl(originalUrl);
    }

    public void setUrl(String url) {
        originalUrl = url;
    }

    private void initRTLUI() {
        // Mirrors the back arrow with scaleX -1 only when the current locale equals that of
        // I18NItem.ARB, on API 17 and above; other locales set 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (I18NHelper.getCurrentI18NItem()
                    .getLocale()
                    .equals(I18NItem.ARB.getLocale())) {
                // Mirror the back arrow for right-to-left layouts
                ivBack.setScaleX(-1);
            } else {
                ivBack.setScaleX(1);
            }
        }
    }

    private void initWebView() {
        final WebSettings webSetting = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode, from API 21, lets an HTTPS page pull in some plain-HTTP
            // subresources.
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webSetting.setJavaScriptEnabled(true);

        // Passwords and form data are not saved; DOM storage stays on for pages that rely on it.
        webSetting.setSavePassword(false);
        webSetting.setDomStorageEnabled(true);
        webSetting.setSaveFormData(false);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // The user agent is derived from the WebView's default string by generateByWebUA.
        webSetting.setUserAgentString(UserAgentHelperKt.generateByWebUA(getContext(), webSetting.getUserAgentString(), ""));

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtils.i(TAG, "onPageFinished url:" + url);
                // ERROR is sticky for this load. For example, an SSL error followed by
                // onPageFinished keeps ERROR, and the error panel replaces the page.
                if (webState != WebLoadState.ERROR) {
                    webState = WebLoadState.SUCCESS;
                }
                // The back arrow is shown only while the WebView can go back.
                updateBackUIState();
                updateUIByWebState();
            }

            // Legacy callback used before SDK 23
            @Override
            public void onReceivedError(WebView view,
                    int errorCode,
                    String description,
                    String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtils.e(TAG, "onReceivedError:" + errorCode + ";" + description);
                // This overload carries no frame information, so every error it reports fails the
                // whole page.
                webState = WebLoadState.ERROR;
            }

            //SDK 23 and above
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view,
                    WebResourceRequest request,
                    WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (Build.VERSION.SDK_INT >= 23) {
                    LogUtils.e(TAG, "onReceivedError:" + error.getErrorCode() + ";" + error.getDescription());
                }
                // Only a main-frame error switches the whole view to the error layout.
                if (request.isForMainFrame()) {
                    webState = WebLoadState.ERROR;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                int sdk_int = Build.VERSION.SDK_INT;
                LogUtils.d(TAG, "SDK_INT:" + sdk_int);
                if (sdk_int >= 21) {
                    Uri url = request.getUrl();
                    LogUtils.d(TAG, "shouldOverrideUrlLoading url:" + url);
                }
                // The base result leaves loading to the WebView; this override only logs the
                // address.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onReceivedSslError(WebView view,
                    SslErrorHandler handler,
                    SslError error) {
                super.onReceivedSslError(view, handler, error);
                if (Build.VERSION.SDK_INT >= 23) {
                    LogUtils.e(TAG, "onReceivedSslError:");
                }
                // The base handler cancels the load, and the next onPageFinished then shows the
                // error panel.
                webState = WebLoadState.ERROR;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress from 0 to 100 moves the loading bar; showLoadingView resets it for each
                // new load.
                progressBar.setProgress(newProgress);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                if (Build.VERSION.SDK_INT < 15) {
                    LogUtils.d(TAG, "console msg:" + consoleMessage.message());
                }
                return super.onConsoleMessage(consoleMessage);
            }
        });
    }

    /**
     * Private here, so the entry path is setUrl followed by initData. The spinner is shown before
     * the load starts.
     */
    private void loadUrl(String url) {
        webState = WebLoadState.LOADING;
        updateUIByWebState();
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        // Separate ifs, and each registered view matches only one of them.
        if (v == ivClose) {
            dismiss();
        }

        // Sets LOADING without refreshing the panels, so the current panel stays until
        // onPageFinished picks SUCCESS or ERROR.
        if (v == ivBack) {
            if (webView.canGoBack()) {
                webState = WebLoadState.LOADING;
                webView.goBack();
            }
        }

        if (v == btnReload) {
            // Clears ERROR and shows the spinner, then reloads the WebView's current page.
            webState = WebLoadState.LOADING;
            updateUIByWebState();
            webView.reload();
        }
    }

    private void setDecorViewRTL() {
        if (Build.VERSION.SDK_INT >= 17) {
            if (I18NHelper.getCurrentI18NItem()
                    .getLocale()
                    .equals(I18NItem.ARB.getLocale())) {
                // The window comes from getDialog(), so the fragment's dialog must already exist
                // when initView runs.
                getDialog().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            } else {
                getDialog().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
        }
    }

    private void setRippleUI() {
        // From API 21 on, the icons get round ripple backgrounds, and the reload ripple's first
        // layer is tinted #333333.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ivBack.setBackground(ContextCompat.getDrawable(getContext(),
                    R.drawable.ops_a_bg_ripple_gray_radius_100));
            ivClose.setBackground(ContextCompat.getDrawable(getContext(),
                    R.drawable.ops_a_bg_ripple_gray_radius_100));

            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ops_a_bg_ripple_gray);
            if (drawable == null) {
                return;
            }
            // The casts require a ripple drawable whose first layer is a GradientDrawable, or they
            // throw ClassCastException.
            RippleDrawable rippleDrawable = (RippleDrawable) drawable;

            if (rippleDrawable.getNumberOfLayers() > 0) {
                GradientDrawable gd = (GradientDrawable) rippleDrawable.getDrawable(0);
                gd.setColor(ColorStateList.valueOf(Color.parseColor("#333333")));
            }

            btnReload.setBackground(rippleDrawable);
        }
    }

    @Override
    public boolean handleOnBackPressed() {
        // Goes back through the WebView history while there is any and dismisses otherwise,
        // returning true either way.
        if (webView.canGoBack()) {
            webState = WebLoadState.LOADING;
            webView.goBack();
        } else {
            dismiss();
        }
        return true;
    }

    private void updateUIByWebState() {
        // Each show method makes one panel visible and hides the other two.
        if (webState == WebLoadState.LOADING) {
            showLoadingView();
        } else if (webState == WebLoadState.SUCCESS) {
            showSuccessfulView();
        } else if (webState == WebLoadState.ERROR) {
            showErrorView();
        }
    }

    private void showLoadingView() {
        // Resets the bar so a new load does not start at the previous page's final value.
        progressBar.setProgress(0);
        layoutLoading.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        layoutError.setVisibility(View.GONE);
    }

    private void showErrorView() {
        layoutLoading.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        layoutError.setVisibility(View.VISIBLE);
    }

    private void showSuccessfulView() {
        layoutLoading.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        layoutError.setVisibility(View.GONE);
    }

    private void updateBackUIState() {
        if (webView.canGoBack()) {
            ivBack.setVisibility(View.VISIBLE);
        } else {
            ivBack.setVisibility(View.GONE);
        }
    }
}

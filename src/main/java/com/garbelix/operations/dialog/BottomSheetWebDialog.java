/*
 * Shows a web page inside a bottom sheet dialog, with back, close and reload controls, and
 * switches between a loading panel, the WebView and an error panel. initView finds the views and
 * configures the WebView, and a caller then passes an address to loadUrl. The click handlers, the
 * back-press handler and the WebView callbacks share the webState field. Navigation sets LOADING,
 * error callbacks set ERROR, and onPageFinished turns any state other than ERROR into SUCCESS
 * before updateUIByWebState picks the visible panel. Layout direction and the back arrow's
 * orientation follow the current I18NHelper locale.
 */
package com.garbelix.operations.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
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

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.garbelix.sdk.paymentmixture.core.i18n.I18NHelper;
import com.garbelix.sdk.paymentmixture.core.i18n.I18NItem;
import com.garbelix.operations.sdk.R;
import com.garbelix.wrapper.util.LogUtils;
import com.garbelix.operations.utils.UserAgentHelperKt;
import com.garbelix.sdk.paymentmixture.webview.bean.WebLoadState;

public class BottomSheetWebDialog extends BaseBottomDialog implements View.OnClickListener {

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
     * Starts as LOADING so the first updateUIByWebState call shows the spinner. An ERROR value is
     * only cleared by loadUrl, a reload tap or back navigation, never by onPageFinished.
     */
    private WebLoadState webState = WebLoadState.LOADING;
    /**
     * Holds the last address passed to loadUrl; a reload tap reloads the WebView's current page
     * and does not read this field.
     */
    private String originalUrl;
    /**
     * Tapping this view dismisses the dialog, the same as the close icon.
     */
    private View mask;

    public BottomSheetWebDialog(@NonNull Context context) {
        super(context);
    }

    public BottomSheetWebDialog(@NonNull Context context,
            int themeResId) {
        super(context, themeResId);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ops_dialog_bottom_sheet;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initView() {
        // Every other method reads the views assigned here, so initView must run before loadUrl or
        // any WebView callback.
        ivBack = (ImageView) this.view.findViewById(R.id.iv_back);
        tvTitle = (TextView) this.view.findViewById(R.id.tv_title);
        ivClose = (ImageView) this.view.findViewById(R.id.iv_close);

        layoutWebViewContainer = (RelativeLayout) this.view.findViewById(R.id.layout_webview_container);
        // The WebView is created in code from the dialog's context and added to the container at
        // full width and height, not inflated from the layout.
        webView = new WebView(getContext());
        layoutWebViewContainer.addView(webView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        layoutError = (RelativeLayout) this.view.findViewById(R.id.rl_load_error);
        tvLoadErrorTip = (TextView) this.view.findViewById(R.id.tv_load_error_tip);
        // Both labels come from I18NHelper keys, so their text follows the current I18N item
        // rather than Android string resources.
        tvLoadErrorTip.setText(I18NHelper.getString("ops_a_load_failed"));
        btnReload = (TextView) this.view.findViewById(R.id.bt_reload);
        btnReload.setText(I18NHelper.getString("ops_a_reload"));

        layoutLoading = (RelativeLayout) this.view.findViewById(R.id.rl_loading);
        progressBar = (ProgressBar) this.view.findViewById(R.id.progress);
        mask = (View) this.view.findViewById(R.id.mask);
        ivBack.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        btnReload.setOnClickListener(this);
        mask.setOnClickListener(this);

        // The window direction is set before the arrow is mirrored and the backgrounds are
        // applied; initWebView comes last, and the callbacks it installs use progressBar, ivBack
        // and the three panels found above.
        setDecorViewRTL();
        initRTLUI();
        setRippleUI();
        initWebView();
    }

    private void initRTLUI() {
        // On API 17 and above, a scaleX of -1 flips the back arrow horizontally when the current
        // locale equals that of I18NItem.ARB; any other locale sets it back to 1.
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
            // Mixed-content compatibility mode exists from API 21 and lets an HTTPS page load some
            // plain-HTTP subresources, as older WebViews did.
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webSetting.setJavaScriptEnabled(true);

        // Saving passwords and form data is switched off, while DOM storage is switched on for
        // pages that use localStorage.
        webSetting.setSavePassword(false);
        webSetting.setDomStorageEnabled(true);
        webSetting.setSaveFormData(false);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // The user agent is built by generateByWebUA from the WebView's default string, with an
        // empty string as the third argument.
        webSetting.setUserAgentString(UserAgentHelperKt.generateByWebUA(getContext(), webSetting.getUserAgentString(), ""));

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtils.i(TAG, "onPageFinished url:" + url);
                // An ERROR set by an error callback during this load is kept. For example, a
                // main-frame error followed by onPageFinished leaves ERROR, and updateUIByWebState
                // shows the error panel.
                if (webState != WebLoadState.ERROR) {
                    webState = WebLoadState.SUCCESS;
                }
                // The back arrow is visible only while the WebView has history to return to.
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
                if (Build.VERSION.SDK_INT >= 23) {
                    LogUtils.e(TAG, "onReceivedError:" + errorCode + ";" + description);
                }

                // This overload gives no frame information, so any error it reports marks the
                // whole page as failed.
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

                // Only a main frame error marks the whole page as failed; errors for
                // subresources such as images are logged only.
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
                // Returning the base result lets the WebView load the link itself; this override
                // only logs the target.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onReceivedSslError(WebView view,
                    SslErrorHandler handler,
                    SslError error) {
                // The base WebViewClient handler cancels the load, and ERROR makes the next
                // onPageFinished show the error panel.
                super.onReceivedSslError(view, handler, error);
                if (Build.VERSION.SDK_INT >= 23) {
                    LogUtils.e(TAG, "onReceivedSslError:");
                }
                webState = WebLoadState.ERROR;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // newProgress runs from 0 to 100; showLoadingView resets the bar to 0 when each
                // load starts.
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
     * Sets LOADING and shows the spinner before the load starts, so the previous page or error
     * panel is hidden at once.
     */
    public void loadUrl(String url) {
        originalUrl = url;
        webState = WebLoadState.LOADING;
        updateUIByWebState();
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        // The checks are separate ifs, and each registered view matches only one of them.
        if (v == ivClose) {
            dismiss();
        }

        // Back acts only when there is history. It sets LOADING without refreshing the panels, so
        // the current panel stays up until onPageFinished shows SUCCESS or ERROR.
        if (v == ivBack) {
            if (webView.canGoBack()) {
                webState = WebLoadState.LOADING;
                webView.goBack();
            }
        }

        if (v == btnReload) {
            // Reload clears ERROR and shows the spinner before reloading the WebView's current
            // page.
            webState = WebLoadState.LOADING;
            updateUIByWebState();
            webView.reload();
        }

        if (v == mask) {
            dismiss();
        }
    }

    private void setDecorViewRTL() {
        // Sets the direction on the whole dialog window, so laid-out children mirror as well, on
        // API 17 and above.
        if (Build.VERSION.SDK_INT >= 17) {
            if (I18NHelper.getCurrentI18NItem()
                    .getLocale()
                    .equals(I18NItem.ARB.getLocale())) {
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            } else {
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
        }
    }

    private void setRippleUI() {
        // On API 21 and above, the back and close icons get a ripple background, and the first
        // layer of the reload button's ripple is tinted #333333.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ivBack.setBackground(ContextCompat.getDrawable(getContext(),
                    R.drawable.ops_a_bg_ripple_gray_radius_100));
            ivClose.setBackground(ContextCompat.getDrawable(getContext(),
                    R.drawable.ops_a_bg_ripple_gray_radius_100));

            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ops_a_bg_ripple_gray);
            if (drawable == null) {
                return;
            }
            // The casts require the drawable resource to be a ripple whose first layer is a
            // GradientDrawable; any other type throws ClassCastException.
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
        // System back walks the WebView history like the back arrow and dismisses only when there
        // is none; it returns true in both branches.
        if (webView.canGoBack()) {
            webState = WebLoadState.LOADING;
            webView.goBack();
        } else {
            dismiss();
        }
        return true;
    }

    private void updateUIByWebState() {
        // Exactly one of the three panels ends up visible, because each show method hides the
        // other two.
        if (webState == WebLoadState.LOADING) {
            showLoadingView();
        } else if (webState == WebLoadState.SUCCESS) {
            showSuccessfulView();
        } else if (webState == WebLoadState.ERROR) {
            showErrorView();
        }
    }

    private void showLoadingView() {
        // The bar is reset so a new load starts from 0 and not from the last page's 100.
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

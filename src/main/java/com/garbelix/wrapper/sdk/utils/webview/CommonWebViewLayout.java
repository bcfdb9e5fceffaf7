/*
 * Hosts a web page inside a title bar with back and close buttons, a progress bar and an error
 * panel that offers a reload. The constructor inflates the layout and then configures the WebView,
 * its JavaScript bridge and its clients. Page scripts change the title bar through a listener, and
 * each change is posted to the UI thread. Every load arms a 30-second timeout that is cancelled
 * when the page finishes or fails, and otherwise stops the load and shows the error panel. File
 * picker requests are sent to the host activity, which must hand its results back through
 * onActivityResult.
 */
package com.garbelix.wrapper.sdk.utils.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.garbelix.wrapper.sdk.R;
import com.garbelix.wrapper.sdk.utils.common.GPCLocalizationHelper;
import com.garbelix.wrapper.sdk.utils.common.GPCWebviewDialog;
import com.garbelix.wrapper.util.LogUtils;
import com.garbelix.wrapper.util.ToastHelper;

import java.util.Map;

import org.json.JSONObject;

@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
public class CommonWebViewLayout extends RelativeLayout implements View.OnClickListener, Runnable {

    // Request code for the single-Uri picker used by the legacy openFileChooser overloads;
    // onActivityResult only acts on this code and the next one, so the host activity's other
    // request codes must not collide with either.
    public static final int ACTIVITY_RESULT_CODE_CHOOSE_FILE_V1 = 0x4A51;
    // Always one above the legacy code; this is the request code for the multi-Uri picker started
    // from onShowFileChooser.
    public static final int ACTIVITY_RESULT_CODE_CHOOSE_FILE_V2 = ACTIVITY_RESULT_CODE_CHOOSE_FILE_V1 + 1;

    // Only "0" selects the dark icons in setWebViewNavBarButtonStyle; any other value, including
    // null, selects the light ones.
    private static final String NAVBAR_BUTTON_STYLE_BLACK = "0";
    private static final String NAVBAR_BUTTON_STYLE_WHITE = "1";

    private String TAG = "CommonWebViewLayout";

    // Holds the same object as activity; the views and JavaScript handler are built from it, while
    // activity is used to start pickers.
    private Context context;

    private RelativeLayout layoutTitle;
    private RelativeLayout layoutWebView;
    private RelativeLayout layoutError;
    private WebView webView;
    private ImageButton backBtn;
    private ImageButton closeBtn;
    private TextView reloadText;
    private Button reloadBtn;
    private TextView titleTextView;
    private ProgressBar progressBar;

    private WebViewProvider provider;
    private JavaScriptHandler javaScriptHandler;
    // Bound to the looper of the thread that runs the constructor; the timeout Runnable (this) is
    // posted on it and removed from it.
    private Handler taskHandler;

    // The last requested URL and headers, replayed by reLoad; loadUrl(url) leaves httpHeaders as
    // they were.
    private String url;
    private Map<String, String> httpHeaders;

    // Optional host callbacks; each use is null-checked, so nothing is forwarded until
    // setWebViewState is called.
    private WebViewState webViewState;

    // 是否隐藏返回按钮
    private boolean isBackButtonHidden = false;
    // 是否加载网页出错
    private boolean isWebError = false;

    private Activity activity;

    // At most one pending picker callback of each kind; each is cleared to null once answered or
    // when starting the picker fails.
    private ValueCallback<Uri> chooseFileCallbackV1 = null;
    private ValueCallback<Uri[]> chooseFileCallbackV2 = null;

    // Default icons; the setters replace both the field and the shown image, while the JS button
    // style changes only the image.
    private int backBtnIcon = R.drawable.gpc_u_icon_webview_back_dack;
    private int closeBtnIcon = R.drawable.gpc_u_icon_webview_close_dack_pressed;

    // initView must run before webViewInit because webViewInit configures the WebView that
    // initView looks up; provider may be null, and then the handler's own name is used for the JS
    // bridge.
    public CommonWebViewLayout(Activity activity, WebViewProvider provider) {
        super(activity);
        this.context = activity;
        this.activity = activity;
        this.provider = provider;
        initView(this.context);
        webViewInit(this.context);
        // Created after the clients are installed, which is enough because they only read
        // taskHandler inside callbacks that arrive after a load starts.
        this.taskHandler = new Handler(Looper.myLooper());
    }

    public CommonWebViewLayout(Activity activity) {
        this(activity, null);
    }

    public void setTitle(String title) {
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }

    // Inflates the layout into this view and wires every button click to onClick.
    private void initView(Context context) {
        View.inflate(context, R.layout.gpc_u_common_webview, this);
        layoutTitle = findViewById(R.id.webview_rl_title);
        layoutWebView = findViewById(R.id.webview_content);
        layoutError = findViewById(R.id.webview_rl_error);

        webView = findViewById(R.id.webview_web);
        backBtn = findViewById(R.id.webview_btn_back);
        closeBtn = findViewById(R.id.webview_btn_close);
        titleTextView = findViewById(R.id.webview_title);
        progressBar = findViewById(R.id.webview_content_load_progress);
        reloadBtn = findViewById(R.id.webview_btn_reload);
        reloadText = findViewById(R.id.webview_text_reload);
        backBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        reloadBtn.setOnClickListener(this);

        backBtn.setImageResource(backBtnIcon);
        // 首先设置不可见，然后回调判断是否可见
        backBtn.setVisibility(View.INVISIBLE);

        closeBtn.setImageResource(closeBtnIcon);

        // 按钮背景
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Each button gets its own drawable instance, so the pressed state shown on one button
            // does not appear on the other.
            Drawable d = ContextCompat.getDrawable(context, R.drawable.gpc_u_bg_ripple_gray_radius_100);
            backBtn.setBackground(d);

            Drawable d1 = ContextCompat.getDrawable(context, R.drawable.gpc_u_bg_ripple_gray_radius_100);
            closeBtn.setBackground(d1);

            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.gpc_u_bg_ripple_gray);
            // The cast assumes this resource inflates to a RippleDrawable, which only exists from
            // API 21, hence the version check around it.
            RippleDrawable ripple = (RippleDrawable) drawable;
            reloadBtn.setBackground(ripple);
        }

        // Mirrors the back arrow horizontally for right-to-left Arabic text; scale 1 restores the
        // normal icon.
        if (GPCLocalizationHelper.isArabic()) {
            backBtn.setScaleX(-1);
        } else {
            backBtn.setScaleX(1);
        }

        webView.setBackgroundColor(Color.WHITE);
    }

    // Parses strings such as "#FF0000"; unlike the JS path, Color.parseColor's
    // IllegalArgumentException for a bad string is not caught here and reaches the caller.
    public void setHeaderBackgroundColor(String color) {
        setHeaderViewBackgroundColor(Color.parseColor(color));
    }

    public void setBackBtnIcon(@DrawableRes int backBtnIcon) {
        this.backBtnIcon = backBtnIcon;
        backBtn.setImageResource(backBtnIcon);
    }

    public void setCloseBtnIcon(@DrawableRes int closeBtnIcon) {
        this.closeBtnIcon = closeBtnIcon;
        closeBtn.setImageResource(closeBtnIcon);
    }

    // Registers an extra object for page scripts under interfaceName, in addition to the handler
    // registered in webViewInit.
    public void addJavascriptInterface(String interfaceName, Object object) {
        LogUtils.d(TAG, "add  JavascriptInterface interfaceName(key):" + object);
        webView.addJavascriptInterface(object, interfaceName);
    }

    // Builds the JavaScript bridge and installs the settings and the chrome and view clients.
    // Every listener callback below is wrapped in post(), so the view changes run on the UI thread
    // whatever thread the handler calls from.
    private void webViewInit(Context context) {
        javaScriptHandler = new JavaScriptHandler(context, webView);
        javaScriptHandler.setJavaScriptListener(new IJavaScriptOperationListener() {
            @Override
            public void onSetTitle(final String title) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        setTitle(title);
                    }
                });
            }

            @Override
            public void onClose() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (webViewState != null) {
                            webViewState.closeButtonClickListener();
                        }
                    }
                });
            }

            @Override
            public void onSetNavBarBackGround(final String color) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // A bad color string from the page is logged and ignored, so the title bar
                        // keeps its current color.
                        try {
                            setHeaderViewBackgroundColor(Color.parseColor(color));
                        } catch (Exception e) {
                            LogUtils.e(TAG, "onSetNavBarBackGround", e);
                        }
                    }
                });
            }

            @Override
            public void setNavBarButtonStyle(final String style) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        setWebViewNavBarButtonStyle(style);
                    }
                });
            }

            @Override
            public void setTitleColor(final String color) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            setWebViewTitleColor(Color.parseColor(color));
                        } catch (Exception e) {
                            LogUtils.e(TAG, "setTitleColor", e);
                        }
                    }
                });
            }

            @Override
            public void setNavBarBackButton(final boolean isHidden) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Stored before the call because setBackButtonHidden checks this flag, and
                        // from then on it overrides the page-navigation rule.
                        isBackButtonHidden = isHidden;
                        LogUtils.d(TAG, "JS setNavBarBackButton isBackButtonHidden:" + isBackButtonHidden + "  ;isHidden:" + isHidden);
                        setBackButtonHidden(isHidden);
                    }
                });
            }

            @Override
            public void setNavBarCloseButton(final boolean isHidden) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.d(TAG, "closeBtn setViewVisibility isHidden:" + isHidden);
                        // Goes straight to setViewVisibility, so the close button has no priority
                        // rule like the back button's.
                        setViewVisibility(closeBtn, isHidden);
                    }
                });
            }
        });

        // JavaScript and DOM storage are enabled for the bridge and page scripts, while saving
        // passwords and form data is turned off.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) {
            // Compatibility mode lets a secure page load some insecure subresources instead of
            // blocking them all.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // 不保留頁面密碼
        settings.setSavePassword(false);
        // 不保留表單信息
        settings.setSaveFormData(false);
        // 單列佈局
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // 添加webApi
        if (provider != null && !TextUtils.isEmpty(provider.getJsName())) {
            // Scripts reach the handler under the provider's name when one is given, otherwise
            // under the name the handler reports itself.
            webView.addJavascriptInterface(javaScriptHandler, provider.getJsName());
        } else {
            webView.addJavascriptInterface(javaScriptHandler, javaScriptHandler.methodName());
        }

        if (provider != null && !TextUtils.isEmpty(provider.getUserAgent())) {
            settings.setUserAgentString(provider.getUserAgent());
        }

        // file: URLs may load, but from API 16 pages loaded from files cannot read other files or
        // other origins.
        settings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooser(uploadMsg, "");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                openFileChooser(uploadMsg, acceptType, "");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                chooseFileCallbackV1 = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                if (acceptType == null || acceptType.isEmpty()) {
                    i.setType("*/*");
                } else {
                    i.setType(acceptType);
                }
                try {
                    // If no activity can handle the intent, the callback is dropped so that a
                    // later result for this code is ignored.
                    activity.startActivityForResult(i, ACTIVITY_RESULT_CODE_CHOOSE_FILE_V1);
                } catch (Exception e) {
                    LogUtils.e(TAG, "openFileChooser Exception", e);
                    chooseFileCallbackV1 = null;
                }
            }

            // Any callback still pending is answered with null first so that request ends before
            // the new one replaces it; if that call throws, false is returned and no picker opens.
            // True is returned only once the picker activity has started.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                LogUtils.d(TAG, "onShowFileChooser");
                try {
                    if (chooseFileCallbackV2 != null) {
                        chooseFileCallbackV2.onReceiveValue(null);
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "onShowFileChooser Exception", e);
                    chooseFileCallbackV2 = null;
                    return false;
                }

                chooseFileCallbackV2 = filePathCallback;
                Intent intent;
                if (Build.VERSION.SDK_INT >= 21) {
                    intent = fileChooserParams.createIntent();
                } else {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("*/*");
                }

                try {
                    activity.startActivityForResult(intent, ACTIVITY_RESULT_CODE_CHOOSE_FILE_V2);
                    return true;
                } catch (Exception e) {
                    LogUtils.e(TAG, "onShowFileChooser Exception", e);
                    chooseFileCallbackV2 = null;
                    return false;
                }
            }

            @TargetApi(23)
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // 100 means fully loaded and hides the bar; e.g. 45 shows it at 45.
                if (newProgress == 100) {
                    progressBar.setVisibility(GONE);
                } else {
                    progressBar.setVisibility(VISIBLE);
                    progressBar.setProgress(newProgress);
                }

                // On API 21 and above the back button is updated here once progress passes 70;
                // e.g. at 80 with no history it is hidden, and with history it is shown unless an
                // error panel is up. Lower API levels do this in onPageFinished.
                if ((Build.VERSION.SDK_INT > 20) && (newProgress > 70)) {
                    LogUtils.d(TAG, "onProgressChanged view.canGoBack():" + view.canGoBack() + " ;isWebError:" + isWebError);
                    setBackButtonHidden(!view.canGoBack() || isWebError);
                }

                super.onProgressChanged(view, newProgress);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // A failure ends the load, so the pending timeout is removed.
                cancelStopLoadTask();
                if (Build.VERSION.SDK_INT >= 21) {
                    // Only a main-frame failure blanks the page and shows the error panel; a
                    // failed image or script is just logged and passed on.
                    if (request.isForMainFrame()) {
                        view.loadUrl("about:blank");
                        showErrorView();
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    LogUtils.e(TAG, "onReceivedError:" + error.getErrorCode() + " " + error.getDescription());
                } else {
                    LogUtils.e(TAG, "onReceivedError:" + error.toString());
                }

                if (webViewState != null) {
                    webViewState.onReceivedError(view, request, error);
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
                super.onReceivedHttpError(view, request, response);

                // HTTP errors only cancel the timeout and are logged and forwarded; the page stays
                // shown.
                cancelStopLoadTask();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    LogUtils.e(TAG, "onReceivedHttpError:" + response.getStatusCode() + " " + response.getReasonPhrase());
                } else {
                    LogUtils.e(TAG, "onReceivedHttpError:" + response.toString());
                }

                if (webViewState != null) {
                    webViewState.onReceivedHttpError(view, request, response);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A finished page ends the timeout armed by loadUrl or shouldOverrideUrlLoading.
                cancelStopLoadTask();
                LogUtils.i(TAG, "onPageFinished:" + url);
                LogUtils.i(TAG, "onPageFinished Title:" + view.getTitle());

                // 開啟 HTTP 監聽時提示非 HTTPS 網址
                try {
                    if (url != null) {
                        if (GPCWebviewDialog.httpListener && url.contains("http:")) {
                            ToastHelper.showToast("请求 HTTP：" + url);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "webviewDialogURLListener", e);
                }

                // The back button rule for API 20 and below, matching the onProgressChanged branch
                // for newer versions.
                if (Build.VERSION.SDK_INT <= 20) {
                    LogUtils.d(TAG, "onProgressChanged view.canGoBack():" + view.canGoBack() + " ;isWebError:" + isWebError);
                    setBackButtonHidden(!view.canGoBack() || isWebError);
                }

                if (webViewState != null) {
                    webViewState.onPageFinished(view, url);
                }
            }

            // The host is notified but cannot block the navigation because its method returns
            // nothing; returning super's result lets the WebView load the URL itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.i(TAG, url);
                if (webViewState != null) {
                    webViewState.shouldOverrideUrlLoading(view, url);
                }

                // Each navigation arms another timeout; cancelStopLoadTask removes every pending
                // copy at once because they are all the same Runnable.
                stopLoadIfNeedByTimeout();

                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    public void setHeaderViewBackgroundColor(int color) {
        LogUtils.i(TAG, "setHeaderViewBackgroundColor: " + color);
        layoutTitle.setBackgroundColor(color);
    }

    private void setWebViewTitleColor(int color) {
        titleTextView.setTextColor(color);
    }

    private void setWebViewNavBarButtonStyle(String style) {
        if (NAVBAR_BUTTON_STYLE_BLACK.equals(style)) {
            backBtn.setImageResource(R.drawable.gpc_u_icon_webview_back_dack);
            closeBtn.setImageResource(R.drawable.gpc_u_icon_webview_close_dack_pressed);
        } else {
            backBtn.setImageResource(R.drawable.gpc_u_icon_webview_back_light_normal);
            closeBtn.setImageResource(R.drawable.gpc_u_icon_webview_close_normal);
        }
    }

    // A hide request from the page wins: while isBackButtonHidden is true the button stays
    // invisible, even when isHidden is false because history exists.
    private void setBackButtonHidden(boolean isHidden) {
        LogUtils.d(TAG, "setBackButtonHidden isBackButtonHidden:" + isBackButtonHidden + "  ;isHidden:" + isHidden);
        if (isBackButtonHidden) {
            // JS 主動隱藏時優先
            setViewVisibility(backBtn, isBackButtonHidden);
        } else {
            setViewVisibility(backBtn, isHidden);
        }
    }

    // INVISIBLE keeps the button's space in the title bar, so the title does not shift when a
    // button disappears.
    private void setViewVisibility(View view, boolean isHidden) {
        LogUtils.d(TAG, "setViewVisibility isHidden:" + isHidden);
        //注意，顯示規則，取反
        if (isHidden) {
            view.setVisibility(INVISIBLE);
        } else {
            view.setVisibility(VISIBLE);
        }
    }

    // Timeout action posted by stopLoadIfNeedByTimeout: if 30 seconds pass without finish or
    // error, the load is stopped and the error panel offers a reload.
    @Override
    public void run() {
        try {
            webView.stopLoading();
            showErrorView();
        } catch (Exception e) {
            LogUtils.e(TAG, "stopLoading", e);
        }
    }

    public void stopLoadIfNeedByTimeout() {
        try {
            taskHandler.postDelayed(this, 30000);
        } catch (Exception e) {
            LogUtils.e(TAG, "stopLoadByTimeout", e);
        }
    }

    public void cancelStopLoadTask() {
        try {
            taskHandler.removeCallbacks(this);
        } catch (Exception e) {
            LogUtils.e(TAG, "cancelStopLoadTask", e);
        }
    }

    public WebView getWebView() {
        return webView;
    }

    // Shows the web panel and clears the error flag before loading, then arms the timeout; the URL
    // and headers are kept for reLoad.
    public void loadUrl(String url, Map<String, String> headers) {
        LogUtils.w(TAG, "loadUrl:" + url);
        this.url = url;
        this.httpHeaders = headers;
        showWebView();
        webView.loadUrl(url, headers);
        stopLoadIfNeedByTimeout();
    }

    // Keeps any headers from an earlier call, so after loadUrl("a", h) and then loadUrl("b"),
    // reLoad loads "b" with h.
    public void loadUrl(String url) {
        LogUtils.w(TAG, "loadUrl:" + url);
        this.url = url;
        showWebView();
        webView.loadUrl(url);
        stopLoadIfNeedByTimeout();
    }

    public void setReloadText(String text) {
        reloadBtn.setText(text);
    }

    public void setLoadFailedText(String text) {
        reloadText.setText(text);
    }

    // Expects JSON with "web_reload" and "web_load_failed"; optString gives "" for a missing key,
    // which blanks that label, while invalid JSON is logged and changes nothing.
    public void setI18n(String i18n) {
        try {
            JSONObject obj = new JSONObject(i18n);
            String reload = obj.optString("web_reload");
            String loadFailed = obj.optString("web_load_failed");
            setReloadText(reload);
            setLoadFailedText(loadFailed);
        } catch (Exception e) {
            LogUtils.d(TAG, e.getMessage());
        }
    }

    public void setWebViewState(WebViewState webViewState) {
        this.webViewState = webViewState;
    }

    // isWebError keeps the back button hidden until showWebView clears it at the next load.
    private void showErrorView() {
        isWebError = true;
        layoutWebView.setVisibility(GONE);
        layoutError.setVisibility(VISIBLE);
    }

    private void showWebView() {
        isWebError = false;
        layoutWebView.setVisibility(VISIBLE);
        layoutError.setVisibility(GONE);
    }

    // Back only navigates when history exists, close is left to the host callback, and reload
    // replays the last URL.
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.webview_btn_back) {
            if (webView.canGoBack()) {
                LogUtils.w(TAG, "canGoBack");
                webView.goBack();
            }
        } else if (v.getId() == R.id.webview_btn_close) {
            if (webViewState != null) {
                webViewState.closeButtonClickListener();
            }
        } else if (v.getId() == R.id.webview_btn_reload) {
            reLoad();
        }
    }

    // Goes through loadUrl, so the error panel is hidden again and a new timeout is armed.
    public void reLoad() {
        if (httpHeaders == null) {
            loadUrl(url);
        } else {
            loadUrl(url, httpHeaders);
        }
    }

    // Must be called by the host activity with its results. The two request codes differ, so at
    // most one branch runs, and a return inside the first branch cannot skip the second.
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LogUtils.d(TAG, "onActivityResult:" + requestCode + "," + resultCode);
        if (requestCode == ACTIVITY_RESULT_CODE_CHOOSE_FILE_V2) {
            try {
                if (chooseFileCallbackV2 == null) {
                    LogUtils.e(TAG, "chooseFileCallback is null");
                    return;
                }

                if (Build.VERSION.SDK_INT >= 21) {
                    // On API 21 and above parseResult turns the picker result into a Uri array, or
                    // null when cancelled, and the callback is cleared once answered.
                    chooseFileCallbackV2.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                    chooseFileCallbackV2 = null;
                } else {
                    Uri[] results = null;
                    if (resultCode == Activity.RESULT_OK && intent != null) {
                        // for android 5.0 to low
                        if (Build.VERSION.SDK_INT >= 16) {
                            // Multiple selections arrive as ClipData, e.g. three picked files give
                            // a three-element array; a single pick arrives in getData.
                            if (intent.getClipData() != null) {
                                ClipData clipData = intent.getClipData();
                                results = new Uri[clipData.getItemCount()];
                                for (int i = 0; i < clipData.getItemCount(); i++) {
                                    results[i] = clipData.getItemAt(i).getUri();
                                }
                            } else if (intent.getData() != null) {
                                results = new Uri[]{intent.getData()};
                            }
                        } else {
                            if (chooseFileCallbackV2 != null) {
                                Uri result = intent == null || resultCode != Activity.RESULT_OK
                                        ? null
                                        : intent.getData();
                                chooseFileCallbackV2.onReceiveValue(new Uri[]{result});
                                chooseFileCallbackV2 = null;
                            }
                        }
                    }
                    // results stays null when the picker was cancelled or returned no intent,
                    // which tells the page that no file was chosen.
                    chooseFileCallbackV2.onReceiveValue(results);
                    chooseFileCallbackV2 = null;
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "chooseFileCallback Exception.", e);
                chooseFileCallbackV2 = null;
            }
        }

        // for v1
        if (requestCode == ACTIVITY_RESULT_CODE_CHOOSE_FILE_V1) {
            try {
                if (chooseFileCallbackV1 == null) {
                    LogUtils.e(TAG, "chooseFileCallbackV1 is null");
                    return;
                }

                // A cancelled pick or a missing intent gives null, otherwise the one selected Uri
                // is passed on.
                Uri result = intent == null || resultCode != Activity.RESULT_OK
                        ? null
                        : intent.getData();
                chooseFileCallbackV1.onReceiveValue(result);
                chooseFileCallbackV1 = null;
            } catch (Exception e) {
                LogUtils.e(TAG, "chooseFileCallbackV1 Exception.", e);
                chooseFileCallbackV1 = null;
            }
        }
    }


    /**
     * WebView 配置提供者
     */
    public interface WebViewProvider {
        /**
         * JS接口方法
         *
         * @return 方法名
         */
        String getJsName();

        /**
         * @return webview userAgent
         */
        String getUserAgent();
    }

    // Host callbacks for the close button and for the page events forwarded by the view client;
    // each is called on the WebView's callback thread without posting.
    public interface WebViewState {
        void closeButtonClickListener();

        void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error);

        void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse);

        void onPageFinished(WebView view, String url);

        void shouldOverrideUrlLoading(WebView view, String url);
    }
}

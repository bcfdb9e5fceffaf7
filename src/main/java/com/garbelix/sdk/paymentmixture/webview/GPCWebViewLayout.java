/*
 * Hosts a WebView inside an inflated panel sized to part of the screen, with a progress bar, an
 * error panel with a reload control, and a close button. Callers create it, call init, which wraps
 * the optional proxy with logging, inflates the views and builds the WebView, and then call
 * loadUrl. Loading marks the shared state LOADING, merges bridge headers with caller headers and
 * arms a 30-second timeout that this object runs itself as a Runnable. WebViewClient callbacks
 * cancel that timeout, move the state to SUCCESS or ERROR to switch the visible panel, and post
 * load-error events. Page file-chooser requests start an Activity and are answered when the host
 * forwards its result to handleActivityResult.
 */
package com.garbelix.sdk.paymentmixture.webview;

import android.animation.Animator;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garbelix.sdk.paymentmixture.R;
import com.garbelix.sdk.paymentmixture.databinding.GpcPaymentmixtureWebviewCommonWebviewBinding;
import com.garbelix.sdk.paymentmixture.event.ECEventData;
import com.garbelix.sdk.paymentmixture.utils.PLogUtils;
import com.garbelix.sdk.paymentmixture.webview.bean.WebLoadState;
import com.garbelix.sdk.paymentmixture.webview.core.JavaScriptHandler;
import com.garbelix.sdk.paymentmixture.webview.core.api.GPCJavaScriptBridge;
import com.garbelix.sdk.paymentmixture.webview.log.GPCWebViewLogger;
import com.garbelix.sdk.paymentmixture.webview.proxy.GPCWebViewClientProxy;
import com.garbelix.sdk.paymentmixture.webview.proxy.GPCWebViewDefaultProxy;
import com.garbelix.sdk.paymentmixture.webview.proxy.GPCWebviewProxy;
import com.garbelix.sdk.paymentmixture.webview.utils.InsetsHelper;
import com.garbelix.sdk.paymentmixture.webview.utils.ScreenUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements Runnable so the instance itself is the timeout task; posting and removing this on
 * taskHandler always refers to that one task.
 */
public class GPCWebViewLayout extends RelativeLayout implements View.OnClickListener, Runnable, GPCWebView {
    private final String TAG = "CommonWebViewLayout";
    private GpcPaymentmixtureWebviewCommonWebviewBinding binding;


    private String url;
    private String title;
    private Map<String, String> httpHeaders;

    private GPCWebViewClientProxy webViewClientProxy;

    private WebView webview;

    /**
     * Used to start the file chooser, to finish on close and as the context for debug toasts.
     */
    private final Activity activity;

    /**
     * Pending legacy chooser callback; held from openFileChooser until handleActivityResult
     * answers it and clears it.
     */
    private ValueCallback<Uri> chooseFileCallbackV1;

    /**
     * Pending chooser callback from onShowFileChooser; at most one is kept, and an older one is
     * answered with null before being replaced.
     */
    private ValueCallback<Uri[]> chooseFileCallbackV2;

    private JavaScriptHandler javaScriptHandler;

    /**
     * Request codes passed to startActivityForResult; the host Activity must forward results with
     * these codes to handleActivityResult.
     */
    public static final int ACTIVITY_RESULT_CODE_CHOOSE_FILE_V1 = 19073;
    public static final int ACTIVITY_RESULT_CODE_CHOOSE_FILE_V2 = 19074;

    /**
     * Shared load state; onPageFinished only turns LOADING into SUCCESS, so an ERROR set earlier
     * by the timeout or a main-frame error stays.
     */
    private WebLoadState webLoadState = WebLoadState.IDLE;

    /**
     * Bound to the looper of the constructing thread, so the layout must be built on a thread that
     * has a Looper, normally the main thread.
     */
    private Handler taskHandler;

    /**
     * Used as-is when init gets a null proxy.
     */
    private GPCWebviewProxy webviewProxy = new GPCWebViewDefaultProxy();

    public GPCWebViewLayout(Activity context) {
        super(context);
        activity = context;
        taskHandler = new Handler(Looper.myLooper());
    }

    /**
     * init GPCWebViewLayout with proxy.
     *
     * @param proxy GPCWebviewProxy.
     */
    @Override
    public void init(GPCWebviewProxy proxy) {
        GPCWebViewLogger.i(TAG, "CommonWebViewLayout init");
        if (proxy != null) {
            // Each method delegates to the caller's proxy and logs the value it returns;
            // getJavaScriptBridge passes through without logging.
            webviewProxy = new GPCWebviewProxy() {
                @Override
                public boolean debugger() {
                    boolean debugger = proxy.debugger();
                    GPCWebViewLogger.d(TAG, "debugger:" + debugger);
                    return debugger;
                }

                @Override
                public boolean isRTL() {
                    boolean isRTL = proxy.isRTL();
                    GPCWebViewLogger.d(TAG, "isRTL:" + isRTL);
                    return isRTL;
                }

                @Override
                public String getUserAgent(String originUA, String ashimetraSDKInfo) {
                    String userAgent = proxy.getUserAgent(originUA, ashimetraSDKInfo);
                    GPCWebViewLogger.d(TAG, "getUserAgent:" + userAgent);
                    return userAgent;
                }

                @Override
                public String getReloadText() {
                    String reloadText = proxy.getReloadText();
                    GPCWebViewLogger.d(TAG, "getReloadText:" + reloadText);
                    return reloadText;
                }

                @Override
                public List<GPCJavaScriptBridge> getJavaScriptBridge() {
                    return proxy.getJavaScriptBridge();
                }

                @Override
                public boolean consumeWebViewDestroyEvent() {
                    boolean consumeWebViewDestroyEvent = proxy.consumeWebViewDestroyEvent();
                    GPCWebViewLogger.d(TAG, "consumeWebViewDestroy:" + consumeWebViewDestroyEvent);
                    return consumeWebViewDestroyEvent;
                }
            };
        }
        // Order matters: initView reads the reload text from the final proxy and creates binding,
        // which initWebView needs to add the WebView to its container.
        initView();
        initWebView();
    }

    private void initWebView() {
        webview = new WebView(getContext());
        // -1 is MATCH_PARENT for both width and height, so the WebView fills the container.
        binding.layoutWebviewContainer.addView(webview, new RelativeLayout.LayoutParams(-1, -1));

        // Created before the settings are applied because the JS interface name and the user-agent
        // marker both come from this handler.
        javaScriptHandler = new JavaScriptHandler(activity, webview, webviewProxy);

        WebSettings settings = webview.getSettings();

        // file: URLs may be loaded, but scripts running in them may not read other file URLs or
        // reach other origins.
        settings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }

        settings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an https page load some http subresources, following the
            // WebView's own rules.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setJavaScriptEnabled(true);
        // Exposes the handler's methods to page scripts under the namespace the handler reports.
        webview.addJavascriptInterface(javaScriptHandler, javaScriptHandler.getJSNameSpace());
        // The proxy builds the final user agent from the default one plus the bridge marker from
        // the handler.
        settings.setUserAgentString(webviewProxy.getUserAgent(settings.getUserAgentString(), javaScriptHandler.getJSBridgeInUserAgent()));
        webview.setWebChromeClient(new WebChromeClient() {
            // Legacy chooser overloads carry no @Override; each passes empty strings down so all
            // calls end in the three-argument form.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                openFileChooser(valueCallback, "");
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                openFileChooser(valueCallback, acceptType, "");
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                chooseFileCallbackV1 = valueCallback;

                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                if (acceptType != null && !acceptType.isEmpty()) {
                    i.setType(acceptType);
                } else {
                    i.setType("*/*");
                }
                try {
                    if (activity == null) {
                        GPCWebViewLogger.e(TAG, "openFileChooser activity is null");
                        return;
                    }
                    activity.startActivityForResult(i, ACTIVITY_RESULT_CODE_CHOOSE_FILE_V1);
                } catch (Exception e) {
                    GPCWebViewLogger.e(TAG, "openFileChooser Exception", e);
                    chooseFileCallbackV1 = null;
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                GPCWebViewLogger.d(TAG, "onShowFileChooser");
                try {
                    // A previous unanswered request is finished with null first, so the page's
                    // earlier chooser call resolves before the new callback is stored.
                    if (chooseFileCallbackV2 != null) {
                        chooseFileCallbackV2.onReceiveValue(null);
                    }
                } catch (Exception e) {
                    GPCWebViewLogger.e(TAG, "onShowFileChooser Exception", e);
                    chooseFileCallbackV2 = null;
                    return false;
                }
                chooseFileCallbackV2 = filePathCallback;

                Intent intent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // createIntent builds the picker intent from the page's accept types and
                    // options.
                    intent = fileChooserParams.createIntent();
                } else {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("*/*");
                }
                try {
                    if (activity == null) {
                        GPCWebViewLogger.e(TAG, "activity is null");
                        chooseFileCallbackV2 = null;
                        return false;
                    }
                    activity.startActivityForResult(intent, ACTIVITY_RESULT_CODE_CHOOSE_FILE_V2);
                    // Returning true tells the WebView the callback will be answered later; the
                    // false paths clear the callback and mean it will not be.
                    return true;
                } catch (Exception e) {
                    GPCWebViewLogger.e(TAG, "onShowFileChooser Exception", e);
                    chooseFileCallbackV2 = null;
                    return false;
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Mirrors load progress, 0 to 100, onto the progress bar.
                binding.progress.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                GPCWebViewLogger.d(TAG, "onConsoleMessage" + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }
        });

        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Any error, including a subresource error, cancels the pending timeout.
                cancelStopLoadTask();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Only a main-frame failure switches to the error panel; subresource errors
                    // are still logged and reported as events.
                    if (request.isForMainFrame()) {
                        updateWebViewState(WebLoadState.ERROR);
                    }
                }

                // From M on the WebView's own code and description are sent; older releases send
                // the error's text with the fixed code "99999".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    GPCWebViewLogger.e(TAG, "onReceivedError:" + error.getErrorCode() + " " + error.getDescription());
                    postErrorEvent(String.valueOf(error.getErrorCode()), error.getDescription().toString());
                } else {
                    GPCWebViewLogger.e(TAG, "onReceivedError:" + error.toString());
                    postErrorEvent("99999", error.toString());
                }

                if (webViewClientProxy != null) {
                    webViewClientProxy.onReceivedError(view, request, error);
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // HTTP errors cancel the timeout and are logged but leave the load state and
                // panels unchanged.
                cancelStopLoadTask();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    GPCWebViewLogger.e(TAG, "onReceivedHttpError:" + errorResponse.getStatusCode() + " " + errorResponse.getReasonPhrase());
                } else {
                    GPCWebViewLogger.e(TAG, "onReceivedHttpError:" + errorResponse.toString());
                }

                if (webViewClientProxy != null) {
                    webViewClientProxy.onReceivedHttpError(view, request, errorResponse);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The bridge meta check runs after every finished page, including in-page
                // navigations.
                javaScriptHandler.checkGPCBridgeMeta();

                // In debugger mode a toast flags any page that finished on a plain http: URL.
                if (webviewProxy.debugger()
                        && !TextUtils.isEmpty(url)
                        && url.startsWith("http:")) {
                    Toast.makeText(activity, "http address exception:" + url, Toast.LENGTH_SHORT).show();
                }

                // Example: if the timeout already set ERROR, a late finish leaves the error panel
                // shown; only a load still in LOADING becomes SUCCESS.
                if (webLoadState == WebLoadState.LOADING) {
                    updateWebViewState(WebLoadState.SUCCESS);
                }
                cancelStopLoadTask();
                GPCWebViewLogger.i(TAG, "onPageFinished:" + url);
                GPCWebViewLogger.i(TAG, "onPageFinished Title:" + view.getTitle());

                if (webViewClientProxy != null) {
                    webViewClientProxy.onPageFinished(view, url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                GPCWebViewLogger.d(TAG, url);

                if (webviewProxy.debugger()
                        && !TextUtils.isEmpty(url)
                        && url.startsWith("http:")) {
                    Toast.makeText(activity, "http address exception:" + url, Toast.LENGTH_SHORT).show();
                }

                // The proxy is notified, but its return value is ignored; whether to override is
                // still decided by the default super call.
                if (webViewClientProxy != null) {
                    webViewClientProxy.shouldOverrideUrlLoading(view, url);
                }
                // Each navigation routed here arms another 30-second timeout, which the next
                // finish or error cancels.
                stopLoadIfNeedByTimeout();
                return super.shouldOverrideUrlLoading(view, url);
            }
        });


    }

    private void initView() {
        // Inflates the panel and attaches it directly to this layout.
        binding = GpcPaymentmixtureWebviewCommonWebviewBinding.inflate(LayoutInflater.from(getContext()), this, true);
        binding.btnClose.setOnClickListener(this);
        binding.btnReloadFailed.setText(webviewProxy.getReloadText());
        binding.btnReloadFailed.setOnClickListener(this);
        binding.ivWebviewReloadFailed.setOnClickListener(this);
        // Width is MATCH_PARENT; height is 85% of screen height in landscape and 75% in portrait,
        // e.g. a 2000 px screen in portrait gives 1500.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) binding.layoutRoot.getLayoutParams();
        params.width = -1;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.height = (int) (ScreenUtils.getScreenHeight(getContext()) * 0.85);
        } else {
            params.height = (int) (ScreenUtils.getScreenHeight(getContext()) * 0.75);
        }
        binding.layoutRoot.setLayoutParams(params);
        // System insets become left, right and bottom padding while the top padding is kept.
        InsetsHelper.applyRootViewInsets(binding.layoutRoot, new InsetsHelper.OnTitleBarInsetsChangedListener() {
            @Override
            public void onFuncMarginChanged(int left, int right, int bottom) {
                binding.layoutRoot.setPadding(left, binding.layoutRoot.getPaddingTop(), right, bottom);
            }

            @Override
            public void onPlaceholderHeightChanged(int height) {

            }
        });
    }

    @Override
    public void run() {
        try {
            // Runs 30000 ms after being armed unless cancelled: stops loading, shows the error
            // panel and reports a timeout with code "99998".
            webview.stopLoading();
            updateWebViewState(WebLoadState.ERROR);
            postErrorEvent("99998", "Load timeout");
        } catch (Exception e) {
            GPCWebViewLogger.e(TAG, "stopLoading", e);
        }
    }

    private void stopLoadIfNeedByTimeout() {
        try {
            // The same Runnable may be posted more than once; removeCallbacks removes every
            // pending copy of it.
            taskHandler.postDelayed(this, 30000);
        } catch (Exception e) {
            GPCWebViewLogger.e(TAG, "stopLoadByTimeout", e);
        }
    }

    private void cancelStopLoadTask() {
        try {
            taskHandler.removeCallbacks(this);
        } catch (Exception e) {
            GPCWebViewLogger.e(TAG, "cancelStopLoadTask", e);
        }
    }

    /**
     * load GPCWebViewLayout url with header.
     *
     * @param url         the url request.
     * @param httpHeaders the header map.
     */
    @Override
    public void loadUrl(String url, Map<String, String> httpHeaders) {
        GPCWebViewLogger.d(TAG, "loadUrl:" + url);
        // Kept so reload can repeat the same request and so error events can include the URL.
        this.url = url;
        this.httpHeaders = httpHeaders;

        // State is set before loading starts so the progress view shows at once.
        updateWebViewState(WebLoadState.LOADING);
        webview.loadUrl(getProcessingURL(url), getProcessingHeaders());
        stopLoadIfNeedByTimeout();
    }

    /**
     * set title
     *
     * @param title title of this layout.
     */
    @Override
    public void setTitle(String title) {
        binding.tvTitle.setText(title);
        this.title = title;
    }

    /**
     * load GPCWebViewLayout without header.
     *
     * @param url the url request.
     */
    @Override
    public void loadUrl(String url) {
        GPCWebViewLogger.d(TAG, "loadUrl:" + url);
        loadUrl(url, null);
    }

    /**
     * Parses and rebuilds the URI unchanged; no parameters are added, so the result is equivalent
     * to the input.
     */
    public String getProcessingURL(String url) {
        Uri u = Uri.parse(url);
        Uri.Builder builder = u.buildUpon();
        return builder.toString();
    }

    /**
     * Caller headers are added after the bridge headers, so for a key present in both, the
     * caller's value wins.
     */
    public Map<String, String> getProcessingHeaders() {
        Map<String, String> headers = new HashMap<>();
        if (javaScriptHandler.getJSBridgeInHeaders() != null) {
            headers.putAll(javaScriptHandler.getJSBridgeInHeaders());
        }
        if (httpHeaders != null) {
            headers.putAll(httpHeaders);
        }
        return headers;
    }

    /**
     * get webview
     *
     * @return WebView this layout in.
     */
    @Override
    public WebView getWebView() {
        return webview;
    }

    /**
     * set WebViewClientProxy
     *
     * @param webViewClientProxy WebViewClientProxy.
     */
    @Override
    public void setWebViewClientProxy(GPCWebViewClientProxy webViewClientProxy) {
        this.webViewClientProxy = webViewClientProxy;
    }

    /**
     * IDLE and any other state are stored without changing which view is visible.
     */
    private void updateWebViewState(WebLoadState webLoadState) {
        this.webLoadState = webLoadState;
        if (webLoadState == WebLoadState.LOADING) {
            showLoadingView();
        } else if (webLoadState == WebLoadState.ERROR) {
            showErrorView();
        } else if (webLoadState == WebLoadState.SUCCESS) {
            showWebView();
        }
    }

    private void showLoadingView() {
        binding.layoutError.setVisibility(View.GONE);
        binding.layoutWebviewContainer.setVisibility(View.GONE);
        binding.progress.setVisibility(View.VISIBLE);
    }

    private void showErrorView() {
        // Posted to the container, so the timeout task and WebView callbacks apply it on the next
        // UI loop pass.
        binding.layoutWebviewContainer.post(new Runnable() {
            @Override
            public void run() {
                binding.layoutError.setVisibility(View.VISIBLE);
                binding.layoutWebviewContainer.setVisibility(View.GONE);
                binding.progress.setVisibility(View.GONE);
            }
        });
    }

    private void showWebView() {
        binding.layoutError.setVisibility(View.GONE);
        binding.layoutWebviewContainer.setVisibility(View.VISIBLE);
        binding.progress.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_close) {
            closeView();
        } else if (v.getId() == R.id.btn_reload_failed || v.getId() == R.id.iv_webview_reload_failed) {
            // The tag is set while the icon spins, so clicks during the 300 ms, 360-degree turn
            // are ignored; reload runs when the turn ends.
            if (binding.ivWebviewReloadFailed.getTag() != null) {
                return;
            }
            binding.ivWebviewReloadFailed.animate()
                    .rotationBy(360f).setDuration(300)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            binding.ivWebviewReloadFailed.setTag(true);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            binding.ivWebviewReloadFailed.setTag(null);
                            reload();
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    })
                    .start();
        }
    }

    /**
     * close this GPCWebViewLayout
     */
    @Override
    public void closeView() {
        // Posted to the WebView; if the proxy consumes the destroy event, the Activity is left
        // open, otherwise it is finished.
        webview.post(() -> {
            if (!webviewProxy.consumeWebViewDestroyEvent()) {
                activity.finish();
            }
        });
    }

    /**
     * reload this GPCWebViewLayout
     */
    @Override
    public void reload() {
        // Both branches end in loadUrl(url, headers), since loadUrl(url) passes null headers.
        if (httpHeaders == null) {
            loadUrl(url);
        } else {
            loadUrl(url, httpHeaders);
        }
    }

    /**
     * handle the activityResult of your Activity like this.
     *
     * @param requestCode Activity Request Code
     * @param resultCode  Activity Result Code
     * @param data        Intent data
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        GPCWebViewLogger.d(TAG, "onActivityResult:" + requestCode + "," + resultCode);

        // Results for the Uri-array callback; nothing is done if no request is pending.
        if (requestCode == ACTIVITY_RESULT_CODE_CHOOSE_FILE_V2) {
            Uri[] results = null;
            try {
                if (chooseFileCallbackV2 == null) {
                    GPCWebViewLogger.e(TAG, "chooseFileCallback is null");
                    return;
                }
                // From Lollipop on, parseResult builds the array; a cancel or empty result gives
                // null, which ends the page's request without files.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    results = parseResult(resultCode, data);
                    GPCWebViewLogger.d(TAG, "onActivityResult: uris=" + (results == null ? "null" : results.length));
                    chooseFileCallbackV2.onReceiveValue(results);
                    chooseFileCallbackV2 = null;
                    return;
                }

                if (resultCode == Activity.RESULT_OK && data != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        if (data.getClipData() != null) {
                            ClipData clipData = data.getClipData();
                            results = new Uri[clipData.getItemCount()];
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                ClipData.Item item = clipData.getItemAt(i);
                                results[i] = item.getUri();
                            }
                        }
                        else if (data.getData() != null) {
                            Uri uri = data.getData();
                            results = new Uri[]{uri};
                        }
                    } else {
                        if (chooseFileCallbackV2 != null) {
                            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                            chooseFileCallbackV2.onReceiveValue(new Uri[]{result});
                            chooseFileCallbackV2 = null;
                        }
                    }
                }
                chooseFileCallbackV2.onReceiveValue(results);
                chooseFileCallbackV2 = null;
            } catch (Exception e) {
                GPCWebViewLogger.e(TAG, "chooseFileCallback Exception.", e);
                chooseFileCallbackV2 = null;
            }
        }
        // The legacy callback gets the single picked Uri, or null unless the result is RESULT_OK
        // with data.
        if (requestCode == ACTIVITY_RESULT_CODE_CHOOSE_FILE_V1) {
            try {
                if (chooseFileCallbackV1 == null) {
                    GPCWebViewLogger.e(TAG, "chooseFileCallbackV1 is null");
                    return;
                }
                Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                chooseFileCallbackV1.onReceiveValue(result);
                chooseFileCallbackV1 = null;
            } catch (Exception e) {
                GPCWebViewLogger.e(TAG, "chooseFileCallbackV1 Exception.", e);
                chooseFileCallbackV1 = null;
            }
        }


    }

    /**
     * Multiple picks in ClipData take precedence over the single data string, e.g. three selected
     * items yield an array of three Uris; null is returned on cancel or when no data arrived.
     */
    private Uri[] parseResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            GPCWebViewLogger.e(TAG, "parseResult resultCode is not RESULT_OK");
            return null;
        }
        Uri[] results = null;
        if (data != null) {
            String dataString = data.getDataString();
            ClipData mClipData = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mClipData = data.getClipData();
            }
            if (mClipData != null) {
                results = new Uri[mClipData.getItemCount()];
                for (int i = 0; i < mClipData.getItemCount(); i++) {
                    ClipData.Item item = mClipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            } else if (dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            }
        }
        return results;
    }

    /**
     * Only forwards teardown to the JavaScript handler; the WebView itself is not destroyed here.
     */
    public void onDestroy() {
        if (javaScriptHandler != null) {
            javaScriptHandler.onDestroy();
        }
    }

    /**
     * Reports a load error under stage "payment_webview_load_error", with the title under "key"
     * and the current URL as JSON data; failures are only logged.
     */
    private void postErrorEvent(String errorCode, String errorMsg) {
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("key", title);
            dataJson.put("url", url);
            ECEventData.builder()
                    .stage("payment_webview_load_error")
                    .data(dataJson.toString())
                    .code(errorCode)
                    .message(errorMsg)
                    .build()
                    .postEvent();
        } catch (Exception e) {
            PLogUtils.e(TAG, "show PaymentWebViewDialog postEvent error: " + e.getMessage());
        }
    }

    /**
     * get GPCWebViewLayout in this object
     *
     * @return GPCWebViewLayout in this object.
     */
    @Override
    public GPCWebViewLayout getGPCWebViewLayout() {
        // Returns this instance, letting callers holding the GPCWebView interface reach the
        // layout.
        return this;
    }


}

/*
 * Hosts the passport web page in a WebView and turns its outcome into an activity result for the
 * caller. onCreate reads the parameters proxy and language from the intent, builds the page URL
 * from the proxy's domain and scenario, and loads it with the proxy's headers lowercased. The page
 * ends the flow by navigating to the result URL. Its code, token and is_new_user values become
 * result 16897 on success or 16898 on failure. Back with no page history, or the close button,
 * gives 16899, and a failing login page gives 16898 with code 114107.
 */
package com.garbelix.wrapper.sdk.account.passport.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import com.garbelix.wrapper.sdk.R;
import com.garbelix.wrapper.sdk.account.passport.bean.GPCPassportScenario;
import com.garbelix.wrapper.sdk.utils.common.GPCLocalizationHelper;
import com.garbelix.wrapper.sdk.utils.common.GPCURLHelper;
import com.garbelix.wrapper.sdk.utils.webview.CommonWebViewLayout;
import com.garbelix.wrapper.util.LogUtils;

import java.net.URI;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GPCPassportWebViewActivity extends Activity {

    public static final int TRUE = 1;
    public static final int FALSE = 0;
    public static final String QUERY_CODE = "code";
    public static final String QUERY_MSG = "msg";
    public static final String QUERY_TOKEN = "token";
    public static final String IS_NEW_USER = "is_new_user";
    /**
     * Only this exact code counts as success; any other value, including an absent code, is
     * reported as a failure.
     */
    public static final String SUCCESS_CODE = "0";

    private static final String PASSPORT_PARAMS_PROXY = "passportParamsProxy";
    private static final String I18N = "i18n";
    private static final String TAG = "GPCPassportWebView";
    private RelativeLayout contentLayout;
    private CommonWebViewLayout commonWebViewLayout;
    private IGPCPassportParamsProxy passportParamsProxy;
    private String i18n;
    private OnBackInvokedCallback onBackInvokedCallback;


    /**
     * The proxy is read back with getSerializableExtra, so any implementation passed here must be
     * Serializable.
     */
    public static void startActivityForResult(Activity context, int requestCode, IGPCPassportParamsProxy paramsProxy, String i18n) {
        Intent intent = new Intent(context, GPCPassportWebViewActivity.class);
        intent.putExtra(PASSPORT_PARAMS_PROXY, paramsProxy);
        intent.putExtra(I18N, i18n);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before setContentView, which is why this comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Direction is set explicitly, right-to-left for Arabic and left-to-right otherwise, and
        // only from API 17, where setLayoutDirection exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (GPCLocalizationHelper.isArabic()) {
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            } else {
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
        }
        setContentView(R.layout.activity_gpc_passport_webview);

        //使用 API 33 的 onBackInvoked 作為 back 鍵的監聽。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onBackInvokedCallback = new OnBackInvokedCallback() {
                @Override
                public void onBackInvoked() {
                    // Steps back in page history when possible; otherwise reports cancel (16899)
                    // and closes, matching onKeyDown.
                    if (commonWebViewLayout.getWebView().canGoBack()) {
                        commonWebViewLayout.getWebView().goBack();
                    } else {
                        setResult(16899, "", "", "",false);
                        finish();
                    }
                }
            };
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT, onBackInvokedCallback);
        }

        // Both values are null when the extras are missing.
        passportParamsProxy = (IGPCPassportParamsProxy) getIntent().getSerializableExtra(PASSPORT_PARAMS_PROXY);
        i18n = getIntent().getStringExtra(I18N);

        contentLayout = findViewById(R.id.rl_content);

        commonWebViewLayout = new CommonWebViewLayout(this, new CommonWebViewLayout.WebViewProvider() {
            @Override
            public String getUserAgent() {
                if (passportParamsProxy != null) {
                    return passportParamsProxy.getUserAgent();
                } else {
                    return "";
                }
            }

            @Override
            public String getJsName() {
                return "gpc";
            }
        });

        commonWebViewLayout.setI18n(i18n);
        contentLayout.addView(commonWebViewLayout);

        commonWebViewLayout.setWebViewState(new CommonWebViewLayout.WebViewState() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                onRequestError(request);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                onRequestError(request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void shouldOverrideUrlLoading(WebView view, String url) {
                // Returns without finishing unless the URL starts with the result URL for the
                // proxy's domain, so ordinary page navigation continues.
                if (passportParamsProxy == null || passportParamsProxy.getDomain() == null) {
                    LogUtils.e(TAG, "passportParamsProxy is null");
                    return;
                }
                if (url == null || !url.startsWith(GPCURLHelper.getGPCPassportResultURL(passportParamsProxy.getDomain()))) {
                    return;
                }

                // URI.getQuery returns the decoded query, so percent-escapes in values are already
                // resolved. With no query, the activity still finishes below without a result
                // being set here.
                String query = URI.create(url).getQuery();
                if (null != query) {
                    String[] queryStrings = query.split("&");
                    String code = "";
                    String msg = "";
                    String token = "";
                    String isNewUser = "0";
                    try {
                        for (String qStr : queryStrings) {
                            // A pair without '=' gives index -1, so substring throws, and the
                            // catch reports failure code 114101. A repeated key keeps its last
                            // value.
                            int posStr = qStr.indexOf("=");
                            String key = qStr.substring(0, posStr);
                            String value = qStr.substring(posStr + 1);
                            if (QUERY_CODE.equals(key)) {
                                code = value;
                                continue;
                            }
                            if (QUERY_MSG.equals(key)) {
                                msg = value;
                                continue;
                            }
                            if (QUERY_TOKEN.equals(key)) {
                                token = value;
                                continue;
                            }
                            if (GPCPassportWebViewActivity.IS_NEW_USER.equals(key)) {
                                isNewUser = value;
                            }
                        }
                        if (SUCCESS_CODE.equals(code)) {
                            // Only the value "1" marks a new user. For example,
                            // code=0&token=abc&is_new_user=1 yields 16897 with token abc and the
                            // flag true.
                            setResult(16897, code, msg, token, TextUtils.equals("1", isNewUser));
                        } else {
                            setResult(16898, code, msg, token, false);
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, "", e);
                        setResult(16898, "114101", "", "", false);
                    }
                }
                finish();
            }

            @Override
            public void closeButtonClickListener() {
                setResult(16899, "", "", "", false);
                finish();
            }
        });

        // Login formats the audit URL template with sign_in and 1 or 0 for the audit flag. Binding
        // and auth put bind or auth into the plain auth URL, and an unknown scenario is logged and
        // the URL is loaded unformatted.
        String urlStr = GPCURLHelper.getGPCPassportAuthURL(passportParamsProxy != null ? passportParamsProxy.getDomain() : "");
        if (GPCPassportScenario.GPCPassportScenarioLogin.getScenario() == passportParamsProxy.getScenario()) {
            String loginScenario = "sign_in";
            urlStr = String.format(GPCURLHelper.getGPCPassportAuthURLWtihAudting(passportParamsProxy != null ? passportParamsProxy.getDomain() : ""), loginScenario, passportParamsProxy.getIsForAudting() ? TRUE : FALSE);
        } else if (GPCPassportScenario.GPCPassportScenarioBinding.getScenario() == passportParamsProxy.getScenario()) {
            String bindingScenario = "bind";
            urlStr = String.format(urlStr, bindingScenario);
        } else if (GPCPassportScenario.GPCPassportScenarioAuth.getScenario() == passportParamsProxy.getScenario()) {
            String authScenario = "auth";
            urlStr = String.format(urlStr, authScenario);
        } else {
            LogUtils.e(TAG, "unknown scenario:" + passportParamsProxy.getScenario());
        }
        // Header names are lowercased with Locale.US, so the result does not depend on the device
        // language.
        Map<String, String> source = passportParamsProxy.getHeaders(urlStr);
        Map<String, String> headers = new HashMap<>(source.size());
        for (String key : source.keySet()) {
            headers.put(key.toLowerCase(Locale.US), source.get(key));
        }
        commonWebViewLayout.loadUrl(urlStr, headers);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the callback registered in onCreate, which exists only on API 33 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && onBackInvokedCallback != null) {
            getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(onBackInvokedCallback);
        }
    }

    private void onRequestError(WebResourceRequest request) {
        if (isIgnoreReceivedErrorByRequest(request))
            return;

        setResult(16898, "114107", "", "", false);
        finish();
    }

    /**
     * Errors are ignored below API 21, when the request URL is empty, or when it lacks
     * embed/login/index, so only failures of that page end the flow.
     */
    private boolean isIgnoreReceivedErrorByRequest(WebResourceRequest request) {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                || TextUtils.isEmpty(request.getUrl().toString())
                || !request.getUrl().toString().contains("embed/login/index"));
    }

    /**
     * Only the code, token and new-user flag go into the result intent; msg is not included.
     */
    private void setResult(int resultCode, String code, String msg, String token, boolean isNewAccount) {
        Intent intent = new Intent();
        intent.putExtra("KEY_EXCEPTION_CODE", code);
        intent.putExtra("GPC_PASSPORT_TOKEN", token);
        intent.putExtra("GPC_PASSPORT_IS_NEW_USER", isNewAccount);
        setResult(resultCode, intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With no page history, the cancel result is set and finish is called before falling
        // through to the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (commonWebViewLayout.getWebView().canGoBack()) {
                commonWebViewLayout.getWebView().goBack();
                return true;
            } else {
                setResult(16899, "", "", "", false);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (commonWebViewLayout != null) {
            commonWebViewLayout.onActivityResult(requestCode, resultCode, data);
        }
    }
}

/*
 * Shows a full-screen dialog that cannot be cancelled by touch or BACK, hosting a WebView that
 * loads a survey URL taken from its arguments, and relays the page's JavaScript calls to the
 * static listener on DialogRouterFragment. showDialog builds the fragment; onCreateView shapes the
 * window and inflates the layout, then initView applies WebView settings, clients and the "Pappus"
 * JavaScript bridge. When the page asks for a file, the WebChromeClient stores the WebView's
 * callback in a field and starts a picker activity; onActivityResult matches the request code,
 * hands back the chosen URIs and clears that field. The WebViewClient shares the isWebLoadError
 * flag between its error and page-finished callbacks to switch between the WebView and an error
 * layout.
 */
package com.garbelix.sdk.survey.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.garbelix.sdk.paymentmixture.utils.WebViewUtils;
import com.garbelix.sdk.survey.R;
import com.garbelix.sdk.survey.constant.SurveyResultStatus;
import com.garbelix.sdk.survey.listener.IJavaScriptOperationListener;
import com.garbelix.sdk.survey.listener.JavaScriptHandlerImpl;
import com.garbelix.sdk.survey.utils.AndroidBug5497WorkaroundDialog;
import com.garbelix.sdk.survey.utils.ImmersiveUtils;
import com.unity3d.player.UnityPlayer;

/**
 * Acts as the IJavaScriptOperationListener for the JavaScriptHandlerImpl it creates, so the page's
 * close, quit and complete calls arrive in the methods below.
 */
public class WebViewDialogFragment extends DialogFragment implements IJavaScriptOperationListener {
    private final String TAG = "WebViewDialogFragment";
    private View view;
    private WebView webView;
    /**
     * Replaced in initView by the URL argument; its host is also the reference for deciding which
     * links stay inside the WebView.
     */
    private String url = "";
    private RelativeLayout layoutError;
    /**
     * Set by onReceivedError for main-frame failures and read in onPageFinished; it is reset only
     * when a same-host link is followed in shouldOverrideUrlLoading.
     */
    private boolean isWebLoadError = false;
    /**
     * Filled in onAttach; both chooser paths refuse to launch a picker while it is null.
     */
    private Activity activity;

    /**
     * Request codes that let onActivityResult tell a result meant for the single-Uri callback from
     * one meant for the Uri-array callback.
     */
    public static final int ACTIVITY_RESULT_CODE_CHOOSE_FILE_V1 = 19073;
    public static final int ACTIVITY_RESULT_CODE_CHOOSE_FILE_V2 = 19074;
    /**
     * Pending WebView callbacks, held from the moment a picker is launched until onActivityResult
     * delivers a value; V1 takes one Uri, V2 an array.
     */
    private ValueCallback<Uri> chooseFileCallbackV1;
    private ValueCallback<Uri[]> chooseFileCallbackV2;

    private JavaScriptHandlerImpl jsHandler;

    /**
     * Passes the URL through the arguments Bundle under DialogRouterFragment.URL so initView can
     * read it, then shows the dialog with the tag "webview" on the fragment manager of
     * UnityPlayer.currentActivity.
     */
    public static void showDialog(String url) {
        WebViewDialogFragment mWebViewDialog = new WebViewDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(DialogRouterFragment.URL, url);
        mWebViewDialog.setArguments(bundle);
        mWebViewDialog.show(UnityPlayer.currentActivity.getFragmentManager(), "webview");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so view is already inflated when it is handed to the resize
        // helper.
        AndroidBug5497WorkaroundDialog.assistDialog(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Sets the dim behind the dialog to zero so the content underneath stays unshaded.
        params.dimAmount = 0.0f;
        window.setAttributes(params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Touches outside cannot close the dialog, and the key listener returns true for
        // KEYCODE_BACK to consume it while returning false so every other key passes on.
        setCancelable(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        // Runs before the dialog's content is set, as requestWindowFeature requires.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Cutout mode exists from API 28; short edges lets the full-screen dialog extend into the
        // cutout area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        window.setAttributes(layoutParams);
        // Applied here and again in onResume each time the dialog returns to the foreground.
        ImmersiveUtils.immersive(getDialog());
        view = inflater.inflate(R.layout.survey_u_webview_activity, container, false);
        initView();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof Activity) {
            this.activity = activity;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ImmersiveUtils.immersive(getDialog());
    }

    private void initView() {
        layoutError = (RelativeLayout) view.findViewById(R.id.layout_error);
        // Dismisses directly, without the onResult notice that onSurveyCloseView sends.
        view.findViewById(R.id.btn_close).setOnClickListener(v -> dismiss());
        webView = (WebView) view.findViewById(R.id.webview);
        // With no arguments Bundle, url stays the empty string.
        if (getArguments() != null) {
            url = getArguments().getString(DialogRouterFragment.URL);
        }
        WebSettings webSettings = webView.getSettings();
        // File URLs may load, but script in a file page gets no access to other file or
        // cross-origin content; those two setters exist from API 16.
        webSettings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        webView.loadUrl(url);
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) {
            // Compatibility mode lets an HTTPS page load some insecure subresources as the
            // platform decides; the setter exists from API 21.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setSavePassword(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSaveFormData(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Handles file inputs: the openFileChooser overloads are not overrides but are looked up
        // by older WebViews, while onShowFileChooser is the API 21+ entry.
        webView.setWebChromeClient(new WebChromeClient() {
            //-------------------- android5.0以下 文件选择器 --------------------
            public void openFileChooser(ValueCallback<Uri> callback) {
                // The shorter overloads fill in empty strings so every call reaches the
                // three-argument version.
                openFileChooser(callback, "");
            }

            public void openFileChooser(ValueCallback<Uri> callback, String acceptType) {
                openFileChooser(callback, acceptType, "");
            }

            public void openFileChooser(ValueCallback<Uri> chooseFileCallbackV1,
                                        String acceptType, String capture) {
                WebViewDialogFragment.this.chooseFileCallbackV1 = chooseFileCallbackV1;
                Intent intent = new Intent("android.intent.action.GET_CONTENT");
                intent.addCategory("android.intent.category.OPENABLE");
                // A null or empty accept type widens the picker to every MIME type.
                if (acceptType == null || acceptType.isEmpty()) {
                    intent.setType("*/*");
                } else {
                    intent.setType(acceptType);
                }
                try {
                    if (activity == null) {
                        Log.e(TAG, "activity is null");
                        return;
                    }
                    // The callback stays in the field until onActivityResult answers request code
                    // V1.
                    startActivityForResult(intent, ACTIVITY_RESULT_CODE_CHOOSE_FILE_V1);
                } catch (Exception e) {
                    Log.e(TAG, "openFileChooser Exception", e);
                    WebViewDialogFragment.this.chooseFileCallbackV1 = null;
                }
            }

            //-------------------- android5.0以上 文件选择器 --------------------
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> chooseFileCallback,
                                             FileChooserParams fileChooserParams) {
                Log.d(TAG, "onShowFileChooser");
                try {
                    // A still-pending earlier callback is completed with null so the page is not
                    // left waiting before the new callback replaces it.
                    if (WebViewDialogFragment.this.chooseFileCallbackV2 != null) {
                        WebViewDialogFragment.this.chooseFileCallbackV2.onReceiveValue(null);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onShowFileChooser Exception", e);
                    WebViewDialogFragment.this.chooseFileCallbackV2 = null;
                    return false;
                }

                WebViewDialogFragment.this.chooseFileCallbackV2 = chooseFileCallback;
                Intent intent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // createIntent builds the picker intent from the page's accept types and
                    // options.
                    intent = fileChooserParams.createIntent();
                } else {
                    intent = new Intent("android.intent.action.GET_CONTENT");
                    intent.addCategory("android.intent.category.OPENABLE");
                    intent.setType("*/*");
                }

                try {
                    if (activity == null) {
                        Log.e(TAG, "activity is null");
                        WebViewDialogFragment.this.chooseFileCallbackV2 = null;
                        // Returning false tells WebView no chooser was shown; the field is cleared
                        // first so no stale callback remains.
                        return false;
                    }
                    startActivityForResult(intent, ACTIVITY_RESULT_CODE_CHOOSE_FILE_V2);
                    // Returning true commits to calling the callback later, which onActivityResult
                    // does.
                    return true;
                } catch (Exception e) {
                    Log.e(TAG, "onShowFileChooser Exception", e);
                    WebViewDialogFragment.this.chooseFileCallbackV2 = null;
                    return false;
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the survey's own site loads here, beside the page's bridge; any other site
                // opens in the browser. A new load starts without the last one's error.
                if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(WebViewDialogFragment.this.url).getHost())) {
                    isWebLoadError = false;
                    view.loadUrl(url);
                } else {
                    WebViewUtils.showURLWithOuterView(activity, url);
                }
                // Returning true in both branches means the WebView never loads the URL by itself;
                // hosts must match exactly, so a subdomain counts as another site, and a null host
                // matches only another null host.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures count; a failed image or script inside a page does not
                // switch to the error layout.
                if (request.isForMainFrame()) {
                    isWebLoadError = true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished also fires after a failed load, so the flag decides which of the
                // two views shows.
                if (isWebLoadError) {
                    webView.setVisibility(View.GONE);
                    layoutError.setVisibility(View.VISIBLE);
                } else {
                    webView.setVisibility(View.VISIBLE);
                    layoutError.setVisibility(View.GONE);
                }
            }
        });

        // Passes this fragment twice alongside the WebView; page script reaches the handler under
        // the name "Pappus".
        jsHandler = new JavaScriptHandlerImpl(this, webView, this);
        webView.addJavascriptInterface(jsHandler, "Pappus");
    }

    @Override
    public void onCloseWebView() {
        onSurveyCloseView(SurveyResultStatus.CLOSE.value());
    }

    @Override
    public void onSurveyQuit() {
        onSurveyCloseView(SurveyResultStatus.QUIT.value());
    }

    /**
     * Unlike close and quit, completion only reports its status and leaves the dialog open.
     */
    @Override
    public void onSurveyComplete() {
        if (DialogRouterFragment.onActionListener != null) {
            DialogRouterFragment.onActionListener.onResult(SurveyResultStatus.COMPLETE.value());
        }
    }

    /**
     * The listener is a static field and may be null, in which case the dialog still dismisses
     * without reporting.
     */
    protected void onSurveyCloseView(int status) {
        if (DialogRouterFragment.onActionListener != null) {
            DialogRouterFragment.onActionListener.onResult(status);
        }
        dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(TAG, "onActivityResult:" + requestCode + "," + resultCode);

        // On API 21+ parseResult turns the result code and intent into the Uri array, or null when
        // the picker was cancelled.
        if (requestCode == ACTIVITY_RESULT_CODE_CHOOSE_FILE_V2) {
            try {
                if (WebViewDialogFragment.this.chooseFileCallbackV2 == null) {
                    Log.e(TAG, "chooseFileCallback is null");
                    return;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
                    WebViewDialogFragment.this.chooseFileCallbackV2.onReceiveValue(results);
                    WebViewDialogFragment.this.chooseFileCallbackV2 = null;
                    return;
                }

                // The manual parsing below reads multiple picks from ClipData and a single pick
                // from getData; a cancelled or empty result leaves results null.
                Uri[] results = null;
                // Check that the response is a good one
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        //多选
                        if ((intent).getClipData() != null) {
                            ClipData clipDataL = intent.getClipData();
                            int itemCount = clipDataL.getItemCount();
                            results = new Uri[itemCount];
                            // Example: choosing three files gives itemCount 3, and results holds
                            // their three URIs in ClipData order.
                            for (int i = 0; i < itemCount; i++) {
                                Uri uri = clipDataL.getItemAt(i).getUri();
                                results[i] = uri;
                            }
                            //结果为空，取单选
                        } else if (intent.getData() != null) {
                            results = new Uri[]{intent.getData()};
                        }
                    } else {//4.1以下单选
                        if (WebViewDialogFragment.this.chooseFileCallbackV2 != null) {
                            Uri file = intent != null && resultCode == Activity.RESULT_OK
                                    ? intent.getData() : null;
                            WebViewDialogFragment.this.chooseFileCallbackV2.onReceiveValue(new Uri[]{file});
                            WebViewDialogFragment.this.chooseFileCallbackV2 = null;
                        }
                    }
                }

                // Delivering the value and then clearing the field answers each callback once; an
                // exception also clears it in the catch.
                WebViewDialogFragment.this.chooseFileCallbackV2.onReceiveValue(results);
                WebViewDialogFragment.this.chooseFileCallbackV2 = null;
            } catch (Exception e) {
                Log.e(TAG, "chooseFileCallback Exception.", e);
                WebViewDialogFragment.this.chooseFileCallbackV2 = null;
            }
        }

        // Checked separately from V2; a request code matches at most one of the two branches.
        if (requestCode == ACTIVITY_RESULT_CODE_CHOOSE_FILE_V1) {
            try {
                if (WebViewDialogFragment.this.chooseFileCallbackV1 == null) {
                    Log.e(TAG, "chooseFileCallbackV1 is null");
                    return;
                }
                // V1 receives one Uri, or null when the picker was cancelled or returned no
                // intent.
                Uri uri = intent != null && resultCode == Activity.RESULT_OK ? intent.getData() : null;
                WebViewDialogFragment.this.chooseFileCallbackV1.onReceiveValue(uri);
                WebViewDialogFragment.this.chooseFileCallbackV1 = null;
            } catch (Exception e) {
                Log.e(TAG, "chooseFileCallbackV1 Exception.", e);
                WebViewDialogFragment.this.chooseFileCallbackV1 = null;
            }
        }
    }
}

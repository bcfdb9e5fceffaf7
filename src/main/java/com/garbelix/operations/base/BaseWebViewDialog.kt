/*
 * Shows web pages in a full-screen dialog, with a header holding back, close and homepage buttons
 * and an error panel with a reload button. onCreate sets up the window (layout direction, insets,
 * display cutout, fullscreen flags and a status-bar spacer) and inflates the layout. It then runs
 * init(), which binds the views and configures the WebView, the JavaScript handler and the user
 * agent, and finally calls the subclass's load(). Page script drives the header through the
 * GPCJavaScriptUIBehaviour overrides, and most of these run their work on the host activity's UI
 * thread. setHostActivity must therefore be called before onCreate, because initJsHandler
 * dereferences host with !!. Two EventHub events are registered in onCreate and unregistered when
 * onStop calls onDestroy.
 */
package com.garbelix.operations.base

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.garbelix.sdk.paymentmixture.core.i18n.I18NHelper
import com.garbelix.sdk.paymentmixture.core.i18n.I18NItem
import com.garbelix.operations.OperationsSDK
import com.garbelix.operations.OperationsSDKApplication
import com.garbelix.operations.sdk.R
import com.garbelix.operations.service.upload.UploadFileManager
import com.garbelix.operations.utils.AndroidBug5497Workaround
import com.garbelix.operations.utils.EventHub
import com.garbelix.operations.utils.KeyboardUtils
import com.garbelix.wrapper.util.LogUtils
import com.garbelix.operations.utils.NotchScreenUtils
import com.garbelix.operations.utils.TSH_SESSION
import com.garbelix.operations.utils.generateByWebUA
import com.garbelix.operations.utils.saveCookie
import com.garbelix.operations.web.bridge.GPCJavaScriptUIBehaviour
import com.garbelix.photoselector.base.BaseDialog
import com.garbelix.photoselector.util.ImageLoaderHelper
import com.garbelix.tsh.base.TSHybridDialogSingleton

abstract class BaseWebViewDialog : BaseDialog, View.OnClickListener,
    GPCJavaScriptUIBehaviour,
    EventHub.OnEventListener {

    /**
     * Uses the R.style.FullScreen theme; the other constructors pass a caller-chosen theme or
     * cancel handling straight to BaseDialog.
     */
    constructor(context: Context) : super(context, R.style.FullScreen)

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    constructor(
        context: Context,
        cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener
    ) : super(context, cancelable, cancelListener)

    /**
     * The order matters. Views are bound first because initRTLUI, initWebView and initJsHandler
     * act on those fields. initJsHandler must run before initUserAgent, which reads jsHandler.
     * initializeViewsTheme reads config, so setConfig only takes effect if it is called before the
     * dialog is created.
     */
    open fun init() {

        webView = findViewById(R.id.wv_tsh)
        progress = findViewById(R.id.pb_web_content_load_progress)

        errorView = findViewById(R.id.rl_load_error)
        // The error panel starts hidden; showErrorView and showWebView switch between it and the
        // WebView.
        errorView?.visibility = View.GONE
        reloadOp = findViewById<Button>(R.id.bt_reload)
        reloadOp?.text = I18NHelper.getString("ops_a_reload")
        reloadOp?.setOnClickListener(this)
        close = findViewById(R.id.iv_close)
        close?.setOnClickListener(this)
        back = findViewById(R.id.iv_back_content)
        back?.setOnClickListener(this)
        // INVISIBLE keeps the back button's space in the header; onPageFinished shows it only once
        // the WebView has history.
        back?.visibility = View.INVISIBLE

        homepage = findViewById(R.id.iv_homepage)
        homepage?.setOnClickListener(this)
        // The homepage button stays GONE until page script calls setHomePageHidden(false).
        homepage?.visibility = View.GONE


        loadingView = findViewById(R.id.rl_loading)
        titleView = findViewById(R.id.tv_title)
        tvLoadErrorTip = findViewById(R.id.tv_load_error_tip)
        tvLoadErrorTip?.text = I18NHelper.getString("ops_a_load_failed")

        ImageLoaderHelper.initImageLoader(context)
        AndroidBug5497Workaround.assistDialog(this)
        initKeyboard()
        initRTLUI()
        initWebView()
        initJsHandler()
        initUserAgent()
        initializeViewsTheme()
    }

    /**
     * Each Config value falls back to a bundled drawable or to "#333333" when config or that field
     * is null. headerBackgroundColor goes through Color.parseColor without a try, so a malformed
     * string throws out of init.
     */
    fun initializeViewsTheme() {
        val backButton = findViewById<ImageView>(R.id.iv_back_content)
        val backBtnBackground = config?.backBtnBackground
            ?: R.drawable.ops_a_icon_webview_back_normal
        backButton.setImageResource(backBtnBackground)

        val closeButton = findViewById<ImageView>(R.id.iv_close)
        val exitBtnBackground = config?.exitBtnBackground
            ?: R.drawable.ops_a_icon_webview_close_normal
        closeButton.setImageResource(exitBtnBackground)

        // The header and the root content share this colour, so no seam shows between them.
        val headerBackgroundColor = config?.headerBackgroundColor ?: "#333333"

        val headerView = findViewById<RelativeLayout>(R.id.rl_header)
        headerView.setBackgroundColor(Color.parseColor(headerBackgroundColor))

        val contentView = findViewById<View>(R.id.rl_root_content_view)
        contentView.setBackgroundColor(Color.parseColor(headerBackgroundColor))

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            backButton.background = ContextCompat.getDrawable(context, R.drawable.ops_a_bg_ripple_gray_radius_100)
            closeButton.background = ContextCompat.getDrawable(context, R.drawable.ops_a_bg_ripple_gray_radius_100)

            // Layer 0 of the ripple is taken as a GradientDrawable and filled with the header
            // colour, so the reload button matches the header behind it.
            val drawable = ContextCompat.getDrawable(context, R.drawable.ops_a_bg_ripple_gray) as RippleDrawable
            if(drawable.numberOfLayers > 0){
                val shape = drawable.getDrawable(0) as GradientDrawable
                shape.setColor(ColorStateList.valueOf(Color.parseColor(headerBackgroundColor)))
            }
            reloadOp?.background = drawable
        }
    }

    /**
     * Called by the homepage button after needClearHistory is set, so the page it loads becomes
     * the first history entry.
     */
    abstract fun homepage()

    /**
     * Called once at the end of onCreate, after the common headers are filled.
     */
    abstract fun load()

    /**
     * Called by the reload button after needClearHistory is set.
     */
    abstract fun reLoad()

    var jsHandler: JavaScriptHandlerImpl? = null

    /**
     * A one-shot flag, consumed in doUpdateVisitedHistory: the next navigation after it is set
     * wipes earlier history.
     */
    open var needClearHistory = false

    var host: Activity? = null

    var webView: WebView? = null

    var progress: ProgressBar? = null

    open var homepage: ImageView? = null
    var errorView: RelativeLayout? = null
    var reloadOp: Button? = null
    var loadingView: View? = null
    var titleView: TextView? = null
    var back: ImageView? = null
    var close: ImageView? = null
    var tvLoadErrorTip : TextView? = null


    /**
     * When true, the next tap on close is sent to the page through jsHandler instead of closing
     * the dialog. The flag then resets, so a second tap closes.
     */
    open var closeButtonDefaultBehavior = false

    /**
     * When this returns true, back navigations go to page script through goBackByJS rather than
     * WebView.goBack. Subclasses override it to return false to use the WebView's own history.
     */
    open fun canGoBack(): Boolean {
        return true
    }


    /**
     * disabled hides the back button. It becomes GONE when the homepage button is visible, so the
     * homepage takes its slot, and INVISIBLE otherwise, so the header layout does not shift. The
     * work runs on the host's UI thread, so nothing happens while host is null.
     */
    override fun setNavBarBackButton(disabled: Boolean) {
        host?.runOnUiThread {
            if (disabled) {
                if (homepage != null) {
                    if (back != null) {
                        //check homepage is visible.
                        if (homepage!!.visibility == View.VISIBLE) {
                            back!!.visibility = View.GONE
                        } else {
                            back!!.visibility = View.INVISIBLE
                        }
                    }
                } else {
                    back?.visibility = View.INVISIBLE
                }
            } else {
                back?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Style "0" tints the back, close and homepage icons #333333; any other value, null included,
     * tints them white. Below API 21 nothing is tinted, because imageTintList needs API 21.
     */
    override fun setNavBarButtonStyle(style: String?) {
        //android L->5.0
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            LogUtils.d(TAG, "setNavBarButtonStyle: Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP")
            return
        }

        if (NAVBAR_BUTTON_STYLE_BLACK.equals(style)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                back?.imageTintList =
                    ColorStateList.valueOf(Color.parseColor("#333333"))
                close?.imageTintList =
                    ColorStateList.valueOf(Color.parseColor("#333333"))
                homepage?.imageTintList =
                    ColorStateList.valueOf(Color.parseColor("#333333"))
            }
        } else {
            back?.imageTintList =
                ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
            close?.imageTintList =
                ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
            homepage?.imageTintList =
                ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
        }
    }


    /**
     * A back request from the page closes the whole dialog rather than stepping through history.
     */
    override fun goBack() {
        closeView()
    }

    /**
     * 由js触发H5前端退后事件
     */
    open fun goBackByJS() {
        // Does nothing once onDestroy has cleared jsHandler.
        LogUtils.d(BaseWebActivity.TAG, "goBackByJS")
        jsHandler?.goBack()
    }

    /**
     * Posting runs clearHistory on the WebView's UI thread, where WebView methods must be called.
     */
    override fun clearHistory() {
        webView?.post {
            webView?.clearHistory()
        }
    }

    /**
     * onPreClose runs before dismiss so the page is told and ACTION_MODULE_PRE_CLOSE is posted
     * while the WebView is still alive. Dismissing leads to onStop and so onDestroy. With no host,
     * nothing happens.
     */
    override fun closeView() {
        if (host != null) {
            host!!.runOnUiThread {
                onPreClose()
                dismiss()
            }
        }
    }

    /**
     * Always returns true, consuming the press. With history and canGoBack() true, the page
     * handles it; with history only, the WebView goes back; with no history, the dialog closes.
     * For example, canGoBack() false and two entries gives WebView.goBack.
     */
    override fun handleOnBackPressed(): Boolean {
        if (webView?.canGoBack() == true && canGoBack()) {
            goBackByJS()
            return true
        } else if (webView?.canGoBack() == true) {
            webView?.goBack()
            return true
        } else {
            closeView()
            return true
        }
    }

    /**
     * Same order as handleOnBackPressed. With no history, however, it falls to Dialog's default,
     * which cancels when the dialog is cancelable and skips onPreClose.
     */
    override fun onBackPressed() {
        if (webView?.canGoBack() == true && canGoBack()) {
            goBackByJS()
        } else if (webView?.canGoBack() == true) {
            webView?.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun setCloseButtonDefaultBehaviour(enabled: Boolean) {
        closeButtonDefaultBehavior = enabled
    }

    /**
     * Views are matched by reference. A back tap goes to the page whenever canGoBack() is true,
     * even without WebView history. onPageFinished removes back's listener when there is no
     * history, so such taps only arrive while history exists.
     */
    override fun onClick(v: View?) {
        if (v == close) {
            if (closeButtonDefaultBehavior) {
                jsHandler?.sendCloseButtonDefaultBehaviourResponser()
                closeButtonDefaultBehavior = false
            } else {
                closeView()
            }
        } else if (v == back) {
            LogUtils.d(TAG, "v == back")
            if (canGoBack()) {
                goBackByJS()
            } else {
                webView?.goBack()
            }
        } else if (v == homepage) {
            LogUtils.d(TAG, "v == homepage")
            needClearHistory = true
            setHomePageHidden(true)
            homepage()
        } else if (v == reloadOp) {
            needClearHistory = true
            reLoad()
        }
    }

    /**
     * Filled from the bridge headers by setCommonHeader, which onCreate runs after init and before
     * load, so the headers are present when load() starts.
     */
    val commonHeaders = HashMap<String, String>()

    /**
     * Layout direction and the insets listener are set on the decor view before setContentView.
     * setStatusBarHeight needs view_status_bar from the inflated layout, so it runs after. init
     * must precede setCommonHeader, which reads jsHandler.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils.d(TAG, "TSHybridWebViewController onCreate")
        setDecorViewRTL()
        setNavigationBarPadding()
        setContentView(R.layout.ops_a_activity_web)
        setDisplayCutout()
        setSystemUiVisibility()
        setStatusBarHeight()
        init()
        setCommonHeader()
        load()

        EventHub.register("ACTION_TSH_NOTIFICATION", this)
        EventHub.register("ACTION_PANEL_CLOSE", this)

    }

    // A dialog has no onDestroy of its own: its stop (on dismiss) ends it.
    override fun onStop() {
        super.onStop()
        onDestroy()
    }

    /**
     * After this runs, webView and jsHandler are null, so later calls that use ?. on them do
     * nothing. Loading about:blank stops the current page before the reference is dropped.
     */
    open fun onDestroy() {

        EventHub.unRegister("ACTION_TSH_NOTIFICATION", this)
        EventHub.unRegister("ACTION_PANEL_CLOSE", this)
        keyboardUtils?.removeOnSoftKeyBoardVisibleListener()
        jsHandler = null
        //clear html
        webView?.loadUrl("about:blank")
        webView = null
    }

    /**
     * Clears the shared UploadFileManager, tells the page it is disappearing, then posts
     * ACTION_MODULE_PRE_CLOSE with moduleName for listeners elsewhere.
     */
    open fun onPreClose() {
        UploadFileManager.sharedInstance().clear()

        if (jsHandler != null) {
            jsHandler?.disappear()
        }

        EventHub.postEvent("ACTION_MODULE_PRE_CLOSE", moduleName)
    }

    /**
     * Values of 0 or 100 and above hide the bar, and other values only move it; only the
     * WebChromeClient makes it visible again. For example, 40 sets the bar to 40, then 100 hides
     * it.
     */
    override fun onProgress(newProgress: Int) {
        host?.runOnUiThread {
            progress?.progress = newProgress
            if (newProgress == 0 || newProgress >= 100) {
                progress?.visibility = View.GONE
            }
        }
    }

    var keyboardUtils: KeyboardUtils? = null

    /**
     * The listener reads jsHandler when it fires, not now, so it reaches the handler that
     * initJsHandler creates later in init.
     */
    private fun initKeyboard() {
        keyboardUtils = KeyboardUtils(host)
        keyboardUtils!!.addOnSoftKeyBoardVisibleListener(object :
            KeyboardUtils.KeyboardListener {
            override fun onKeyboardVisible(visible: Boolean, keyBoardHeight: Int) {
                jsHandler?.onKeyboardVisible(visible, keyBoardHeight)
            }

        })
    }

    /**
     * Mirrors the back arrow horizontally for the Arabic locale, matching the RTL decor set in
     * setDecorViewRTL.
     */
    private fun initRTLUI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (I18NHelper.getCurrentI18NItem().locale == I18NItem.ARB.locale) {
                back?.scaleX = -1f
            } else {
                back?.scaleX = 1f
            }
        }
    }

    /**
     * Turns on JavaScript and DOM storage, allows mixed content in compatibility mode from API 21,
     * stops the saving of passwords and form data, and uses single-column layout. Both clients
     * below are attached only if the layout provided a WebView.
     */
    private fun initWebView() {
        if (webView != null) {
            val settings = webView!!.settings
            settings.javaScriptEnabled = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }
            settings.savePassword = false
            settings.domStorageEnabled = true
            settings.saveFormData = false
            settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            webView?.webViewClient = object : WebViewClient() {

                // This runs after the new entry is added, so clearHistory leaves the current page
                // as the only entry. For example, after a homepage tap the next page load wipes
                // earlier pages, canGoBack turns false, and onPageFinished hides back.
                override fun doUpdateVisitedHistory(
                    view: WebView?,
                    url: String?,
                    isReload: Boolean
                ) {
                    super.doUpdateVisitedHistory(view, url, isReload)
                    if (needClearHistory) {
                        LogUtils.i(TAG, "doUpdateVisitedHistory clearHistory")
                        needClearHistory = false
                        webView?.clearHistory()
                    }
                }

                // For main-frame requests, the page is replaced with about:blank and the error
                // panel is shown; failed subresources such as images leave the page as it is.
                override fun onReceivedError(
                    view: WebView,
                    req: WebResourceRequest,
                    rerr: WebResourceError
                ) {
                    super.onReceivedError(view, req, rerr)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (req.isForMainFrame) {
                            view.loadUrl("about:blank")
                            showErrorView()
                        }
                    } else {
                        view.loadUrl("about:blank")
                        showErrorView()
                    }

                }

                // Records the finished URL, asks the handler to check the bridge meta, saves the
                // URL's cookies under TSH_SESSION, then sets the back button from the WebView
                // history.
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    LogUtils.i(TAG, "onPageFinished url:${url}")
                    currentURL = url
                    jsHandler?.checkGPCBridgeMeta()


                    LogUtils.i(TAG, "MODEL:" + Build.MODEL)
                    LogUtils.i(
                        TAG, "MANUFACTURER:" + Build.MANUFACTURER
                    )
                    val cookie = CookieManager.getInstance()
                        .getCookie(url)
                    if (cookie != null) {
                        saveCookie(
                            context.applicationContext,
                            TSH_SESSION,
                            cookie
                        )
                        LogUtils.i(TAG, "cookie saved")
                    } else {
                        LogUtils.w(TAG, "cookie is null,please check it.")
                    }

                    // Placed after the cookie step, so cookies are saved even when view is null.
                    view ?: return

                    // With no history, the click listener is removed as well, so taps on the
                    // still-present INVISIBLE or GONE button do nothing.
                    if (view.canGoBack()) {
                        LogUtils.i(TAG, "it.canGoBack()")
                        setNavBarBackButton(false)
                        back?.setOnClickListener(this@BaseWebViewDialog)
                    } else {
                        LogUtils.i(TAG, "!it.canGoBack()")
                        setNavBarBackButton(true)
                        back?.setOnClickListener(null)
                    }
                }

                // Returning true cancels the original load in favour of the rewritten URL. That
                // URL then carries debug, so the next pass reaches super and does not loop. For
                // example, a query a=1 becomes a=1&debug=1, and an existing debug value, even "0",
                // is kept as it is.
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    LogUtils.d(TAG, "SDK_INT:${Build.VERSION.SDK_INT}")
                    LogUtils.d(TAG, "shouldOverrideUrlLoading url:${url}")
                    // debug builds reload every page with debug=1 appended
                    if (OperationsSDKApplication.isDebug()) {
                        val uri = Uri.parse(url)
                        val param = uri.getQueryParameter("debug")
                        if (TextUtils.isEmpty(param)) {
                            val builder = uri.buildUpon()
                            builder.appendQueryParameter("debug", "1")
                            val finalUrl = builder.build().toString()
                            LogUtils.d(TAG, "shouldOverrideUrlLoading debug url:${finalUrl}")
                            view?.loadUrl(finalUrl)
                            return true
                        }
                    }
                    return super.shouldOverrideUrlLoading(view, url)
                }
            }

            // Unlike onProgress, any value below 100 makes a hidden bar visible again, so each new
            // load shows progress from the start.
            webView?.webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    if (newProgress == 100) {
                        progress?.visibility = View.GONE
                    } else {
                        if (progress?.visibility == View.GONE) {
                            progress?.visibility = View.VISIBLE
                        }
                        progress?.progress = newProgress
                    }
                    super.onProgressChanged(view, newProgress)
                }
            }
        }
    }

    /**
     * The last URL passed to onPageFinished; null before the first page finishes.
     */
    var currentURL: String? = null

    /**
     * host and webView are dereferenced with !!, so this throws if setHostActivity was not called
     * or the layout lacks wv_tsh.
     */
    private fun initJsHandler() {
        jsHandler = JavaScriptHandlerImpl(
            host!!,
            webView!!,
            this,
            RunningTimeConfiguration.getInstance().isIntentModel
        )
        // Only above API 17 is the handler exposed to page script, under the namespace the handler
        // itself reports.
        if (Build.VERSION.SDK_INT > 17) {
            webView?.addJavascriptInterface(jsHandler!!, jsHandler!!.getJSNameSpace())
        }
    }

    /**
     * With no bridge user-agent token (null or empty), the default UA is passed alone to
     * generateByWebUA; otherwise the token is passed as well.
     */
    private fun initUserAgent() {
        val set = webView!!.settings
        val userAgent = jsHandler?.getJSBridgeInUserAgent()
        if (userAgent == null || userAgent.isEmpty()) {
            set.userAgentString = generateByWebUA(host, set.userAgentString)
        } else {
            set.userAgentString = generateByWebUA(host, set.userAgentString, userAgent)
        }
    }

    /**
     * An empty configuration opens the image picker; any other value is passed to the media
     * picker.
     */
    override fun pickupMedia(requestCode: Int, identifier: String, configuration: String) {
        if (TextUtils.isEmpty(configuration)) {
            jsHandler?.openImagePicker(requestCode, identifier)
        } else {
            jsHandler?.openMediaPicker(requestCode, identifier, configuration)
        }
    }

    override fun onQueryProducts() {
    }

    override fun openRepaymentDialog(repayInfo: String?) {
    }

    override fun onRepay(productId: String) {
    }

    /**
     * The handler's bridge headers are merged into commonHeaders, and entries with the same key
     * replace earlier ones.
     */
    open fun setCommonHeader() {
        //Set headers
        jsHandler?.getJSBridgeInHeaders()?.let {
            commonHeaders.putAll(it)
        }
    }


    /**
     * Keeps back and homepage from both taking space. Hiding homepage turns a GONE back into
     * INVISIBLE, restoring its slot; showing homepage turns an INVISIBLE back into GONE. A VISIBLE
     * back is left alone in both cases.
     */
    override fun setHomePageHidden(hidden: Boolean) {
        host?.runOnUiThread(Runnable {
            try {
                if (hidden) {
                    homepage?.visibility = View.GONE
                    if (back != null) {
                        if (back!!.visibility == View.GONE) {
                            back!!.visibility = View.INVISIBLE
                        }
                    }
                } else {
                    homepage?.visibility = View.VISIBLE
                    if (back != null) {
                        if (back!!.visibility == View.INVISIBLE) {
                            back!!.visibility = View.GONE
                        }
                    }
                }
            } catch (e: Exception) {
                LogUtils.e(TAG, "setHomePageHidden", e)
            }
        })

    }

    /**
     * INVISIBLE together with non-clickable hides close without shifting the title, and blocks
     * taps on the empty slot.
     */
    override fun setNavBarCloseButton(hidden: Boolean) {
        host?.runOnUiThread(Runnable {
            if (close != null) {
                if (hidden) {
                    close?.visibility = View.INVISIBLE
                    close?.isClickable = false
                } else {
                    close?.visibility = View.VISIBLE
                    close?.isClickable = true
                }
            }
        })
    }

    /**
     * A null colour is ignored. Each parse has its own try, so a malformed value is logged and
     * leaves that view's colour unchanged.
     */
    override fun setNavBarBackground(color: String?) {
        host?.runOnUiThread(Runnable {
            if (color != null) {
                val headerView = findViewById<RelativeLayout>(R.id.rl_header)
                try {
                    headerView.setBackgroundColor(Color.parseColor(color))
                } catch (e: Exception) {
                    LogUtils.e(TAG, "", e)
                }

                val contentView = findViewById<View>(R.id.rl_root_content_view)
                try {
                    contentView.setBackgroundColor(Color.parseColor(color))
                } catch (e: Exception) {
                    LogUtils.e(TAG, "", e)
                }
            }
        })
    }

    /**
     * Recolours the round ripple and sets it as the background of both the back and close buttons,
     * from API 21 only. A malformed colour is logged and the old backgrounds stay.
     */
    override fun setRippleColor(color: String?) {
        host?.runOnUiThread(Runnable {
            if (color != null) {
                try {
                    val backButton = findViewById<ImageView>(R.id.iv_back_content)
                    val closeButton = findViewById<ImageView>(R.id.iv_close)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        val drawable = ContextCompat.getDrawable(context, R.drawable.ops_a_bg_ripple_gray_radius_100) as RippleDrawable
                        drawable.setColor(ColorStateList.valueOf(Color.parseColor(color)))

                        backButton?.background = drawable
                        closeButton?.background = drawable
                    }
                } catch (e: Exception) {
                    LogUtils.e(TAG, "setRippleColor", e)
                }
            }
        })
    }

    /**
     * Runs on the host's UI thread; nothing changes while host is null.
     */
    override fun setTitle(title: String?) {
        host?.runOnUiThread(Runnable { if (titleView != null) titleView!!.text = title })
    }

    /**
     * Read only by initializeViewsTheme during onCreate.
     */
    private var config: Config? = null

    open fun setConfig(config: Config) {
        this.config = config
    }

    /**
     * Must be called before onCreate: init, the bridge and every UI-thread hop depend on this
     * activity.
     */
    fun setHostActivity(hostActivity: Activity) {
        host = hostActivity
    }

    /**
     * A null or malformed colour makes Color.parseColor throw; the exception is caught and logged,
     * and the old colour stays.
     */
    override fun setTitleColor(color: String?) {
        host?.runOnUiThread(Runnable {
            try {
                if (titleView != null) titleView!!.setTextColor(
                    Color.parseColor(
                        color
                    )
                )
            } catch (e: Exception) {
                LogUtils.e(TAG, "setTitleColor", e)
            }
        })
    }

    /**
     * Posting moves the call onto the UI thread. showErrorView is called directly from
     * WebViewClient callbacks, which already run there.
     */
    override fun showWebErrorPage() {
        webView?.post {
            showErrorView()
        }
    }

    fun showErrorView() {
        webView?.visibility = View.GONE
        errorView?.visibility = View.VISIBLE
    }

    fun showWebView() {
        webView?.visibility = View.VISIBLE
        errorView?.visibility = View.GONE
    }

    /**
     * "TSH" opens either the hybrid dialog singleton or the ticket service panel, depending on the
     * runtime flag; "LiveChat" opens the live chat panel. Any other target, or null, is ignored.
     */
    override fun turnTo(target: String?, parameters: Int) {
        if (host == null) {
            LogUtils.e(TAG, "host activity is null.")
            return
        }
        host?.runOnUiThread(Runnable {
            if (target != null) {
                if ("TSH".equals(
                        target
                    )
                ) {
                    if (RunningTimeConfiguration.getInstance().isTSHDialogModel) {
                        TSHybridDialogSingleton.get().showPanel(host)
                    } else {
                        OperationsSDK.sharedInstance().ticketService().showPanel(host)
                    }
                } else if ("LiveChat".equals(
                        target
                    )
                ) {
                    OperationsSDK.sharedInstance().liveChat().showPanel(host)
                }
            }
        })

    }

    /**
     * Returns the notch height only on a notch screen in portrait; in every other case it returns
     * 0.
     */
    open fun getTopHeight(): Int {
        if (host != null) {
            val isNotchScreen = NotchScreenUtils.isNotchScreen(host!!)
            val orientation = host!!.resources.configuration.orientation
            if (isNotchScreen && orientation == Configuration.ORIENTATION_PORTRAIT) {
                return NotchScreenUtils.getNotchScreeHeigth(host!!)
            }
        }
        return 0
    }

    /**
     * Only in portrait, and only on a notch screen, the window is stretched to full size. From API
     * 28 it is also allowed into the short-edge cutout, so the header can sit beside the notch.
     */
    fun setDisplayCutout() {
        if (host == null) return

        host!!.resources ?: return

        val configuration = host!!.resources.configuration ?: return
        if (configuration.orientation != Configuration.ORIENTATION_PORTRAIT) return

        if (NotchScreenUtils.isNotchScreen(host!!)) {
            val lp = window?.attributes
            lp?.width = WindowManager.LayoutParams.MATCH_PARENT
            lp?.height = WindowManager.LayoutParams.MATCH_PARENT
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                lp?.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
            window?.attributes = lp
        }
    }

    /**
     * Right-to-left layout is used for the Arabic locale and left-to-right for all others, from
     * API 17.
     */
    private fun setDecorViewRTL() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (I18NHelper.getCurrentI18NItem().locale == I18NItem.ARB.locale) {
                window?.decorView?.layoutDirection = View.LAYOUT_DIRECTION_RTL
            } else {
                window?.decorView?.layoutDirection = View.LAYOUT_DIRECTION_LTR
            }
        }
    }

    /**
     * From API 30, the decor view's bottom is padded by the navigation bar inset so content stays
     * above that bar. The insets are returned unconsumed, so child views still receive them.
     */
    private fun setNavigationBarPadding() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window?.decorView?.setOnApplyWindowInsetsListener { view, insets ->
                view.setPadding(
                    0,
                    0,
                    0,
                    insets.getInsets(
                        WindowInsets.Type.navigationBars()
                    ).bottom)
                insets
            }
        }
    }

    /**
     * First reads the internal dimen id by reflection. If that throws, it looks the id up by name
     * in the android package. It returns 0 when neither finds a positive id.
     */
    fun getStatusBarHeight(context: Context): Int {
        var result = 0
        try {
            val c = Class.forName("com.android.internal.R\$dimen")
            val obj = c.newInstance()
            val field = c.getField("status_bar_height")
            val x = Integer.parseInt(field[obj].toString())
            result = context.resources.getDimensionPixelSize(x)
        } catch (e1: Exception) {
            val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                result = context.resources.getDimensionPixelSize(resourceId)
            }

        }
        return result
    }

    /**
     * The spacer takes the status bar's height, because setSystemUiVisibility lays content under
     * the status bar, which would otherwise cover the header.
     */
    fun setStatusBarHeight() {
        val statusBarSpace = findViewById<View>(R.id.view_status_bar)
        val lp = statusBarSpace.layoutParams as ViewGroup.LayoutParams
        lp.height = getStatusBarHeight(context)
        statusBarSpace.layoutParams = lp
    }

    /**
     * 隐藏statusBar
     */
    fun setSystemUiVisibility() {
        // Hides the status bar and lays content out behind it, with stable layout so insets do not
        // jump when bars appear.
        val uiOptions: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window?.decorView?.systemUiVisibility = uiOptions
            try {
                // When the system shows the bars again, for example after the user swipes the
                // status bar down, the flags are reapplied one second later.
                window?.decorView?.setOnSystemUiVisibilityChangeListener {
                    window?.decorView?.postDelayed(
                        {
                            window?.decorView?.systemUiVisibility = uiOptions
                        }, 1000
                    )
                }
            } catch (e: Throwable) {
            }
        }

    }


    /**
     * Always returns true. A notification passes params to the page as a confirm reply on the UI
     * thread.
     */
    override fun onReceive(eventName: String, params: String?): Boolean {
        LogUtils.d(TAG, "onReceive Event:$eventName")
        if ("ACTION_TSH_NOTIFICATION".equals(eventName)) {
            host?.runOnUiThread {
                jsHandler?.newConfirmReply(params)
            }
        } else if ("ACTION_PANEL_CLOSE".equals(eventName)) {
            // Closes only when the panel-close event names this dialog's moduleName, so other
            // panels closing leave it open.
            if (moduleName.equals(params)) {
                host?.runOnUiThread {
                    closeView()
                }
            }
        }
        return true
    }


    /**
     * setNavBarButtonStyle compares only against NAVBAR_BUTTON_STYLE_BLACK; every other value, "1"
     * included, gives white icons.
     */
    companion object {
        const val NAVBAR_BUTTON_STYLE_BLACK = "0"
        const val NAVBAR_BUTTON_STYLE_WHITE = "1"
        val TAG = BaseWebViewDialog::class.java.simpleName

        /**
         * Any field left null falls back to the default drawable or colour in
         * initializeViewsTheme.
         */
        open class Config {
            var backBtnBackground: Int? = null
            var exitBtnBackground: Int? = null
            var headerBackgroundColor: String? = null
        }

    }

}

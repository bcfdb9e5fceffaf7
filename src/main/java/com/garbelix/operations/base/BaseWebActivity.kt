/*
 * Hosts a hybrid web page in a WebView and links it to a JavaScript bridge, so the page and the
 * native header bar, keyboard, pickers and module switching can drive each other. onCreate sets up
 * locale and layout, then calls init, which binds views and builds the bridge handler, the WebView
 * clients and the user agent in a fixed order, and then hands off to the subclass's load. The
 * bridge reaches the native UI through the GPCJavaScriptUIBehaviour callbacks, and each of those
 * posts its work to the UI thread. The WebView client, the click handler and those callbacks all
 * share the back and homepage visibility, the needClearHistory flag and the lateinit jsHandler,
 * which must be assigned before any of them runs.
 */
package com.garbelix.operations.base

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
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
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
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
import com.garbelix.operations.utils.JsonUtils
import com.garbelix.operations.utils.KeyboardStatusDetector
import com.garbelix.operations.utils.KeyboardUtils
import com.garbelix.operations.utils.KeyboardVisibilityListener
import com.garbelix.wrapper.util.LogUtils
import com.garbelix.operations.utils.generateByWebUA
import com.garbelix.operations.utils.saveCookie
import com.garbelix.operations.web.bridge.GPCJavaScriptUIBehaviour
import com.garbelix.photoselector.base.BaseActivity
import com.garbelix.photoselector.util.ImageLoaderHelper
import com.garbelix.photoselector.util.LanguageUtils
import com.garbelix.tsh.base.TSHybridDialogSingleton
import java.util.HashMap
import java.util.Locale

/**
 * Subclasses supply the page loading (load, reLoad, homepage), the back-navigation policy
 * (canGoBack) and a sessionName for cookies; this base class owns the view wiring and the bridge
 * plumbing.
 */
abstract class BaseWebActivity : BaseActivity(), View.OnClickListener, KeyboardVisibilityListener,
    EventHub.OnEventListener, GPCJavaScriptUIBehaviour {
    /**
     * Filled once in onCreate by setCommonHeader from the bridge's header entries; putAll replaces
     * any value whose key is already present.
     */
    open val commonHeaders = HashMap<String, String>()
    open var loadingView: View? = null // 加载中
    /**
     * Assigned in initJsHandler during init; reading it before init has run throws
     * UninitializedPropertyAccessException, including in onDestroy.
     */
    lateinit var jsHandler: JavaScriptHandlerImpl
    /**
     * Registered with this activity only in onPageFinished, and only for one manufacturer string,
     * but destroyed unconditionally in onDestroy.
     */
    open var keyboardStatusDetector: KeyboardStatusDetector = KeyboardStatusDetector()
    open var tvLoadErrorTip : TextView? = null
    open var progress: ProgressBar? = null
    /**
     * Taken from the KEY_PAYLOAD intent extra in init; stays null when the extra is missing or
     * fails to cast, and getProcessingURL then skips the payload query parameter.
     */
    open var payload: HashMap<String, String>? = null
    open var reloadOp: Button? = null
    open var webView: WebView? = null
    open var close: ImageView? = null
    open var back: ImageView? = null
    open var homepage: ImageView? = null
    open var errorView: RelativeLayout? = null
    open var titleView: TextView? = null
    /**
     * Set by the homepage and reload clicks and used up by the next doUpdateVisitedHistory, which
     * clears the back stack so the freshly loaded page becomes its first entry.
     */
    open var needClearHistory = false
    open var currentURL: String? = null
    /**
     * One-shot switch: while true, the next close click is handed to the page instead of
     * finishing, and that click resets it to false.
     */
    open var closeButtonDefaultBehavior = false
    open var keyboardUtils: KeyboardUtils? = null

    /**
     * When this returns true and the WebView has history, back navigation goes to the page through
     * goBackByJS instead of WebView.goBack.
     */
    abstract fun canGoBack(): Boolean

    /**
     * Called from the homepage click after needClearHistory is set and the homepage button is
     * hidden.
     */
    abstract fun homepage()

    /**
     * Called exactly once, at the end of onCreate, after init and setCommonHeader, so jsHandler
     * and commonHeaders are ready.
     */
    abstract fun load()

    /**
     * Called from the reload button after needClearHistory is set and the error view is swapped
     * back for the WebView.
     */
    abstract fun reLoad()

    /**
     * Root layout whose layoutParams onVisibilityChanged replaces to make room for the keyboard.
     */
    open fun findRootView(): LinearLayout {
        return findViewById(R.id.layout_root)
    }

    /**
     * init calls this with initial true and onNewIntent calls it with false; the base version only
     * builds views on the first call and ignores later intents.
     */
    open fun parseIntent(
        initial: Boolean,
        intent: Intent?
    ) {
        if (initial) {
            initView(intent)
        }
    }

    /**
     * Applies the intent's icon overrides and header color to the header; an icon extra of 0,
     * including a missing extra, keeps the icon from the layout.
     */
    open fun initView(intent: Intent?) {
        val backBtnIcon = findViewById<ImageView>(R.id.iv_back_content)
        val iconId1 = intent?.getIntExtra(KEY_BACK_BTN_ICON, 0) ?: 0
        if (iconId1 != 0) {
            backBtnIcon.setImageResource(iconId1)
        }

        val exitBtnIcon = findViewById<ImageView>(R.id.iv_close)
        val iconId2 = intent?.getIntExtra(KEY_EXIT_BTN_ICON, 0) ?: 0
        if (iconId2 != 0) {
            exitBtnIcon.setImageResource(iconId2)
        }

        val headerBackgroundColorView = findViewById<RelativeLayout>(R.id.rl_header)
        val statusBarColorView = findViewById<View>(R.id.view_status_bar)
        // A missing extra and an empty string both fall back to "#333333"; a malformed color
        // string makes Color.parseColor throw IllegalArgumentException.
        val color = intent?.getStringExtra(KEY_HEADER_BACKGROUND_COLOR) ?: "#333333"
        val headerColor = if (TextUtils.isEmpty(color)) "#333333" else color
        headerBackgroundColorView.setBackgroundColor(Color.parseColor(headerColor))
        statusBarColorView.setBackgroundColor(Color.parseColor(headerColor))

        // Ripple backgrounds only exist from LOLLIPOP on; older devices keep the layout
        // backgrounds and the reload button keeps its default look.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            backBtnIcon?.run {
                background = ContextCompat.getDrawable(
                    this@BaseWebActivity,
                    R.drawable.ops_a_bg_ripple_gray_radius_100
                )
            }
            exitBtnIcon?.run {
                background = ContextCompat.getDrawable(
                    this@BaseWebActivity,
                    R.drawable.ops_a_bg_ripple_gray_radius_100
                )
            }

            // The resource must inflate to a RippleDrawable whose first layer is a
            // GradientDrawable; otherwise the casts throw ClassCastException.
            val ripple: RippleDrawable =
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ops_a_bg_ripple_gray
                ) as RippleDrawable
            var gradientDrawable: GradientDrawable
            if ((ripple.numberOfLayers ?: 0) > 0) {
                gradientDrawable = ripple.getDrawable(0) as GradientDrawable
                // Tints the ripple's base layer with the header color, so the reload button
                // matches the header bar.
                gradientDrawable.setColor(ColorStateList.valueOf(Color.parseColor(headerColor)))
            }
            // reloadOp is already bound by init before parseIntent gets here; if initView is
            // called earlier, the button is still null and is skipped.
            reloadOp?.background = ripple
        }
    }

    private fun initJsHandler() {
        LogUtils.d(TAG, "before js handler")
        // Passes this activity both as host and as the UI behaviour target; webView!! requires
        // that the layout has already supplied wv_tsh.
        jsHandler =
            JavaScriptHandlerImpl(
                this,
                webView!!,
                this,
                RunningTimeConfiguration.getInstance().isIntentModel
            )
        // The bridge object is exposed to page scripts under its own namespace, and only when
        // SDK_INT is above JELLY_BEAN_MR1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView?.addJavascriptInterface(
                jsHandler,
                jsHandler.getJSNameSpace()
            )
        }
        LogUtils.d(TAG, "after js handler")
    }

    /**
     * Forwards every soft-keyboard show or hide, with its height, to the page through jsHandler;
     * onDestroy removes the listener.
     */
    private fun initKeyboard() {
        keyboardUtils = KeyboardUtils(this)
        keyboardUtils?.addOnSoftKeyBoardVisibleListener(object : KeyboardUtils.KeyboardListener {
            override fun onKeyboardVisible(visible: Boolean, height: Int) {
                jsHandler?.onKeyboardVisible(visible, height)
            }
        })
    }

    /**
     * Mirrors the back arrow for the ARB locale by setting scaleX to -1; setting it back to 1
     * otherwise resets any earlier flip.
     */
    private fun initRTLUI() {
        // 仅在 API 17 及以上版本处理 RTL 布局
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return
        }
        // 若为阿拉伯语，则需要将返回按钮翻转
        if (I18NHelper.getCurrentI18NItem()
                .getLocale() == I18NItem.ARB.locale
        ) {
            back?.scaleX = -1f
        } else {
            back?.scaleX = 1f
        }
    }

    /**
     * Must run after initJsHandler and initWebView, since it reads the bridge's user-agent
     * fragment and rewrites the WebView's current UA string.
     */
    private fun initUserAgent() {
        val settings = webView!!.settings
        var uaBridgeInfo = jsHandler?.getJSBridgeInUserAgent()
        // A null or empty bridge fragment takes the two-argument generateByWebUA path, so the UA
        // is still rebuilt, just without bridge info.
        if (uaBridgeInfo != null && uaBridgeInfo.isNotEmpty()) {
            var userAgent = settings.userAgentString
            settings.userAgentString = generateByWebUA(
                this@BaseWebActivity,
                userAgent, uaBridgeInfo
            )
        } else {
            var userAgent = settings.userAgentString
            settings.userAgentString = generateByWebUA(
                this@BaseWebActivity,
                userAgent
            )
        }
    }

    /**
     * Returns without configuring anything if the layout has no WebView; init then carries on with
     * initUserAgent, whose webView!! would throw.
     */
    private fun initWebView() {
        if (null == webView) {
            return
        }
        val settings = webView!!.settings
        // The bridge and page scripts need JavaScript and DOM storage; from API 21 the
        // compatibility mode allows some mixed HTTP content on HTTPS pages.
        settings.javaScriptEnabled = true
        if (Build.VERSION.SDK_INT >= 21) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        settings.savePassword = false
        settings.domStorageEnabled = true
        settings.saveFormData = false
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webView?.webViewClient = object : WebViewClient() {
            // Runs after each history update, so clearing here drops every earlier entry once the
            // new URL has been recorded.
            override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
                super.doUpdateVisitedHistory(view, url, isReload)
                // 回到主页或重新加载后清空历史记录
                if (needClearHistory) {
                    LogUtils.i(TAG, "doUpdateVisitedHistory clearHistory")
                    needClearHistory = false
                    webView?.clearHistory()
                }
            }

            override fun onPageFinished(webView: WebView?, url: String?) {
                super.onPageFinished(webView, url)
                LogUtils.i(TAG, "onPageFinished url:" + url)
                // Records the last fully loaded URL and re-checks the bridge meta before the
                // subclass hook runs, so the hook sees the updated state.
                currentURL = url
                jsHandler?.checkGPCBridgeMeta()
                this@BaseWebActivity.onPageFinished(url)
                LogUtils.d(TAG, "MODEL:" + Build.MODEL)
                LogUtils.d(TAG, "MANUFACTURER:" + Build.MANUFACTURER)
                // The comparison is exact and case-sensitive, and registration repeats on every
                // finished page for that manufacturer.
                if (TextUtils.equals("OnePlus", Build.MANUFACTURER)) {
                    keyboardStatusDetector?.setVisibilityListener(this@BaseWebActivity)
                    keyboardStatusDetector?.registerActivity(this@BaseWebActivity)
                }
                // 使用 CookieManager 获取当前 url 的 cookie 并保存
                val cookie: String? = CookieManager.getInstance().getCookie(url)
                if (cookie != null) {
                    LogUtils.d(TAG, "cookie received")
                    saveCookie(cookie)
                } else {
                    LogUtils.d(TAG, "cookie is null,please check it.")
                }

                // API 20 及以下在页面加载完成时更新导航栏左侧按钮显示状态
                if (Build.VERSION.SDK_INT <= 20) {
                    webView?.let {
                        if (it.canGoBack()) {
                            LogUtils.d(
                                TAG,
                                "it.canGoBack()"
                            )
                            // false means "do not hide", so the back button becomes visible and
                            // clickable while the WebView has history.
                            setNavBarBackButton(false)
                            back?.setOnClickListener(this@BaseWebActivity)
                        } else {
                            LogUtils.d(
                                TAG,
                                "!it.canGoBack()"
                            )
                            // With no history left, the back button is hidden and its click
                            // listener is removed, so a stale tap does nothing.
                            setNavBarBackButton(true)
                            back?.setOnClickListener(null)
                        }
                    }
                }
            }

            // The error code and description getters need API M, so they are only logged there.
            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                super.onReceivedError(view, request, error)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    LogUtils.e(
                        TAG, "onReceivedError:" +
                                error.errorCode + ";" + error.description
                    )
                }
                // Only main-frame failures replace the page with about:blank and show the error
                // view; a failed image or script leaves the page as it is.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (request.isForMainFrame) {
                        view.loadUrl("about:blank")
                        showErrorView()
                    }
                } else {
                    view.loadUrl("about:blank")
                    showErrorView()
                }
            }

            // 拦截URL加载
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {

                LogUtils.d(TAG, "SDK_INT:" + Build.VERSION.SDK_INT)
                LogUtils.d(TAG, "shouldOverrideUrlLoading url:$url")

                //是否为debug模式
                if (OperationsSDKApplication.isDebug()) {
                    val uri = Uri.parse(url)
                    val debugString = uri.getQueryParameter("debug")
                    return if (debugString == null || debugString.length == 0) {
                        val duplicateUri = uri.buildUpon()
                        duplicateUri.appendQueryParameter("debug", "1")
                        val debugUrl = duplicateUri.build().toString()
                        LogUtils.d(TAG, "shouldOverrideUrlLoading debug url:$debugUrl")
                        view?.loadUrl(debugUrl)
                        true
                    } else {
                        super.shouldOverrideUrlLoading(view, url)
                    }
                } else {
                    return super.shouldOverrideUrlLoading(view, url)
                }
            }
        }
        webView?.webChromeClient = object : WebChromeClient() {
            // The legacy console callback is logged only below ICE_CREAM_SANDWICH_MR1; newer
            // systems log through the ConsoleMessage overload further down.
            override fun onConsoleMessage(
                msg: String?,
                uriLine: Int,
                toId: String?
            ) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    LogUtils.d(TAG, "console msg: $msg")
                }
                super.onConsoleMessage(msg, uriLine, toId)
            }

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                val progressBar = progress
                // Reaching 100 hides the bar; any other value shows it if hidden and sets it, so
                // 40 then 100 shows 40 and then hides the bar.
                if (newProgress == 100) {
                    if (progressBar != null) {
                        progress!!.visibility = View.GONE
                    }
                } else {
                    if (progressBar != null && progressBar.visibility == View.GONE) {
                        progress!!.visibility = View.VISIBLE
                    }
                    if (progressBar != null) {
                        progress!!.progress = newProgress
                    }
                }
                // API 21 以上在加载进度大于 70 时更新导航栏左侧按钮显示状态
                if (Build.VERSION.SDK_INT > 20) {
                    if (newProgress > 70) {
                        view.let {
                            if (it.canGoBack()) {
                                LogUtils.d(
                                    TAG,
                                    "it.canGoBack()"
                                )
                                setNavBarBackButton(false)
                                back?.setOnClickListener(this@BaseWebActivity)
                            } else {
                                LogUtils.d(
                                    TAG,
                                    "!it.canGoBack()"
                                )
                                setNavBarBackButton(true)
                                back?.setOnClickListener(null)
                            }
                        }
                    }
                }
                super.onProgressChanged(view, newProgress)
            }

            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                LogUtils.d(TAG, "console msg:" + consoleMessage?.message())
                return super.onConsoleMessage(consoleMessage)
            }
        }
    }

    /**
     * Must run after setContentView, because it binds every view by id; the bridge, WebView and
     * user agent are then set up in the only order that works.
     */
    open fun init() {
        LogUtils.d(
            TAG,
            "init start"
        )
        try {
            // 接收 外部调用该SDK界面所传递过来的数据
            if (Build.VERSION.SDK_INT >= 33) {
                val params =
                    intent.getSerializableExtra(KEY_PAYLOAD, HashMap::class.java)
                if (params is HashMap<*, *>) {
                    payload = params as HashMap<String, String>
                }
            }else{
                val params = intent.getSerializableExtra(KEY_PAYLOAD)
                if (params != null) {
                    payload = params as HashMap<String, String>
                }
            }

        } catch (e: Exception) {
            LogUtils.e(TAG, e.message)
        }
        webView = findViewById(R.id.wv_tsh)
        progress = findViewById(R.id.pb_web_content_load_progress)
        errorView = findViewById(R.id.rl_load_error)
        // Views start in their default state: the error view is hidden, back is INVISIBLE so it
        // keeps its space, and homepage is GONE.
        if (null != errorView) {
            errorView!!.visibility = View.GONE
        }
        reloadOp = findViewById(R.id.bt_reload)
        reloadOp?.text = I18NHelper.getString("ops_a_reload")
        reloadOp?.setOnClickListener(this)
        close = findViewById(R.id.iv_close)
        close?.setOnClickListener(this)
        back = findViewById(R.id.iv_back_content)
        back?.setOnClickListener(this)
        // INVISIBLE versus GONE on back is meaningful: setHomePageHidden and setNavBarBackButton
        // switch between the two depending on whether homepage is showing.
        back?.visibility = View.INVISIBLE
        homepage = findViewById(R.id.iv_homepage)
        homepage?.setOnClickListener(this)
        homepage?.visibility = View.GONE
        loadingView = findViewById(R.id.rl_loading)
        titleView = findViewById(R.id.tv_title)
        tvLoadErrorTip = findViewById(R.id.tv_load_error_tip)
        tvLoadErrorTip?.text = I18NHelper.getString("ops_a_load_failed")

        //初始化
        ImageLoaderHelper.initImageLoader(this)
        AndroidBug5497Workaround.assistActivity(this)
        // 初始化键盘 监听 显示和隐藏
        initKeyboard()
        // 初始化RTL，阿拉伯语时翻转返回按钮
        initRTLUI()
        // 初始化js框架所需的js接口
        // 初始化webview配置信息
        initJsHandler()
        // initWebView and initUserAgent both read jsHandler, which is why initJsHandler comes
        // first.
        initWebView()
        initUserAgent()
        // 接收 外部调用该SDK界面所传递过来的数据
        parseIntent(true, intent)
        LogUtils.d(
            TAG,
            "init end"
        )
    }

    /**
     * 获取处理后的URL
     */
    fun getProcessingURL(url: String): String {
        // Appends the payload map as a JSON string and then the bridge's "key=value" version pair
        // to the given URL; the Uri builder encodes each value.
        val uri = Uri.parse(url)
        val uriBuilder = uri.buildUpon()
        // 向url后面追加 payload 参数
        payload?.let {
            if (it.isNotEmpty()) {
                LogUtils.d(TAG, "payload:" + it.toString())
                uriBuilder.appendQueryParameter(
                    "payload", JsonUtils.map2JsonString(
                        payload
                    )
                )
            }
        }
        // 尝试获取hybrid框架的版本信息，获取到后追加到请求参数
        val jsVersionInQueries: String? = jsHandler?.getJSBridgeInQueries()
        if (jsVersionInQueries != null && jsVersionInQueries.length != 0) {
            LogUtils.d(TAG, "jsVersionInQueries:$jsVersionInQueries")
            // Only a pair that splits into exactly two parts is added: "v=2" adds v=2, while
            // "a=b=c" splits into three parts and is skipped.
            val split = jsVersionInQueries.split("=")
            if (split.size == 2) {
                uriBuilder.appendQueryParameter(split.get(0), split.get(1))
            }
        }

        val processingUrl = uriBuilder.build().toString()
        LogUtils.d(TAG, "processingUrl:$processingUrl")
        return processingUrl
    }

    /**
     * Runs before onCreate and wraps the context in the current I18N locale; if that throws, the
     * activity falls back to the unmodified base context.
     */
    override fun attachBaseContext(newBase: Context?) {
        try {
            // 按当前语言设置界面的 Locale
            super.attachBaseContext(
                LanguageUtils.attachLanguages(
                    newBase,
                    Locale(I18NHelper.getCurrentI18NItem().getLocale())
                )
            )
        } catch (e: Exception) {
            LogUtils.e(TAG, e.message)
            super.attachBaseContext(newBase)
        }
    }

    /**
     * Decor direction and system UI are set before the layout is inflated; status bar sizing needs
     * the inflated layout; headers need jsHandler from init; load comes last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils.d(
            TAG,
            "onCreate"
        )
        setDecorViewRTL()
        setSystemUiVisibilityBelow15(this)
        //为底部导航栏留出内边距，避免与页面底部内容重叠
        setNavigationBarPadding();
        setContentView(R.layout.ops_a_activity_web)
        setStatusBarHeight()
        init()
        setCommonHeader()
        load()
        // Both events are handled in onReceive and unregistered in onDestroy.
        EventHub.register("ACTION_TSH_NOTIFICATION", this)
        //监听面板关闭事件
        EventHub.register("ACTION_PANEL_CLOSE", this)
    }

    /**
     * Sets the whole window's layout direction, so RTL applies to every view, not just the flipped
     * back arrow.
     */
    private fun setDecorViewRTL() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (I18NHelper.getCurrentI18NItem().getLocale() == I18NItem.ARB.locale) {
                window?.decorView?.layoutDirection = View.LAYOUT_DIRECTION_RTL
            } else {
                window?.decorView?.layoutDirection = View.LAYOUT_DIRECTION_LTR
            }
        }
    }

    /**
     * From API R, pads the decor view's bottom by the navigation bar inset; returning the insets
     * lets child views receive them as well.
     */
    private fun setNavigationBarPadding() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.decorView.setOnApplyWindowInsetsListener { v, insets ->
                v.setPadding(0, 0, 0, insets.getInsets(WindowInsets.Type.navigationBars()).bottom)
                insets
            }
        }
    }

    /**
     * A hide restores full size and allows later resizing; a show adds a bottom margin of
     * imeHeight only when the root still fills rootViewHeight. With rootViewHeight 2000, bottom
     * 2000 and imeHeight 800, the margin becomes 800, and a repeat report while the root is shrunk
     * no longer matches.
     */
    override fun onVisibilityChanged(
        visible: Boolean,
        rootViewHeight: Int,
        imeHeight: Int
    ) {
        LogUtils.d(TAG, "onVisibilityChanged:$visible")
        // 键盘收起
        if (!visible) {
            this.isFirstShowIme = false
            val params: ViewGroup.LayoutParams =
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            findRootView().layoutParams = params
        } else {
            LogUtils.d(
                TAG,
                "findRootView().bottom:" + findRootView().bottom
            )
            LogUtils.d(
                TAG,
                "findRootView().rootViewHeight:$rootViewHeight"
            )
            LogUtils.d(
                TAG,
                "findRootView().imeHeight:$imeHeight"
            )
            // The first keyboard show after launch never resizes, because isFirstShowIme starts
            // true and is cleared only by a hide.
            val hasChangeBottom = !isFirstShowIme
                    && findRootView().bottom == rootViewHeight
            if (hasChangeBottom) {
                val rootViewNewBottom = imeHeight
                LogUtils.d(
                    TAG,
                    "findRootView().newBottom:" + (findRootView().bottom - rootViewNewBottom)
                )
                val params: FrameLayout.LayoutParams =
                    FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                // 底部留出键盘高度的 margin
                params.setMargins(0, 0, 0, rootViewNewBottom)
                findRootView().layoutParams = params
            }
        }
    }

    open var isFirstShowIme = true
    /**
     * Key under which page cookies are saved; each subclass keeps its own cookie session.
     */
    abstract val sessionName: String

    /**
     * 保存指定名称的cookie
     */
    open fun saveCookie(cookie: String) {
        // The unqualified saveCookie call in onPageFinished resolves to this member, which
        // delegates to the top-level helper with the application context.
        saveCookie(applicationContext, this.sessionName, cookie)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // 接收 外部调用该SDK界面所传递过来的数据
        parseIntent(false, intent)
    }

    /**
     * Releases listeners and events, destroys the bridge, then blanks and drops the WebView so a
     * later callback finds it null.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogUtils.i(TAG, "onDestroy")
        keyboardUtils?.removeOnSoftKeyBoardVisibleListener()
        keyboardStatusDetector.destory()
        EventHub.unRegister("ACTION_TSH_NOTIFICATION", this)
        EventHub.unRegister("ACTION_PANEL_CLOSE", this)
        jsHandler.onDestroy()
        // 清空 WebView
        if (null != webView) {
            webView!!.loadUrl("about:blank")
        }
        webView = null
    }

    /**
     * Subclass hook called after each page finish, once currentURL is set and the bridge meta has
     * been checked.
     */
    open fun onPageFinished(url: String?) {}
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes picker and permission results to the bridge, which started those requests.
        jsHandler?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        jsHandler?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onQueryProducts() {}
    /**
     * An empty or null configuration opens the plain image picker; anything else opens the media
     * picker with that configuration.
     */
    override fun pickupMedia(
        requestCode: Int,
        identifier: String,
        configuration: String
    ) {
        if (TextUtils.isEmpty(configuration)) {
            jsHandler?.openImagePicker(requestCode, identifier)
        } else {
            jsHandler?.openMediaPicker(
                requestCode, identifier,
                configuration
            )
        }
    }

    override fun openRepaymentDialog(url: String?) {}
    override fun onRepay(productId: String) {}
    /**
     * Returns true only for events it handles; a panel-close event counts only when its params
     * equal this screen's moduleName.
     */
    override fun onReceive(
        eventName: String,
        params: String?
    ): Boolean {
        LogUtils.i(TAG, "onReceive Event:" + eventName)
        if ("ACTION_TSH_NOTIFICATION".equals(eventName)) {
            runOnUiThread(Runnable { jsHandler?.newConfirmReply(params) })
            return true
        }
        if ("ACTION_PANEL_CLOSE"
                .equals(eventName) && moduleName
                .equals(params)
        ) {
            runOnUiThread(Runnable { closeView() })
            return true
        }
        return false
    }

    /**
     * 关闭界面
     */
    override fun closeView() {
        // Runs onPreClose just before finish on the UI thread; runOnUiThread runs it at once if
        // already on that thread.
        runOnUiThread(Runnable {
            onPreClose()
            // 结束掉
            finish()
        }
        )
    }

    /**
     * Clears pending uploads, tells the page it is going away, and announces the close with this
     * moduleName.
     */
    open fun onPreClose() {
        UploadFileManager.sharedInstance().clear()
        jsHandler?.disappear()
        EventHub.postEvent("ACTION_MODULE_PRE_CLOSE", this.moduleName)
    }

    fun scrollToTop() {
        jsHandler?.scrollToTop()
    }

    /**
     * 处理返回按钮的点击事件
     */
    override fun goBack() {
        // A back request from the page closes the whole screen rather than stepping through
        // WebView history.
        closeView()
    }

    open fun goBackByJS() {
        LogUtils.d(
            TAG,
            "goBackByJS"
        )
        jsHandler?.goBack()
    }

    /**
     * Always returns true: with history and canGoBack true it goes back through JS; with history
     * alone it goes back natively after hiding any error view; with no history it closes.
     */
    override fun handleOnBackPressed(): Boolean {
        if (webView != null && webView!!.canGoBack() && canGoBack()) {
            goBackByJS()
            return true
        } else if (webView != null && webView!!.canGoBack()) {
            showWebView()
            webView?.goBack()
            return true
        }
        // webview 无法再返回时关闭界面
        closeView()
        return true
    }

    /**
     * 0 and anything from 100 up hide the bar: 45 shows and sets it, 0 or 100 hides it.
     */
    override fun onProgress(newProgress: Int) {
        runOnUiThread(Runnable {
            if (newProgress != 0 && newProgress < 100) {
                progress?.visibility = View.VISIBLE
                progress?.progress = newProgress
            } else {
                progress?.visibility = View.GONE
            }
        })
    }

    /**
     * Sizes the placeholder view under the header to the real status bar height, so the header
     * color fills that strip.
     */
    fun setStatusBarHeight() {
        val statusBarHeight = findViewById<View>(R.id.view_status_bar)
        val layoutParams = statusBarHeight.layoutParams
        layoutParams.height = getStatusBarHeight(this)
        statusBarHeight.layoutParams = layoutParams
    }

    open fun setCommonHeader() {
        // 设置 公共header
        jsHandler?.let {
            val entries = it.getJSBridgeInHeaders()
            if (entries != null) {
                commonHeaders.putAll(entries)
            }
        }
    }

    /*接口回调 */
    override fun setHomePageHidden(it: Boolean) {
        // Hiding homepage turns a GONE back into INVISIBLE, showing homepage turns an INVISIBLE
        // back into GONE, and a VISIBLE back is left as it is.
        runOnUiThread(Runnable {
            try {
                if (it) {
                    homepage?.visibility = View.GONE
                    if (back?.visibility == View.GONE) {
                        back?.visibility = View.INVISIBLE
                    }
                } else {
                    homepage?.visibility = View.VISIBLE
                    if (back?.visibility == View.INVISIBLE) {
                        back?.visibility = View.GONE
                    }
                }
            } catch (e: Exception) {
                LogUtils.e(TAG, e.message)
            }
        })
    }

    override fun setTitle(it: String?) {
        runOnUiThread(Runnable { titleView?.text = it })
    }

    /**
     * Malformed or null color strings are caught and logged, leaving the current color unchanged.
     */
    override fun setTitleColor(it: String?) {
        runOnUiThread(Runnable {
            try {
                titleView?.setTextColor(Color.parseColor(it))
            } catch (e: Exception) {
                LogUtils.e(TAG, e.message)
            }
        })
    }

    /**
     * Colors the header and the status bar strip together, as initView does.
     */
    override fun setNavBarBackground(it: String?) {
        runOnUiThread(Runnable {
            try {
                findViewById<RelativeLayout>(R.id.rl_header)
                    .setBackgroundColor(Color.parseColor(it))
                findViewById<View>(R.id.view_status_bar).setBackgroundColor(Color.parseColor(it))
            } catch (e: Exception) {
                LogUtils.e(TAG, e.message)
            }
        })
    }

    /**
     * true hides the close button but keeps its space, and also makes it not clickable.
     */
    override fun setNavBarCloseButton(it: Boolean) {
        runOnUiThread(Runnable {
            val close = findViewById<ImageView>(R.id.iv_close)
            if (it) {
                close.visibility = View.INVISIBLE
                close.isClickable = false
            } else {
                close.visibility = View.VISIBLE
                close.isClickable = true
            }
        })
    }

    /**
     * Replaces both button backgrounds with the ripple resource recolored to the given color; a
     * parse failure is logged.
     */
    override fun setRippleColor(it: String?) {
        runOnUiThread(Runnable {
            try {
                val backBtnIcon =
                    findViewById<ImageView>(R.id.iv_back_content)
                val exitBtnIcon =
                    findViewById<ImageView>(R.id.iv_close)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val normalDrawable =
                        ContextCompat.getDrawable(
                            this@BaseWebActivity,
                            R.drawable.ops_a_bg_ripple_gray_radius_100
                        )
                    val ripple: RippleDrawable =
                        normalDrawable as RippleDrawable
                    ripple.setColor(ColorStateList.valueOf(Color.parseColor(it)))
                    backBtnIcon?.background = ripple
                    exitBtnIcon?.background = ripple
                }
            } catch (e: Exception) {
                LogUtils.e(TAG, e.message)
            }
        })
    }

    /**
     * true hides back: GONE when homepage is showing, INVISIBLE otherwise, matching the pairing
     * kept by setHomePageHidden.
     */
    override fun setNavBarBackButton(it: Boolean) {
        runOnUiThread(Runnable {
            if (it) { // 隐藏返回按钮
                // 主页按钮存在并且显示中,则进行校正
                if ((homepage != null) && (homepage?.visibility == View.VISIBLE)) {
                    back?.visibility = View.GONE
                } else {
                    back?.visibility = View.INVISIBLE
                }
            } else {
                back?.visibility = View.VISIBLE
            }
        })
    }

    /**
     * 设置导航栏按钮颜色样式，仅在 Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP 时生效
     */
    override fun setNavBarButtonStyle(style: String?) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            LogUtils.d(
                TAG,
                "setNavBarButtonStyle: Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP"
            )
            return
        }

        // Only "0" selects the dark tint; "1", null and any other value take the white tint.
        if (NAVBAR_BUTTON_STYLE_BLACK == style) {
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
     * 跳转到其他module
     *
     * @param moduleName module的名字 "TSH"表示TSH Module， "LiveChat"，"PrimeMembership"
     * @param isImmediate 0：跳转后关闭当前界面；其他值：不关闭当前界面
     */
    override fun turnTo(
        moduleName: String?,
        isImmediate: Int
    ) {
        // A null name or a name that is not handled does nothing; for each handled module,
        // isImmediate 0 also closes this screen after the panel is opened.
        moduleName?.let {
            run {
                if ("TSH".equals(it)) {
                    // The runtime configuration picks between the dialog panel and the ticket
                    // service for "TSH".
                    if (RunningTimeConfiguration.getInstance().isTSHDialogModel) {
                        TSHybridDialogSingleton.get().showPanel(this)
                        if (isImmediate == 0) {
                            closeView()
                        }
                    } else {
                        OperationsSDK.sharedInstance().ticketService().showPanel(this)
                        if (isImmediate == 0) {
                            closeView()
                        }
                    }
                } else if ("LiveChat".equals(it)) {
                    OperationsSDK.sharedInstance().liveChat().showPanel(this)
                    if (isImmediate == 0) {
                        closeView()
                    }
                } else if ("PrimeMembership".equals(it)) {
                    OperationsSDK.sharedInstance().primeMembership().showPanel(this)
                    if (isImmediate == 0) {
                        closeView()
                    }
                }
            }
        }
    }

    override fun setCloseButtonDefaultBehaviour(bool: Boolean) {
        // Arms the one-shot close interception that onClick checks and resets.
        closeButtonDefaultBehavior = bool
    }

    override fun showWebErrorPage() {
        // Posted to the WebView's queue so bridge threads can call it; if the WebView is already
        // null, nothing happens.
        webView?.post(Runnable { showErrorView() })
    }

    override fun clearHistory() {
        webView?.post(Runnable {
            webView?.clearHistory()
        })
    }

    override fun supportTSHTask(): Boolean {
        return OperationsSDK.sharedInstance().isSupportTSHSingleTask
    }

    /**
     * The WebView and the error view are kept mutually exclusive; showWebView reverses this.
     */
    open fun showErrorView() {
        if (null !=  webView) {
            webView!!.visibility = View.GONE
        }
        if (null != errorView) {
            errorView!!.visibility = View.VISIBLE
        }
    }

    open fun showWebView() {
        if (null != webView) {
            webView!!.visibility = View.VISIBLE
        }
        if (null != errorView) {
            errorView!!.visibility = View.GONE
        }
    }

    /**
     * Routes header taps by comparing against the bound views, so a view that was never bound
     * (null) matches no branch.
     */
    override fun onClick(v: View?) {
        if (v == close) {
            if (closeButtonDefaultBehavior) {
                jsHandler?.sendCloseButtonDefaultBehaviourResponser()
                // 重置为默认关闭行为
                closeButtonDefaultBehavior = false
            } else {
                closeView()
            }
        } else if (v == back) {
            LogUtils.d(
                TAG,
                "v == back"
            )
            // Hides any error view before navigating back, so the previous page is visible.
            showWebView()
            if (canGoBack()) {
                goBackByJS()
            } else {
                webView?.goBack()
            }
        } else if (v == homepage) {
            LogUtils.d(
                TAG,
                "v == homepage"
            )
            // Set before homepage() so the history update from the new load clears the back stack;
            // the homepage button hides itself.
            needClearHistory = true
            setHomePageHidden(true)
            homepage()
        } else if (v == reloadOp) {
            // Set before reLoad so the reloaded page starts a fresh history, with the error view
            // swapped back for the WebView.
            needClearHistory = true
            showWebView()
            reLoad()
        }
    }

    companion object {

        /**
         * Log tag shared by all logging in this class, including the anonymous WebView clients.
         */
        val TAG: String = "BaseWebActivity"

        /** 内部跳转时，intent传递的键值 */
        const val KEY_PARAMS: String = "PARAMS"
        const val KEY_PAGE_URL_WILL_FORWARDING: String = "KEY_PAGE_URL_WILL_FORWARDING"
        const val KEY_HEADER_BACKGROUND_COLOR: String = "HEADER_BACKGROUND_COLOR"
        const val KEY_BACK_BTN_ICON: String = "BACK_BTN_ICON"
        const val KEY_EXIT_BTN_ICON: String = "EXIT_BTN_ICON"
        /** 内部跳转时，携带的数据 */
        const val KEY_PAYLOAD: String = "KEY_PAYLOAD"
        /** 导航按钮样式：黑色 */
        const val NAVBAR_BUTTON_STYLE_BLACK: String = "0"

        /** 导航按钮样式：白色 */
        const val NAVBAR_BUTTON_STYLE_WHITE: String = "1"
    }
}

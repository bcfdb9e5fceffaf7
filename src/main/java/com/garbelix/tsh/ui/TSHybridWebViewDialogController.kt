/*
 * Shows ticket, ticket-list, ticket-detail or repayment web pages in a full-screen dialog and
 * connects the page's script handler to a payment bridge. setConfig must run before anything
 * loads, because it fills in the page type, ticket id, parsed params and payload that load and
 * getProcessingURL read. Loading first gets a web SSO token on the UI thread, builds the URL for
 * the chosen type, adds query parameters and loads it with the shared headers. Results from the
 * bridge and from the host activity are passed on to jsHandler, and product queries and repayments
 * go the other way to the shared GPCBridgeDispatcher.
 */
package com.garbelix.tsh.ui

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.garbelix.operations.base.BaseWebActivity
import com.garbelix.operations.base.BaseWebViewDialog
import com.garbelix.operations.base.CompatProxyManager
import com.garbelix.operations.sdk.R
import com.garbelix.operations.utils.JsonUtils
import com.garbelix.wrapper.util.LogUtils
import com.garbelix.operations.utils.tshWebTicket
import com.garbelix.operations.utils.tsxhWebList
import com.garbelix.operations.utils.tsxhTicketDetail
import com.garbelix.operations.utils.tsxhWebRepayment
import com.garbelix.tsh.bean.TSHType
import com.garbelix.tsh.bridge.GPCBridgeDispatcher
import com.garbelix.tsh.bridge.OnBridgeRepaymentInitListener
import com.garbelix.tsh.bridge.OnQueryProductsResultListener
import org.json.JSONArray
import org.json.JSONObject

/**
 * Description: TSH Hybrid web
 */
class TSHybridWebViewDialogController : BaseWebViewDialog {
    companion object {
        const val KEY_SHOW_REPAYMENT = "SHOW_REPAYMENT"
        const val KEY_SHOW_TICKETS = "SHOW_TICKETS"
        const val KEY_SHOW_TICKETS_LIST = "SHOW_TICKETS_LIST"
        const val KEY_SHOW_TICKET_DETAIL = "SHOW_TICKET_DETAIL"
        const val KEY_TICKET_DETAIL_ID = "TICKET_DETAIL_ID"

        const val KEY_TSH_DIALOG = "KEY_TSH_DIALOG"
        const val KEY_TSH_DIALOG_TYPE = "TSH_DIALOG_TYPE"
        val DIALOG_ID = 10001
        /**
         * Carries the page type plus optional ticket id, raw JSON params string and payload map on
         * top of the base dialog settings; TICKETS is the default type.
         */
        class TSHDialogConfig : BaseWebViewDialog.Companion.Config() {
            var type: TSHType = TSHType.TICKETS
            var ticketId: String? = null
            var paramsStr: String? = null
            var payload: Map<String, String>? = null
        }
    }

    private var dispatcher: GPCBridgeDispatcher? = null
    private var type: TSHType? = null
    private var ticketId: String? = null
    private var paramsJs: JSONObject? = null
    /**
     * Set only in setConfig, so getProcessingURL throws UninitializedPropertyAccessException if a
     * load happens before setConfig.
     */
    private lateinit var payload: Map<String, String>
    private var config: TSHDialogConfig? = null


    /**
     * A dialog made from a context alone uses the FullScreen style.
     */
    constructor(context: Context) : super(context, R.style.FullScreen)
    constructor(context: Context, themeResId: Int) : super(context, themeResId)
    constructor(
        context: Context,
        cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener
    ) : super(context, cancelable, cancelListener)

    override fun getModuleName() = "TSH"

    override fun setCommonHeader() {
        super.setCommonHeader()
        // Sent with every page this dialog loads, because load passes commonHeaders to loadUrl.
        commonHeaders["x-gpc-ticket-hybrid"] = "1"
    }

    fun setConfig(config: TSHDialogConfig) {
        super.setConfig(config)
        this.config = config
        this.config?.let {
            setTicketId(it.ticketId)
            setType(it.type)
            setParams(it.paramsStr)
            // A null payload becomes an empty map, so getProcessingURL then adds no payload
            // parameter.
            payload = it.payload ?: mutableMapOf()
        }
        setType(config.type)
    }

    fun setType(type: TSHType) {
        this.type = type
    }

    fun setTicketId(ticketId: String?) {
        this.ticketId = ticketId
    }

    fun setParams(params: String?) {
        // Null or empty params leave the earlier paramsJs as it was, and malformed JSON is only
        // logged, so the earlier value stays.
        if (!TextUtils.isEmpty(params)) {
            try {
                LogUtils.i(BaseWebActivity.TAG, "pramas:$params")
                paramsJs = JSONObject(params)
            } catch (e: Exception) {
                LogUtils.e(BaseWebActivity.TAG, "", e)
            }

        }
    }

    private fun isTicketPage(): Boolean {
        // Back navigation is allowed only while the current URL contains "cs-ticket", and never
        // before a URL has been set.
        return currentURL != null && currentURL!!.contains("cs-ticket")
    }

    override fun init() {
        // The bridge listener is registered before the base init runs; each callback is passed on
        // to jsHandler, and a callback is dropped if no handler exists yet.
        dispatcher = GPCBridgeDispatcher.sharedInstance()
        dispatcher?.init(host, object : OnBridgeRepaymentInitListener {
            override fun onGatewayFailed(bridgeGatewayConnectState: Int) {
                jsHandler?.onGatewayFailed(bridgeGatewayConnectState)
            }

            override fun onRepaymentFailed(error: Int) {
                jsHandler?.onRepaymentFailed(error)
            }

            override fun onTransactionPurchaseFailed(productId: Int, purchaseState: Int) {
                jsHandler?.onTransactionPurchaseFailed(productId, purchaseState)
            }

            override fun onTransactionPurchaseFinished() {
                jsHandler?.onTransactionPurchaseFinished()
            }

            override fun onTransactionPurchasePurchased() {
                jsHandler?.onTransactionPurchasePurchased()
            }

            override fun onTransactionPurchasePurchasing() {
                jsHandler?.onTransactionPurchasePurchasing()
            }

        })
        super.init()
    }

    override fun load() {
        load(type)
    }

    override fun reLoad() {
        // Reload and homepage both rebuild the URL from nothing, so each one asks for a fresh SSO
        // token.
        load()
    }

    override fun homepage() {
        load()
    }

    fun load(type: TSHType?) {
        host?.runOnUiThread {
            val proxy = CompatProxyManager.sharedInstance().proxy
            val gameId = proxy?.gameId
            // The token callback switches back to the UI thread before touching webView; if the
            // proxy is null, no token is asked for and nothing loads.
            CompatProxyManager.sharedInstance().proxy?.getSSOTokenForWeb { error, token ->
                host?.runOnUiThread {
                    var ssoToken = token
                    if (TextUtils.isEmpty(token)) {
                        LogUtils.e(TAG, "get web sso token error.$error")
                        // A missing token does not stop the load: the page still opens, with an
                        // empty token.
                        ssoToken = ""
                    }

                    // Without a dispatcher, repayment is reported to the URL builders as disabled.
                    val repaymentEnable = dispatcher?.isRepaymentEnable() ?: false
                    var url: String
                    if (TSHType.TICKETS == type) {
                        //跳转tsh 工单主页
                        url =
                            tshWebTicket(context, gameId, ssoToken, repaymentEnable, paramsJs)
                    } else if (TSHType.LIST == type) {

                        url =
                            tsxhWebList(context, gameId, ssoToken, repaymentEnable, paramsJs)
                    } else if (TSHType.TICKET_DETAIL == type) {

                        // Only the detail page uses ticketId; a null type, or any type other than
                        // the three checked, falls through to the repayment page.
                        url =
                            tsxhTicketDetail(
                                context,
                                gameId,
                                ssoToken,
                                repaymentEnable,
                                ticketId,
                                paramsJs
                            )
                    } else {
                        //跳转tsh 充值界面
                        url =
                            tsxhWebRepayment(context, gameId, ssoToken, repaymentEnable, paramsJs)
                    }
                    LogUtils.d(TAG, "web url:$url")
                    showWebView()
                    webView?.loadUrl(
                        getProcessingURL(url),
                        commonHeaders
                    )
                }
            }
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Both the script handler and the payment bridge see each activity result, so either one
        // can handle its own request codes.
        jsHandler?.onActivityResult(requestCode, resultCode, data)
        dispatcher?.onActivityResult(requestCode, resultCode, data)
    }

    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        jsHandler?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onQueryProducts() {
        LogUtils.d(TAG, "onQueryProducts")
        dispatcher?.onQueryProducts(object : OnQueryProductsResultListener {
            override fun onQueried(
                bridgeProductQueryResultStatus: Int,
                products: JSONArray?,
                duration: Int
            ) {
                // A null product list is sent as an empty JSONArray, so the page always gets an
                // array.
                jsHandler?.onQueried(
                    bridgeProductQueryResultStatus,
                    products ?: JSONArray(),
                    duration
                )
            }
        })
    }

    override fun onRepay(productId: String) {
        LogUtils.d(TAG, "onRepay")
        dispatcher?.onRepay(productId)
    }

    override fun canGoBack(): Boolean {
        return isTicketPage()
    }

    /**
     * Adds the payload, serialized as JSON under the "payload" key, and the script handler's query
     * pair to the built URL; the Uri builder encodes both values.
     */
    fun getProcessingURL(url: String): String {
        val builder = Uri.parse(url).buildUpon()
        //params
        if (payload.isNotEmpty()) {
            LogUtils.d(BaseWebActivity.TAG, "payload:" + this.payload)
            builder.appendQueryParameter("payload", JsonUtils.map2JsonString(payload))
        }
        //queries
        val jsVersionInQueries = jsHandler?.getJSBridgeInQueries()
        if (!TextUtils.isEmpty(jsVersionInQueries)) {
            LogUtils.d(BaseWebActivity.TAG, "jsVersionInQueries:$jsVersionInQueries")
            // The handler value must be exactly "key=value": "jsv=2" adds jsv=2, but "jsv" (one
            // part) or "a=b=c" (three parts) adds nothing.
            val split = jsVersionInQueries!!.split("=")
            if (split.size == 2) {
                builder.appendQueryParameter(split[0], split[1])
            }
        }

        val processingUrl = builder.build().toString()
        LogUtils.d(BaseWebActivity.TAG, "processingUrl:$processingUrl")

        return processingUrl
    }
}

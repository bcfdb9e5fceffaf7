/*
 * Connects an Activity's WebView to native features and sends results back into the page as
 * JavaScript built by JavascriptCreater. Two bridge objects, both given the same behaviour, are
 * registered on one GPCWebViewJavaScriptBridge at construction. In the picking flow,
 * openImagePicker or openMediaPicker records a limit and an item id. The host Activity then
 * forwards onActivityResult and onRequestPermissionsResult, and picked files become
 * UploadFileInfoJ entries whose per-file listeners report progress and results to the page.
 * Payment callbacks map outcomes to Repayment scripts, and every script passes through loadUrl.
 */
package com.garbelix.operations.base

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.garbelix.operations.base.picker.PickerManager
import com.garbelix.wrapper.sdk.error.GPCException
import com.garbelix.operations.service.upload.UploadFileManager
import com.garbelix.operations.service.upload.UploadStateTaskListener
import com.garbelix.operations.service.upload.UploadTask
import com.garbelix.operations.service.upload.bean.UploadFileInfoJ
import com.garbelix.operations.utils.Constant
import com.garbelix.wrapper.util.LogUtils
import com.garbelix.operations.web.bridge.GPCJavaScriptCommonBridge
import com.garbelix.operations.web.bridge.GPCJavaScriptOperationBridge
import com.garbelix.operations.web.bridge.GPCJavaScriptUIBehaviour
import com.garbelix.sdk.paymentmixture.webview.core.GPCWebViewJavaScriptBridge

import org.json.JSONArray

/**
 * isIntentModel is only passed on to PickerManager. behaviour supplies the module name stamped on
 * uploads and is shared by both registered bridges.
 */
open class JavaScriptHandlerImpl(val activity: Activity, val webView: WebView,
                                 val behaviour: GPCJavaScriptUIBehaviour, val isIntentModel: Boolean) {
    open var pickerManager: PickerManager = PickerManager(isIntentModel, activity)
    open lateinit var jsBridge: GPCWebViewJavaScriptBridge
    open var javascriptCreater: JavascriptCreater = JavascriptCreater()
    /**
     * Falls back to 9 when a picker is opened with a limit of 0. Any other value, including a
     * negative one, is kept as given.
     */
    open var currentLimitCount = 9
    /**
     * Stays empty until a picker is opened. onActivityResult reuses the id from the most recent
     * open call for every picked file and for the check and prepare scripts.
     */
    open var currentItemId = ""

    /**
     * The safe calls skip registration silently when javaScriptCore is null, leaving the page with
     * no native handlers.
     */
    init {
        val commonBridge = GPCJavaScriptCommonBridge(activity)
        val operationBridge = GPCJavaScriptOperationBridge(activity)
        commonBridge.setBehaviour(behaviour)
        operationBridge.setBehaviour(behaviour)
        jsBridge = GPCWebViewJavaScriptBridge(webView)
        jsBridge.javaScriptCore?.registerJavaScriptBridge(commonBridge)
        jsBridge.javaScriptCore?.registerJavaScriptBridge(operationBridge)
    }

    open fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        val pickResult = pickerManager.onActivityResult(requestCode, resultCode, intent)
        // Runs only when the picker returns a result with non-null photoModels. A null result
        // means nothing is uploaded and no script is sent.
        if (pickResult?.photoModels != null) {
            val pickType = pickResult.type
            val models = pickResult.photoModels
            // Only the exact type "image" selects the image script. Any other type, null included,
            // uses the media script.
            val createUploadJs = if ("image" == pickType) {
                createUploadImgJavascript()
            } else {
                createUploadMediaJavascript()
            }
            // Builds one listener per file so the two lists stay index-aligned for uploadFile.
            // Every listener shares the same script object.
            val taskListeners = ArrayList<UploadStateTaskListener>()
            val taskStates = ArrayList<UploadFileInfoJ>()
            for (model in models) {
                val uploadFileInfo = UploadFileInfoJ(model)
                uploadFileInfo.moduleName = behaviour.moduleName
                uploadFileInfo.itemId = currentItemId
                // The mask clears the sign bit so the hash prints as a non-negative number. For
                // example, hash -5 gives 2147483643, and name "a b.jpg" yields
                // "2147483643a_b.jpg".
                uploadFileInfo.uploadId = "${uploadFileInfo.hashCode() and 0x7fffffff}${model.name}".replace(" ", "_")
                taskStates.add(uploadFileInfo)
                taskListeners.add(createUploadStateTaskListener(createUploadJs))
            }
            val uploadId = prepardUpload(taskStates)
            // The limit-check script gets the file count and the comma-joined ids. For the
            // "LiveChat" module a prepare script follows. Both are only queued by loadUrl, while
            // the upload starts right away.
            loadUrl(createUploadJs.checkLimitNum(currentItemId, taskStates.size, uploadId))
            if ("LiveChat" == behaviour.moduleName) {
                loadUrl(createUploadJs.prepare(currentItemId, uploadId))
            }
            UploadFileManager.sharedInstance().uploadFile(activity, taskStates, taskListeners)
        }
    }

    /**
     * Joins upload ids with commas in list order. For example, ids "1a" and "2b" give "1a,2b". An
     * empty list returns null, which is then passed on as the joined ids.
     */
    open fun prepardUpload(fileBeans: ArrayList<UploadFileInfoJ>): String? {
        var uploadIds: String? = null
        for (taskState in fileBeans) {
            if (uploadIds != null) {
                uploadIds += ("," + taskState.uploadId)
            }
            if (uploadIds == null) {
                uploadIds = "${taskState.uploadId}"
            }
        }
        return uploadIds
    }

    /**
     * Each callback reports a file by its task's item id and task id. This lets the page match the
     * update to the placeholder announced earlier.
     */
    open fun createUploadStateTaskListener(uploadJs: JavascriptCreater.UploadJavascript): UploadStateTaskListener {
        return object : UploadStateTaskListener {
            override fun onFileException(uploadTask: UploadTask, code: String) {
                // The code is inserted unquoted into the payload, so the JSON is valid only when
                // the code is numeric text. The message comes from Constant.Error.getKey.
                val msg = Constant.Error.getKey(code)
                val call = "{\"code\":$code,\"msg\":\"$msg\",\"data\":{\"url\":\"\",\"aid\":0,\"item_id\":\"\"}}"
                loadUrl(uploadJs.showResult(call, uploadTask.itemId(), uploadTask.id()))
            }

            override fun onProgress(uploadTask: UploadTask, progressValue: Float) {
                // Reads progress from the task rather than the progressValue argument and caps it
                // at 90. For example, 97.5 is sent as 90.
                var progress = uploadTask.progress()
                if (progress > 90) {
                    progress = 90.0F
                }
                LogUtils.d(TAG, "onProgress uploadTask.currentItemId:" + uploadTask.itemId())
                LogUtils.d(TAG, "onProgress uploadTask.tid:" + uploadTask.id())
                LogUtils.d(TAG, "onProgress uploadTask.progress:" + progress)
                loadUrl(uploadJs.showLoading(uploadTask.itemId(), uploadTask.id(), progress))
            }

            override fun onStart(uploadTask: UploadTask, progressValue: Float) {
                LogUtils.d(TAG, "onStart uploadTask.currentItemId:" + uploadTask.itemId())
                LogUtils.d(TAG, "onStart uploadTask.tid:" + uploadTask.id())
                LogUtils.d(TAG, "onStart uploadTask.progress:" + uploadTask.progress())
                // The page always sees 0 at start, whatever the task reports.
                loadUrl(uploadJs.showLoading(uploadTask.itemId(), uploadTask.id(), 0.0f))
            }

            override fun onFailure(uploadTask: UploadTask, e: GPCException) {
                // Failure sends a fixed payload with code 0 and empty fields. The exception's
                // details go only to the log.
                val call = "{\"code\":0,\"msg\":\"\",\"data\":{\"url\":\"\",\"aid\":0,\"item_id\":\"\"}}"
                loadUrl(uploadJs.showResult(call, uploadTask.itemId(), uploadTask.id()))
                LogUtils.i(TAG, "onFailure task.id=${uploadTask.id()},${e.printReadableUniqueCode()}")
            }

            override fun onFinished(uploadTask: UploadTask, result: String) {
                // Forwards the task's own result string, not the result argument.
                loadUrl(uploadJs.showResult(uploadTask.result(), uploadTask.itemId(), uploadTask.id()))
                LogUtils.i(TAG, "onFinished taskState.result:${uploadTask.result()}")
                LogUtils.d(TAG, "onFinished taskState.currentItemId:${uploadTask.id()}")
            }
        }
    }

    open fun createUploadImgJavascript(): JavascriptCreater.UploadJavascript {
        return javascriptCreater.UploadImg()
    }

    open fun createUploadMediaJavascript(): JavascriptCreater.UploadJavascript {
        return javascriptCreater.UploadMedia()
    }

    open fun scrollToTop() {
        loadUrl(javascriptCreater.webViewScrollToTop())
    }

    open fun onKeyboardVisible(visible: Boolean, keyboardHeight: Int) {
        LogUtils.d(TAG, "onKeyboardVisible:$visible, $keyboardHeight")
        // Only the height reaches the page. The visible flag is just logged.
        loadUrl(javascriptCreater.Keyboard().displayHeight(keyboardHeight))
    }

    open fun goBack() {
        loadUrl(javascriptCreater.localHistoryGoBack())
    }

    open fun onTransactionPurchaseFinished() {
        LogUtils.i(TAG, "onTransactionPurchaseFinished")
        loadUrl(javascriptCreater.Repayment().paySuccessCallback())
    }

    open fun onTransactionPurchaseFailed(code: Int, underlyingErrorCode: Int) {
        LogUtils.d(TAG, "onTransactionPurchaseFailed:$code")
        // Sends the platform code and the underlying code with a fixed message text.
        loadUrl(javascriptCreater.Repayment().payFailedCallback(code, "Transaction Purchase Failed", underlyingErrorCode))
    }

    /**
     * The purchased and purchasing states are only logged and send nothing to the page.
     */
    open fun onTransactionPurchasePurchased() {
        LogUtils.d(TAG, "onTransactionPurchasePurchased")
    }

    open fun onQueried(resultCode: Int, productArray: JSONArray, underlyingErrorCode: Int) {
        LogUtils.i(TAG, "resultCode:$resultCode--productArray:$productArray")
        loadUrl(javascriptCreater.Repayment().payItemsLoadCallback(resultCode, productArray, underlyingErrorCode))
    }

    open fun onTransactionPurchasePurchasing() {
        LogUtils.d(TAG, "onTransactionPurchasePurchasing")
    }

    open fun newConfirmReply(pageId: String?) {
        loadUrl(javascriptCreater.newConfirmReply(pageId))
    }

    open fun onGatewayFailed(underlyingErrorCode: Int) {
        LogUtils.i(TAG, "onGatewayFailed:${GATEWAY_FAILED}")
        // Reports the private code 100203 with the caller's underlying error code.
        loadUrl(javascriptCreater.Repayment().payFailedCallback(GATEWAY_FAILED, "GatewayFailed", underlyingErrorCode))
    }

    /**
     * Defaults to an empty order number when called without one.
     */
    open fun showTSHSingleTask(outOrderNo: String? = "") {
        loadUrl(javascriptCreater.Repayment().showTSHSingleTaskCallback(outOrderNo))
    }

    open fun onTSHSingleTaskResumeCallback(result: Boolean) {
        loadUrl(javascriptCreater.Repayment().onTSHSingleTaskResumeCallback(result))
    }

    open fun onRepaymentFailed(underlyingErrorCode: Int) {
        LogUtils.i(TAG, "onRepaymentFailed:${REPAYMENT_FAILED}")
        // Reports the private code 100201 with the caller's underlying error code.
        loadUrl(javascriptCreater.Repayment().payFailedCallback(REPAYMENT_FAILED, "Repayment Failed", underlyingErrorCode))
    }

    /**
     * Annotated so page script can call it; Android runs such calls on a WebView background
     * thread. The raw invokeType string is passed unchanged to jsBridge.
     */
    @JavascriptInterface open fun GPCJavaScriptBridge_JSToNative(invokeType: String?) {
        jsBridge.GPCJavaScriptBridge_JSToNative(invokeType)
    }

    /**
     * The host must forward this so the picker can continue after a permission prompt.
     */
    open fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        pickerManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    open fun disappear() {
        loadUrl(javascriptCreater.disappear())
    }

    /**
     *   Forwards the default close-button behaviour response through the common bridge.
     */
    fun sendCloseButtonDefaultBehaviourResponser() {
        GPCJavaScriptCommonBridge.sendCloseButtonDefaultBehaviourResponser()
    }

    open fun openImagePicker(maximumOfImage: Int, itemId: String) {
        LogUtils.d(TAG, "openImagePicker")
        LogUtils.d(TAG, "maximumOfImage:$maximumOfImage")
        LogUtils.d(TAG, "currentItemId:$itemId")
        currentLimitCount = maximumOfImage
        if (currentLimitCount == 0) {
            this.currentLimitCount = 9
        }
        currentItemId = itemId
        // An empty configuration is passed because image picking takes no extra options.
        pickerManager.pickupImage(currentLimitCount, currentItemId, "")
    }

    open fun openMediaPicker(maximumOfImage: Int, itemId: String, configuration: String) {
        LogUtils.i(TAG, "openMediaPicker")
        LogUtils.d(TAG, "maximumOfImage:$maximumOfImage")
        LogUtils.d(TAG, "itemId:$itemId")
        LogUtils.d(TAG, "configuration:$configuration")
        currentLimitCount = maximumOfImage
        if (currentLimitCount == 0) {
            this.currentLimitCount = 9
        }
        currentItemId = itemId
        // The configuration string is forwarded as received.
        pickerManager.pickupMedia(currentLimitCount, currentItemId, configuration)
    }

    open fun runOnUiThread(runnable: () -> Unit) {
        activity.runOnUiThread { runnable.invoke() }
    }

    /**
     * Empty scripts are logged and dropped. Posting to the WebView queue runs the script on its
     * thread, so upload callbacks and bridge calls from other threads can use this method.
     */
    open fun loadUrl(js: String) {
        if (TextUtils.isEmpty(js)) {
            LogUtils.e(TAG, "load js is empty")
            return
        }
        val load: () -> Unit = fun() {
            LogUtils.d(TAG, "load url:$js")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // No result callback is given, so any value the script returns is discarded.
                webView.evaluateJavascript(js, null)
            } else {
                webView.loadUrl(js)
            }
        }
        webView.post { load.invoke() }
    }

    /**
     * Only the bridge is torn down. The picker and any running uploads are left as they are.
     */
    fun onDestroy() {
        jsBridge.onDestroy()
    }

    fun checkGPCBridgeMeta() {
        LogUtils.d(TAG, "checkGPCBridgeMeta execute")
        // A non-null array from the page's meta check is handed to javascriptCreater. A null array
        // leaves it unchanged and is only logged.
        jsBridge.existMeta("gpc_jsbridge_v1") { it: Array<String>? ->
            if (it != null) {
                LogUtils.d(TAG, "existMetaBridge")
                javascriptCreater.setMetaBridge(it)
            } else
                LogUtils.d(TAG, "not existMetaBridge")
        }
    }

    /**
     * This getter and the four after it return values straight from the bridge core, with no
     * caching or copying here.
     */
    fun getJSBridgeInHeaders(): Map<String, String> {
        val headers = jsBridge.javaScriptCore.javaScriptBridgeVersionInHeader
        return headers
    }

    fun getJSBridgeVersion(): Map<String, String> {
        val headers = jsBridge.javaScriptCore.javaScriptBridgeVersion
        return headers
    }

    fun getJSBridgeInQueries(): String {
        return jsBridge.javaScriptCore.javaScriptBridgeVersionInQueries
    }

    fun getJSBridgeInUserAgent(): String {
        return jsBridge.javaScriptCore.javaScriptBridgeVersionInUserAgent
    }

    fun getJSNameSpace(): String {
        return jsBridge.nameSpace
    }

    /**
     * REPAYMENT_FAILED and GATEWAY_FAILED are private and used only as failure codes in
     * payFailedCallback. The other constants are public.
     */
    companion object {
        private val TAG = "JavaScriptHandlerImpl"
        private val REQUEST_CODE_ASK_PERMISSIONS: Int = 10002
        const val QUERY_PRODUCTS_SUCCESS = 100101
        const val QUERY_PRODUCTS_FAILED = 100102
        const val HAS_PROCESSING_ORDER = 100103
        private val REPAYMENT_FAILED = 100201
        const val TRANSACTION_PURCHASE_FAILED = 100202
        private val GATEWAY_FAILED = 100203
        const val TRANSACTION_PURCHASE_CANCEL = 100204
    }
}

package com.garbelix.operations.utils

import android.content.Context
import android.text.TextUtils
import com.brateno.BuildConfig

/**
 * The web panels' user agent: the WebView's own, the app's package and the operations SDK's
 * version, then the page bridges' versions when there are any.
 */
fun generateByWebUA(context: Context?, userAgent: String, bridgeInfo: String = ""): String {
    val app = context?.packageName ?: ""
    // For example "<webview ua> GPCOperations/<version> (com.example.game)". A null context leaves
    // the parentheses empty.
    val ua = "$userAgent GPCOperations/${BuildConfig.SDK_VERSION_NAME} ($app)"
    // Empty bridge info adds no trailing space.
    return if (TextUtils.isEmpty(bridgeInfo)) ua else "$ua $bridgeInfo"
}

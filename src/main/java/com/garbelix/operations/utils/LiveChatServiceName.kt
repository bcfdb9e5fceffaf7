/*
 * A singleton IURLService whose service name is always "livechat", used by LiveChatURLMatcher.
 */
package com.garbelix.operations.utils

import com.garbelix.sdk.utils.modules.matcher.service.IURLService

object LiveChatServiceName : IURLService {
    override fun service(): String = "livechat"
}

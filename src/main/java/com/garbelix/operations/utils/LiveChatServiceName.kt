package com.garbelix.operations.utils

import com.garbelix.operations.migrate.utils.modules.matcher.service.IURLService

/**
 * Service name for livechat URLs; returned by LiveChatURLMatcher.service().
 */
object LiveChatServiceName : IURLService {
    override fun service(): String = "livechat"
}

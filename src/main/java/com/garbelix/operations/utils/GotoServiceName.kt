/*
 * A singleton IURLService whose service name is always "goto", used by GotoURLMatcher.
 */
package com.garbelix.operations.utils

import com.garbelix.sdk.utils.modules.matcher.service.IURLService

object GotoServiceName : IURLService {
    override fun service(): String = "goto"
}

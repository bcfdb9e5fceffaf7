/*
 * A singleton IURLService whose service name is always "community", used by
 * GameCommunityURLMatcher.
 */
package com.garbelix.operations.utils

import com.garbelix.sdk.utils.modules.matcher.service.IURLService

object CommunityServiceName : IURLService {
    override fun service(): String = "community"
}

/*
 * A singleton IURLService whose service name is always "cs-ticket", used by TSHURLMatcher.
 */
package com.garbelix.operations.utils

import com.garbelix.sdk.utils.modules.matcher.service.IURLService

object TicketServiceName : IURLService {
    override fun service(): String = "cs-ticket"
}

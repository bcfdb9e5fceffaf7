/*
 * A singleton IURLService whose service name is always "prime", used by PrimeMembershipURLMatcher.
 */
package com.garbelix.operations.utils

import com.garbelix.sdk.utils.modules.matcher.service.IURLService

object PrimeServiceName : IURLService {
    override fun service(): String = "prime"
}

/*
 * Configures a UniversalFamilyURLMatcher for the prime service over HTTPS. Its service name comes
 * from PrimeServiceName, and the provider goes to the base class.
 */
package com.garbelix.operations.utils

import com.garbelix.operations.migrate.utils.modules.matcher.URLMatcherProvider
import com.garbelix.sdk.utils.modules.matcher.UniversalFamilyURLMatcher
import com.garbelix.sdk.utils.modules.matcher.scheme.HTTPSScheme
import com.garbelix.sdk.utils.modules.matcher.scheme.IURLScheme
import com.garbelix.sdk.utils.modules.matcher.service.IURLService

class PrimeMembershipURLMatcher(provider: URLMatcherProvider) : UniversalFamilyURLMatcher(provider) {

    override fun scheme(): IURLScheme = HTTPSScheme()

    /**
     * This matcher and PrimeServiceName refer to the same singleton.
     */
    override fun service(): IURLService = PrimeServiceName
}

/*
 * Configures a UniversalFamilyURLMatcher for the community service over HTTPS. The provider, which
 * supplies the family, is passed unchanged to the base class.
 */
package com.garbelix.operations.utils

import com.garbelix.operations.migrate.utils.modules.matcher.URLMatcherProvider
import com.garbelix.sdk.utils.modules.matcher.UniversalFamilyURLMatcher
import com.garbelix.sdk.utils.modules.matcher.scheme.HTTPSScheme
import com.garbelix.sdk.utils.modules.matcher.scheme.IURLScheme
import com.garbelix.sdk.utils.modules.matcher.service.IURLService

class GameCommunityURLMatcher(provider: URLMatcherProvider) :
	UniversalFamilyURLMatcher(provider) {
	override fun scheme(): IURLScheme = HTTPSScheme()

	/**
	 * Returns the shared singleton, so every instance reports the same service name.
	 */
	override fun service(): IURLService =
		CommunityServiceName
}

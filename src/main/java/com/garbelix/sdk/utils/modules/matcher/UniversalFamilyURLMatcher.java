/*
 * Builds a URL from three parts. The scheme and the service come from the subclass's abstract
 * methods, and the domain depends on whether the family is Sky Union. Each constructor sets one
 * family source and leaves the other null. When a provider is present, its family is the one that
 * counts.
 */
package com.garbelix.sdk.utils.modules.matcher;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.operations.migrate.SDKConstant;
import com.garbelix.operations.migrate.utils.modules.matcher.URLMatcherProvider;
import com.garbelix.sdk.utils.modules.matcher.domain.IGXCODomain;
import com.garbelix.sdk.utils.modules.matcher.domain.IURLDomain;
import com.garbelix.sdk.utils.modules.matcher.domain.SUCODomain;
import com.garbelix.sdk.utils.modules.matcher.scheme.IURLScheme;
import com.garbelix.sdk.utils.modules.matcher.service.IURLService;

/**
 * scheme://service.domain, where the domain follows the family of the configuration or of the
 * provider it is made with.
 */
public abstract class UniversalFamilyURLMatcher implements IURLMatcher {
    private final GPCConfiguration configuration;
    private final URLMatcherProvider provider;

    public UniversalFamilyURLMatcher(GPCConfiguration configuration) {
        this.configuration = configuration;
        this.provider = null;
    }

    public UniversalFamilyURLMatcher(URLMatcherProvider provider) {
        this.configuration = null;
        this.provider = provider;
    }

    public abstract IURLScheme scheme();

    public abstract IURLService service();

    @Override
    public String URL() {
        // The provider's family is checked first. With no provider, the configuration must be
        // non-null or this line throws.
        boolean skyUnion = provider != null ? provider.getFamily() == SDKConstant.Family.SKY_UNION
                : configuration.getFamily() == GPCSDKConstant.GPCFamily.SKY_UNION;
        IURLDomain domain = skyUnion ? new SUCODomain() : new IGXCODomain();
        return scheme().scheme() + "://" + service().service() + "." + domain.domain();
    }
}

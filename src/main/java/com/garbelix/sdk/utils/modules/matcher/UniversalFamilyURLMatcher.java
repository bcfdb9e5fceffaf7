package com.garbelix.sdk.utils.modules.matcher;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.utils.modules.matcher.domain.IGXCODomain;
import com.garbelix.sdk.utils.modules.matcher.domain.IURLDomain;
import com.garbelix.sdk.utils.modules.matcher.domain.SUCODomain;
import com.garbelix.sdk.utils.modules.matcher.scheme.IURLScheme;
import com.garbelix.sdk.utils.modules.matcher.service.IURLService;

/**
 * scheme://service.domain, where the domain follows the configuration's family.
 */
public abstract class UniversalFamilyURLMatcher implements IURLMatcher {
    private final GPCConfiguration configuration;

    public UniversalFamilyURLMatcher(GPCConfiguration configuration) {
        this.configuration = configuration;
    }

    public abstract IURLScheme scheme();

    public abstract IURLService service();

    @Override
    public String URL() {
        IURLDomain domain = configuration.getFamily() == GPCSDKConstant.GPCFamily.SKY_UNION ? new SUCODomain() : new IGXCODomain();
        return scheme().scheme() + "://" + service().service() + "." + domain.domain();
    }
}

/*
 * Produces the default API gateway URLs for a configuration. The constructor picks one of two
 * inner matcher lists by the configuration's family, and URLs() delegates to it. SKY_UNION
 * registers three fixed HTTPS URLs, the first two built on RootNameTable.skyunion(). Every other
 * family registers four matchers that pair a scheme with the "apis-dsa" or "apis" service through
 * UniversalFamilyURLMatcher. APIGatewayURLBuilder wraps each resulting URL as a default link.
 */
package com.garbelix.sdk.service.helper.prefixengine.ag;

import androidx.annotation.NonNull;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.utils.common.RootNameTable;
import com.garbelix.sdk.utils.modules.matcher.BaseURLsMatcher;
import com.garbelix.sdk.utils.modules.matcher.IURLMatcher;
import com.garbelix.sdk.utils.modules.matcher.IURLsMatcher;
import com.garbelix.sdk.utils.modules.matcher.UniversalFamilyURLMatcher;
import com.garbelix.sdk.utils.modules.matcher.scheme.HTTPSScheme;
import com.garbelix.sdk.utils.modules.matcher.scheme.HTTPScheme;
import com.garbelix.sdk.utils.modules.matcher.scheme.IURLScheme;
import com.garbelix.sdk.utils.modules.matcher.service.IURLService;
import com.garbelix.sdk.utils.modules.matcher.service.NormalURLService;

import java.util.List;

public class APIGatewayURLsMatcher implements IURLsMatcher {

    private IURLsMatcher urlsMatcher;

    public APIGatewayURLsMatcher(GPCConfiguration configuration) {
        if (configuration.getFamily() == GPCSDKConstant.GPCFamily.SKY_UNION) {
            urlsMatcher = new SkyUnionURLsMatcher(configuration);
        } else {
            urlsMatcher = new NormalFamilyURLsMatcher(configuration);
        }
    }

    @Override
    public List<String> URLs() {
        return urlsMatcher.URLs();
    }

    private static class NormalFamilyURLsMatcher extends BaseURLsMatcher {

        // DSA
        private IURLMatcher httpsDsaMatcher = new UniversalFamilyURLMatcher(configuration) {
            @NonNull
            @Override
            public IURLScheme scheme() {
                return new HTTPSScheme();
            }

            @NonNull
            @Override
            public IURLService service() {
                return new NormalURLService("apis-dsa");
            }
        };

        /**
         * The four matchers differ only in scheme and service name, which gives the four
         * combinations of HTTPS or HTTP with apis-dsa or apis.
         */
        private IURLMatcher httpDsaMatcher = new UniversalFamilyURLMatcher(configuration) {
            @NonNull
            @Override
            public IURLScheme scheme() {
                return new HTTPScheme();
            }

            @NonNull
            @Override
            public IURLService service() {
                return new NormalURLService("apis-dsa");
            }
        };

        // 非DSA
        private IURLMatcher httpsMatcher = new UniversalFamilyURLMatcher(configuration) {
            @NonNull
            @Override
            public IURLScheme scheme() {
                return new HTTPSScheme();
            }

            @NonNull
            @Override
            public IURLService service() {
                return new NormalURLService("apis");
            }
        };

        private IURLMatcher httpMatcher = new UniversalFamilyURLMatcher(configuration) {
            @NonNull
            @Override
            public IURLScheme scheme() {
                return new HTTPScheme();
            }

            @NonNull
            @Override
            public IURLService service() {
                return new NormalURLService("apis");
            }
        };

        /**
         * The anonymous matcher fields are initialized after super(configuration) returns and
         * before the body below runs. The inherited configuration field they read is therefore
         * already set, and all four fields are non-null when added.
         */
        public NormalFamilyURLsMatcher(GPCConfiguration configuration) {
            super(configuration);

            // HTTPS is registered before HTTP, and for each scheme the DSA service comes first.
            matchers.add(httpsDsaMatcher);
            matchers.add(httpsMatcher);
            matchers.add(httpDsaMatcher);
            matchers.add(httpMatcher);
        }

    }

    private static class SkyUnionURLsMatcher extends BaseURLsMatcher {


        /**
         * Unlike the normal-family matchers, these build their URL strings directly and read
         * nothing from the configuration.
         */
        private IURLMatcher skyUnionDsaURL = new IURLMatcher() {
            @Override
            public String URL() {
                // The root is read from RootNameTable on each call, not when the matcher is
                // created.
                return "https://apis-dsa." + RootNameTable.skyunion();
            }
        };

        private IURLMatcher skyUnionURL = new IURLMatcher() {
            @Override
            public String URL() {
                return "https://apis." + RootNameTable.skyunion();
            }
        };

        // 上面两个都不对，最后尝试备用域名
        private IURLMatcher fallbackDsaURL = new IURLMatcher() {
            // This is the only entry whose host does not come from RootNameTable.
            @Override
            public String URL() {
                return "https://apis-dsa.sdkvendor.example";
            }
        };

        public SkyUnionURLsMatcher(GPCConfiguration configuration) {
            super(configuration);

            // They are added in order: the DSA host on the SKY_UNION root, the plain host on that
            // root, then the fallback.
            matchers.add(skyUnionDsaURL);
            matchers.add(skyUnionURL);
            matchers.add(fallbackDsaURL);
        }
    }

}

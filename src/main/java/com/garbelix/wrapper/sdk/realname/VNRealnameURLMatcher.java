package com.garbelix.wrapper.sdk.realname;

import com.garbelix.wrapper.sdk.urlmatcher.ServiceURLMatcherContext;

/**
 * The VN pages sit on the same base URL; their paths differ.
 */
public class VNRealnameURLMatcher extends RealnameURLMatcher {
    /**
     * Adds nothing, so URL() is inherited unchanged.
     */
    public VNRealnameURLMatcher(ServiceURLMatcherContext context) {
        super(context);
    }
}

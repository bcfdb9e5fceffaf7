package com.garbelix.wrapper.sdk.realname;

import com.garbelix.wrapper.sdk.urlmatcher.ServiceURLMatcherContext;

/**
 * The base URL of the real-name pages: HTTPS on the domain the game gives, ending in '/'.
 */
public class RealnameURLMatcher {
    private final ServiceURLMatcherContext context;

    public RealnameURLMatcher(ServiceURLMatcherContext context) {
        this.context = context;
    }

    public String URL() {
        return "https://" + context.getDomain() + "/";
    }
}

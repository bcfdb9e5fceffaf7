package com.garbelix.wrapper.sdk.urlmatcher;

/**
 * The domain that a service's URL is built on.
 */
public class ServiceURLMatcherContext {
    private final String domain;

    public ServiceURLMatcherContext(String domain) {
        this.domain = domain;
    }

    public String getDomain() {
        return domain;
    }
}

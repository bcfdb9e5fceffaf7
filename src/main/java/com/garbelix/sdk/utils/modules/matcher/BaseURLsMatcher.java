/*
 * Gathers the URL of each single-URL matcher into one list; subclasses fill the protected list and
 * may read the shared configuration.
 */
package com.garbelix.sdk.utils.modules.matcher;

import com.garbelix.sdk.GPCConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The URLs of its matchers, in the order they were added.
 */
public class BaseURLsMatcher implements IURLsMatcher {
    protected final GPCConfiguration configuration;
    protected final List<IURLMatcher> matchers = new ArrayList<>();

    public BaseURLsMatcher(GPCConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public List<String> URLs() {
        // Built fresh on each call, and empty when no matcher was added.
        List<String> urls = new ArrayList<>();
        for (IURLMatcher matcher : matchers) {
            urls.add(matcher.URL());
        }
        return urls;
    }
}

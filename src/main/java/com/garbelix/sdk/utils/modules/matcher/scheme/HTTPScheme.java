/*
 * A fixed scheme that puts http before ://.
 */
package com.garbelix.sdk.utils.modules.matcher.scheme;

public class HTTPScheme implements IURLScheme {
    @Override
    public String scheme() {
        return "http";
    }
}

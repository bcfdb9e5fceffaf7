/*
 * A fixed scheme that puts https before ://.
 */
package com.garbelix.sdk.utils.modules.matcher.scheme;

public class HTTPSScheme implements IURLScheme {
    @Override
    public String scheme() {
        return "https";
    }
}

/*
 * Supplies the scheme part placed before :// in a URL.
 */
package com.garbelix.sdk.utils.modules.matcher.scheme;

public interface IURLScheme {
    String scheme();
}

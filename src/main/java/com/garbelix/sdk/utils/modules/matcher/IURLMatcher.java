/*
 * Supplies the single URL that one matcher stands for.
 */
package com.garbelix.sdk.utils.modules.matcher;

public interface IURLMatcher {
    String URL();
}

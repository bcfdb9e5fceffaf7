/*
 * Supplies the host domain that a family URL ends with.
 */
package com.garbelix.sdk.utils.modules.matcher.domain;

public interface IURLDomain {
    String domain();
}

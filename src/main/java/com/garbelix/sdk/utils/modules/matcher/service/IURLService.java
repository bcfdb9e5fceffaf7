/*
 * Supplies the service label placed before the family domain.
 */
package com.garbelix.sdk.utils.modules.matcher.service;

public interface IURLService {
    String service();
}

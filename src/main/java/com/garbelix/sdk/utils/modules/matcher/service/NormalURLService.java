/*
 * A service label fixed at construction and returned unchanged; for example, "api" gives
 * api.domain.
 */
package com.garbelix.sdk.utils.modules.matcher.service;

public class NormalURLService implements IURLService {
    private final String service;

    public NormalURLService(String service) {
        this.service = service;
    }

    @Override
    public String service() {
        return service;
    }
}

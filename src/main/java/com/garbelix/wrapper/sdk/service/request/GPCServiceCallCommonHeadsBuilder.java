package com.garbelix.wrapper.sdk.service.request;

import java.util.Map;

/**
 * Builds the common headers of a request to the given URL with the given parameters.
 */
public interface GPCServiceCallCommonHeadsBuilder {
    /**
     * params are the request's parameters, and the headers may depend on them as well as on url.
     */
    Map<String, String> build(String url, Map<String, String> params);
}

/*
 * HTTPService calls the three-argument form; its returned map replaces all headers.
 */
package com.garbelix.sdk.service.request.prefixe;

import java.util.Map;

public interface IServiceCallCommonHeadsBuilder {
    Map<String, String> build(String path, Map<String, String> params);

    Map<String, String> build(String path, Map<String, String> params, Map<String, String> heads);
}

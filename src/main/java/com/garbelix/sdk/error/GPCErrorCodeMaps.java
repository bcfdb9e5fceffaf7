package com.garbelix.sdk.error;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's codes for a failed request, by the request's business code.
 */
public class GPCErrorCodeMaps {
    public static final Map<String, String> REQUEST_SSO_TOKEN_MAP = new HashMap<>();

    static {
        // A business code not listed here has no mapping, and get answers null.
        REQUEST_SSO_TOKEN_MAP.put("3000", "115001");
        REQUEST_SSO_TOKEN_MAP.put("4000", "115002");
        REQUEST_SSO_TOKEN_MAP.put("6000", "115003");
    }
}

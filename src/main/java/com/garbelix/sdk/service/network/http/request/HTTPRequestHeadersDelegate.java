package com.garbelix.sdk.service.network.http.request;

import java.util.HashMap;

/** Gives a request the headers of its caller. */
public interface HTTPRequestHeadersDelegate {
    /**
     * Merged over the caller's heads, so its keys win on a clash. Must not return null.
     */
    HashMap<String, String> getHeaders();
}

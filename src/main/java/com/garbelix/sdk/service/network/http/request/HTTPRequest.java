/*
 * Immutable record of what was sent, handed back to the callback with the answer or the error.
 */
package com.garbelix.sdk.service.network.http.request;

import java.util.Map;

/** A request as it was sent: method, URL and headers. */
public class HTTPRequest {
    private final String method;
    private final String url;
    private final Map<String, String> headers;

    public HTTPRequest(String method, String url, Map<String, String> headers) {
        this.method = method;
        this.url = url;
        // The headers map is kept as given, not copied; HTTPService passes the same merged map to
        // every attempt.
        this.headers = headers;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}

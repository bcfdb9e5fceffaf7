package com.zaltatec.sdk.net;

/**
 * A finished HTTP request: the status code (-1 when no answer came) and the body as text.
 */
public class HttpResult {
    /**
     * Stays -1 when no answer came, and body is then left null.
     */
    public int code = -1;
    public String body;
}

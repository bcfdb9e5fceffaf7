/*
 * Holds the text to send and its Content-Type, which HTTPService sets on the connection and which
 * overrides any caller header of that name.
 */
package com.garbelix.sdk.service.network.http.request;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A request body as text; from a map, the map as a URL-encoded form.
 */
public class HTTPRequestStringBody {
    private final String content;
    private final String contentType;

    public HTTPRequestStringBody(String content) {
        this.content = content;
        this.contentType = "text/plain; charset=utf-8";
    }

    /**
     * Encodes each key and value as UTF-8 form data joined by '&', in the map's iteration order:
     * {"a b": "x&y"} becomes "a+b=x%26y", and a null value becomes "a=". An empty map gives an
     * empty body.
     */
    public HTTPRequestStringBody(Map<String, String> form) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), StandardCharsets.UTF_8));
        }
        this.content = sb.toString();
        this.contentType = "application/x-www-form-urlencoded";
    }

    public String getContent() {
        return content;
    }

    public String getContentType() {
        return contentType;
    }
}

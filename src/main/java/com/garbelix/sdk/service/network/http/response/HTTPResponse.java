/*
 * A status code and the whole response text, already read and decoded as UTF-8.
 */
package com.garbelix.sdk.service.network.http.response;

/** An HTTP answer: its status and body. */
public class HTTPResponse {
    private final int code;
    private final Body body;

    public HTTPResponse(int code, String body) {
        this.code = code;
        this.body = new Body(body);
    }

    public int getCode() {
        return code;
    }

    public Body getBody() {
        return body;
    }

    /**
     * Wraps the decoded text only; an error status with no error stream gives an empty string.
     */
    public static class Body {
        private final String string;

        Body(String string) {
            this.string = string;
        }

        public String getString() {
            return string;
        }
    }
}

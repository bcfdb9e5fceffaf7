/*
 * Lets the web view log at debug, info and error levels through any logger; only debug has a
 * tagless form.
 */
package com.garbelix.sdk.paymentmixture.webview.log;

/**
 * Where the web view's log lines go.
 */
public interface GPCLogAdapter {
    void d(String msg);

    void d(String tag, String msg);

    void d(String tag, String msg, Throwable tr);

    void i(String tag, String msg);

    void i(String tag, String msg, Throwable tr);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable tr);
}

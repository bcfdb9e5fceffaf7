package com.garbelix.sdk.module.webview;

public final class R {
    private R() {}
}

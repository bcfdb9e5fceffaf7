package com.syvitia.ad.wrapper.sdk;

public final class R {
    private R() {
    }
}

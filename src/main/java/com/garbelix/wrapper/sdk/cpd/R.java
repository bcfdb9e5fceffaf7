package com.garbelix.wrapper.sdk.cpd;

public final class R {

    private R() {
    }
}

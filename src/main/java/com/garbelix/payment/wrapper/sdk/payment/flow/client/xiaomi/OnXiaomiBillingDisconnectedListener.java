package com.garbelix.payment.wrapper.sdk.payment.flow.client.xiaomi;

/**
 * Single no-argument Xiaomi billing disconnect callback; unlike its siblings it inherits no
 * failure callbacks.
 */
public interface OnXiaomiBillingDisconnectedListener {

    void onDisconnected();
}

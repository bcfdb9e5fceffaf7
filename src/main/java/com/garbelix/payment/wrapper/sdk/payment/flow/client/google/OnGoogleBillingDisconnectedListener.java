/*
 * Told when the billing connection drops; it carries no code or message.
 */
package com.garbelix.payment.wrapper.sdk.payment.flow.client.google;

public interface OnGoogleBillingDisconnectedListener {

    void onDisconnected();

}

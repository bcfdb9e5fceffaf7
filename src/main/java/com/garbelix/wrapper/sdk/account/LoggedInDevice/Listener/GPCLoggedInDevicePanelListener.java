/*
 * Callback with one method, onClose, which takes and returns nothing.
 */
package com.garbelix.wrapper.sdk.account.LoggedInDevice.Listener;

public interface GPCLoggedInDevicePanelListener {
    void onClose();
}

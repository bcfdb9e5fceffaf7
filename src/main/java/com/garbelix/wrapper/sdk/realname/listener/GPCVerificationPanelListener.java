package com.garbelix.wrapper.sdk.realname.listener;

public interface GPCVerificationPanelListener {
    /**
     * Called when the real-name verification panel closes.
     */
    void onClose();
}

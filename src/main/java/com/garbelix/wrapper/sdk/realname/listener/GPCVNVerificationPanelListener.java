package com.garbelix.wrapper.sdk.realname.listener;

public interface GPCVNVerificationPanelListener {
    /**
     * Called when the VN real-name panel closes.
     */
    void onClose();
}

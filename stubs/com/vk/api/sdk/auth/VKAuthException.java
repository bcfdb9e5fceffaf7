// Stand-in for the VK SDK's sign-in error (com.vk.api.sdk.auth).
package com.vk.api.sdk.auth;

public class VKAuthException extends Exception {
    private final boolean canceled;

    public VKAuthException(boolean canceled) {
        super(canceled ? "canceled" : "failed");
        this.canceled = canceled;
    }

    public boolean isCanceled() {
        return canceled;
    }
}

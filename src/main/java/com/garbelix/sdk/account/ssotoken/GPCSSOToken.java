package com.garbelix.sdk.account.ssotoken;

import android.text.TextUtils;

/**
 * A web SSO token and the time (ms since 1970) it stops being accepted.
 */
public class GPCSSOToken {
    private final String ssoToken;
    private final long expiresAt;

    public GPCSSOToken(String ssoToken, long expiresAt) {
        this.ssoToken = ssoToken;
        this.expiresAt = expiresAt;
    }

    public boolean isValid() {
        // Empty or past-expiry tokens fail, compared in ms against the device clock.
        return !TextUtils.isEmpty(ssoToken) && System.currentTimeMillis() < expiresAt;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public String getSsoToken() {
        return ssoToken;
    }
}

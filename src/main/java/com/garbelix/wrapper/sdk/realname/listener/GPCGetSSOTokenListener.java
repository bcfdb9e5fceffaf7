package com.garbelix.wrapper.sdk.realname.listener;

/**
 * Receives the web SSO token that the real-name page is opened with.
 */
public interface GPCGetSSOTokenListener {
    void onGotten(String ssoToken);
}

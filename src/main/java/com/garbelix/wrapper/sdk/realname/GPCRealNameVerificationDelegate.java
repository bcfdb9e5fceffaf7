package com.garbelix.wrapper.sdk.realname;

import com.garbelix.wrapper.sdk.realname.listener.GPCGetSSOTokenListener;

/**
 * The game's side of the real-name panel: it fetches the web SSO token the page needs.
 */
public interface GPCRealNameVerificationDelegate {
    /**
     * The token comes back through the listener, so it may arrive later than this call returns.
     */
    void getSSOToken(GPCGetSSOTokenListener listener);
}

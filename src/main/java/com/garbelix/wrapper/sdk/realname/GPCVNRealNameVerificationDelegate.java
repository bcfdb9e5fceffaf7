package com.garbelix.wrapper.sdk.realname;

import com.garbelix.wrapper.sdk.realname.listener.GPCGetSSOTokenListener;

/**
 * The game's side of the VN real-name panel: it fetches the web SSO token the page needs.
 */
public interface GPCVNRealNameVerificationDelegate {
    /**
     * Same contract as the non-VN delegate: answer through listener.onGotten.
     */
    void getSSOToken(GPCGetSSOTokenListener listener);
}

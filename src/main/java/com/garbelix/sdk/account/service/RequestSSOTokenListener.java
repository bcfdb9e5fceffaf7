/*
 * Receives an SSO token request's outcome: an error, or a token.
 */
package com.garbelix.sdk.account.service;

import com.garbelix.sdk.account.ssotoken.GPCSSOToken;
import com.garbelix.wrapper.sdk.error.GPCException;

public interface RequestSSOTokenListener {
    void onFinished(GPCException e, GPCSSOToken ssoToken);
}

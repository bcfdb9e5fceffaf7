/*
 * Posts the access key to the gateway's SSO token path for the configured game and turns the JSON
 * reply into a GPCSSOToken. The listener gets one of three results: the request's own error, a
 * token with no error, or code 5001 when the reply lacks sso_token or expires_at.
 */
package com.garbelix.sdk.account.service;

import com.garbelix.sdk.account.ssotoken.GPCSSOToken;
import com.garbelix.sdk.service.request.cgi.GPCServiceRequest;
import com.garbelix.sdk.service.request.prefixe.ServiceCallAGImpl;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.wrapper.sdk.error.GPCException;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The session service on the API gateway: trades the session's access key for a web SSO token.
 */
public class GPCSessionServiceAGImpl {
    public static final String SSO_TOKEN_PATH = "/accounts/v1/sso-token";

    public void requestSSOToken(String accessKey, final RequestSSOTokenListener listener) {
        HashMap<String, String> body = new HashMap<>();
        body.put("access_key", accessKey);
        ServiceCallAGImpl.gateway(SSO_TOKEN_PATH, ModulesManager.configuration().getGameId()).call(new GPCServiceRequest(GPCServiceRequest.RequestMethod.POST, SSO_TOKEN_PATH,
                new HashMap<>(), new HashMap<>(), body, (exception, response) -> {
            if (exception.isOccurred()) {
                listener.onFinished(exception, null);
                return;
            }
            try {
                JSONObject token = new JSONObject(response);
                listener.onFinished(GPCException.noneException(),
                        new GPCSSOToken(token.getString("sso_token"), token.getLong("expires_at") * 1000));
            } catch (Exception e) {
                listener.onFinished(GPCException.exception("5001"), null);
            }
        }));
    }
}

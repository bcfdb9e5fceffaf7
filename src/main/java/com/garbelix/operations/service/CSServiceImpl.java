/*
 * Asks the API gateway where to send a player who wants help. It posts the game id and SSO token
 * to the goto-forward path and turns the JSON answer into a GotoForwardResult. Each branch of the
 * response handler calls the callback once, and the exception is a none exception only when a
 * result is passed.
 */
package com.garbelix.operations.service;

import com.garbelix.operations.service.bean.GotoForwardResult;
import com.garbelix.sdk.service.request.cgi.GPCServiceRequest;
import com.garbelix.sdk.service.request.prefixe.ServiceCallAGImpl;
import com.garbelix.wrapper.sdk.error.GPCException;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The customer service on the API gateway: asks where a player who wants help is to be sent.
 */
public class CSServiceImpl {
    public static final String GOTO_FORWARD_PATH = "/customer-service/v1/goto-forward";

    public void gotoForward(String gameId, String ssoToken, final OnGotoForwardResultCallback callback) {
        HashMap<String, String> body = new HashMap<>();
        body.put("game_id", gameId);
        body.put("sso_token", ssoToken);
        // The gateway entry is chosen by the same path and game id the request is sent with.
        ServiceCallAGImpl.gateway(GOTO_FORWARD_PATH, gameId).call(new GPCServiceRequest(GPCServiceRequest.RequestMethod.POST, GOTO_FORWARD_PATH,
                new HashMap<>(), new HashMap<>(), body, (exception, response) -> {
            // A failed call is passed on as it came, with no result.
            if (exception.isOccurred()) {
                callback.onResult(exception, null);
                return;
            }
            try {
                JSONObject forward = new JSONObject(response);
                // getString makes type required, so a reply without it becomes a format error;
                // optInt lets mode be absent and default to 0.
                callback.onResult(GPCException.noneException(), new GotoForwardResult(forward.getString("type"), forward.optInt("mode")));
            } catch (Exception e) {
                // A body that is not JSON, or one missing type, ends here with a null result.
                callback.onResult(GPCException.exception(String.valueOf(GPCException.BusinessErrorCode.REMOTE_DATA_FORMAT_ERROR)), null);
            }
        }));
    }
}

package com.garbelix.sdk.service.request.general;

import com.garbelix.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.garbelix.wrapper.sdk.error.GPCException;

import java.util.HashMap;

/**
 * The legacy (UMS) service: a form post whose answer comes back as a code and the body.
 */
public interface ILegacyServiceClient {

    interface GeneralRequestListener {
        /**
         * In the factory's client, httpStatusCode and responseString are null when no server
         * answered. Otherwise both are set, whatever the status.
         */
        void onGeneralRequestFinished(GPCException error, Integer httpStatusCode, String responseString);
    }

    void postRequest(String path, HashMap<String, String> params, HTTPRequestHeadersDelegate headersDelegate,
                     GeneralRequestListener listener);
}

/*
 * Holds one shared ServiceFactory. Each legacy client it makes sends every post through a new
 * HTTPService aimed at the UMS servers for that path. The client maps the HTTP outcome to a
 * GPCException code for the listener.
 */
package com.garbelix.sdk.utils.factory;

import com.garbelix.sdk.service.helper.prefixengine.RuleType;
import com.garbelix.sdk.service.network.http.HTTPException;
import com.garbelix.sdk.service.network.http.request.HTTPRequest;
import com.garbelix.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.garbelix.sdk.service.network.http.request.HTTPRequestStringBody;
import com.garbelix.sdk.service.network.http.response.HTTPResponse;
import com.garbelix.sdk.service.request.api.HTTPService;
import com.garbelix.sdk.service.request.api.HTTPServiceCallback;
import com.garbelix.sdk.service.request.general.ILegacyServiceClient;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.wrapper.sdk.error.GPCException;

import java.util.HashMap;

/**
 * Makes the SDK's service clients.
 */
public class Factory {
    /**
     * Created when the class loads; every caller gets this same instance.
     */
    private static final ServiceFactory serviceFactory = new ServiceFactory();

    public static ServiceFactory serviceFactory() {
        return serviceFactory;
    }

    public static class ServiceFactory {
        /**
         * A legacy client over the UMS servers of the prefix engine: 0 on an HTTP 200, 6000 on
         * another status, 4000 when no server answers.
         */
        public ILegacyServiceClient createService() {
            return new ILegacyServiceClient() {
                @Override
                public void postRequest(String path, HashMap<String, String> params, HTTPRequestHeadersDelegate headersDelegate,
                                        final GeneralRequestListener listener) {
                    // Built per call, with no common-heads builder, so only the delegate's headers
                    // are sent; ModulesManager must already be initialized for the context,
                    // configuration and URL builder manager.
                    HTTPService service = new HTTPService(ModulesManager.getContext(),
                            ModulesManager.serviceURLBuilderManager().getServiceURLBuilder(ModulesManager.configuration(), RuleType.UMS, path), null);
                    // No extra headers and no query string. The params become a form body, and the
                    // null timeout means HTTPService's 15000 ms default.
                    service.post(path, null, null, new HTTPRequestStringBody(params), headersDelegate, null, new HTTPServiceCallback() {
                        @Override
                        public void onResponse(HTTPRequest request, HTTPResponse response) {
                            // Only status 200 counts as success; any other status, even 204, gives
                            // code 6000 but still passes the status and the body.
                            listener.onGeneralRequestFinished(response.getCode() == 200 ? GPCException.noneException()
                                    : GPCException.exception("6000"), response.getCode(), response.getBody().getString());
                        }

                        @Override
                        public void onConnectionError(HTTPRequest request, HTTPException error) {
                            // The HTTPException's detail is dropped; the listener gets code 4000
                            // with a null status and body. Both callbacks run on the HTTPService
                            // thread.
                            listener.onGeneralRequestFinished(GPCException.exception("4000"), null, null);
                        }
                    });
                }
            };
        }
    }
}

/*
 * Sends GPCServiceRequest objects through an HTTPService aimed at the API gateway and reports each
 * result to the request's finish listener. The static gateway factory wires that service with a
 * URL builder chosen by the APIGATEWAY rule and a common-heads builder that signs requests with
 * the configured secret key and API version "1". call picks get or post by the request method. The
 * HTTP callback turns status codes and connection errors into a ServiceCallResponse, and a second
 * listener converts that into a GPCException plus data for the caller.
 */
package com.garbelix.sdk.service.request.prefixe;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.service.helper.prefixengine.RuleType;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.wrapper.sdk.error.GPCException;
import com.garbelix.sdk.service.network.http.HTTPException;
import com.garbelix.sdk.service.network.http.request.HTTPRequest;
import com.garbelix.sdk.service.network.http.request.HTTPRequestStringBody;
import com.garbelix.sdk.service.network.http.response.HTTPResponse;
import com.garbelix.sdk.service.request.api.HTTPService;
import com.garbelix.sdk.service.request.api.HTTPServiceCallback;
import com.garbelix.sdk.service.request.cgi.GPCServiceRequest;

import java.util.HashMap;

public class ServiceCallAGImpl implements IServiceCall {
    /**
     * Set once by the constructor and used for every request this instance sends, so its URL
     * builder and heads builder decide the target and the signed headers.
     */
    private HTTPService apiGateway = null;

    public ServiceCallAGImpl(HTTPService apiGateway) {
        this.apiGateway = apiGateway;
    }

    /**
     * A call to the API gateway's path for the game, signed with the configuration's key.
     */
    public static ServiceCallAGImpl gateway(String path, String gameId) {
        // The secret key is read here, once, and held by the heads builder, so a later change to
        // the configuration's key does not reach an instance already built.
        GPCConfiguration configuration = ModulesManager.configuration();
        return new ServiceCallAGImpl(new HTTPService(ModulesManager.getContext(),
                ModulesManager.serviceURLBuilderManager().getServiceURLBuilder(configuration, RuleType.APIGATEWAY, path),
                new ServiceCallDefaultCommonHeadsBuilder(gameId, configuration.getSecretKey(), "1")));
    }

    @Override
    public void call(GPCServiceRequest request) {
        // A null request is dropped without calling any listener.
        if (request == null) {
            return;
        }
        GPCServiceRequest.RequestMethod method = request.getMethod();
        String path = request.getPath();
        HashMap<String, String> parameters = request.getParameters();
        HashMap<String, String> heads = request.getHeads();
        GPCServiceRequest.GPCServiceRequestFinishListener requestFinishListener = request.getRequestFinishListener();
        // Only GET, POST, PUT and PATCH are handled; any other method falls out of the switch
        // without sending anything, so its finish listener never fires.
        switch (method) {
            case GET:
                this.get(path, parameters, heads, getResponseListener(requestFinishListener));
                break;
            // PUT and PATCH share the POST path: they go through apiGateway.post with the request
            // body passed as form data.
            case POST:
            case PUT:
            case PATCH:
                this.post(path, parameters, request.getBody(), heads, getResponseListener(requestFinishListener));
                break;
        }


    }


    /**
     * GET carries only query parameters and heads; any body on the request is ignored.
     */
    private void get(String path, final HashMap<String, String> parameters, HashMap<String, String> heads,
                     ServiceCallResponseListener responseListener) {
        apiGateway.get(path, parameters, heads, null, null, getHTTPServiceCallback(responseListener));
    }


    private void post(String pathname, HashMap<String, String> queries, HashMap<String, String> formData,
                      HashMap<String, String> heads, ServiceCallResponseListener responseListener) {
        HTTPRequestStringBody requestBody;
        // A missing body is sent as an empty string body instead of null, so post always hands
        // apiGateway a body object.
        if (formData != null) {
            requestBody = new HTTPRequestStringBody(formData);
        } else {
            requestBody = new HTTPRequestStringBody("");

        }
        // Argument order differs from get: heads come before queries here.
        apiGateway.post(pathname, heads, queries, requestBody, null, null, getHTTPServiceCallback(responseListener));
    }




    /**
     * Both codes from the response are wrapped as GPCException objects, the request-level one set
     * as the underlying exception of the business one.
     */
    private ServiceCallResponseListener getResponseListener(GPCServiceRequest.GPCServiceRequestFinishListener finishListener) {
        return new ServiceCallResponseListener() {
            @Override
            public void onReponse(ServiceCallResponse response) {

                // With no finish listener the response is discarded.
                if (finishListener != null) {
                    // An exception is built even on success, where the business code is 0, so a
                    // caller tells success by the code "0" rather than by a null exception;
                    // concatenating with "" turns each code into the string that exception()
                    // takes.
                    GPCException exception = GPCException.exception(response.error.businessErrorCode + "");
                    exception.underlyingException(GPCException.exception(response.error.requestError + ""));
                    finishListener.onFinished(exception, response.data);
                }
            }
        };
    }


    private HTTPServiceCallback getHTTPServiceCallback(final ServiceCallResponseListener listener) {
        return new HTTPServiceCallback() {
            @Override
            public void onResponse(HTTPRequest request, HTTPResponse response) {
                ServiceCallResponse serviceCallResponse = new ServiceCallResponse();

                // Only exactly 200 counts as success, with business code 0 and the body text as
                // data; any other status, other 2xx codes included, gets business code 6000 and
                // data stays null. Example: a 204 yields ServiceCallError(204, 6000, "fail").
                if (response.getCode() == 200) {
                    ServiceCallError serviceCallError = new ServiceCallError(response.getCode(), 0, "success");
                    serviceCallResponse.data = response.getBody().getString();
                    serviceCallResponse.error = serviceCallError;
                } else {
                    ServiceCallError serviceCallError = new ServiceCallError(response.getCode(), 6000, "fail");
                    serviceCallResponse.error = serviceCallError;
                }
                listener.onReponse(serviceCallResponse);
            }


            @Override
            public void onConnectionError(HTTPRequest request, HTTPException error) {
                // The business code starts at 3000 and keeps it for INVALID_REQUEST_URL and
                // REQUEST_METHOD_UNSUPPORT; creation and thrown-exception failures become 4000,
                // and every other error kind reuses its own code.
                int businessCode = 3000;
                switch (error.getError()) {
                    case INVALID_REQUEST_URL:
                    case REQUEST_METHOD_UNSUPPORT:
                        break;
                    case CREATE_REQUEST_FAIL:
                    case REQUEST_THROW_EXCEPTION_FAIL:
                    case REQUEST_THROW_RUNTIME_EXCEPTION_FAIL:
                        businessCode = 4000;
                        break;
                    default:
                        businessCode = error.getError().getCode();
                        break;
                }

                // The message is the throwable's message when there is a throwable, and that
                // message can itself be null; without a throwable it stays empty.
                String message = "";
                if (error.getThrowable() != null) {
                    message = error.getThrowable().getMessage();
                }

                ServiceCallError serviceCallError = new ServiceCallError(error.getError().getCode(), businessCode, message);
                ServiceCallResponse serviceCallResponse = new ServiceCallResponse();
                // data is left null on connection errors.
                serviceCallResponse.error = serviceCallError;
                listener.onReponse(serviceCallResponse);
            }
        };
    }


}

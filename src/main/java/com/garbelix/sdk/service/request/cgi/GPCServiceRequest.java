/*
 * Describes one service call as plain data: the verb, the path, query parameters, extra headers, a
 * form body as a map, and the listener for the result. An IServiceCall receives it and runs it.
 * Every field is final and set only in the constructor.
 */
package com.garbelix.sdk.service.request.cgi;

import com.garbelix.wrapper.sdk.error.GPCException;

import java.util.HashMap;

/**
 * One request to a service: method, path, query parameters, extra headers, form body, and who is
 * told the answer.
 */
public class GPCServiceRequest {
    public enum RequestMethod {
        GET, POST, PUT, PATCH
    }

    /**
     * Gets the outcome in one call: an exception describing the failure or success, and the
     * response text.
     */
    public interface GPCServiceRequestFinishListener {
        void onFinished(GPCException exception, String response);
    }

    private final RequestMethod method;
    private final String path;
    private final HashMap<String, String> parameters;
    private final HashMap<String, String> heads;
    private final HashMap<String, String> body;
    private final GPCServiceRequestFinishListener requestFinishListener;

    /**
     * The maps are stored as given, without copying, so later changes by the caller show through
     * the getters; any of them may be null, which this class does not check.
     */
    public GPCServiceRequest(RequestMethod method, String path, HashMap<String, String> parameters, HashMap<String, String> heads,
                             HashMap<String, String> body, GPCServiceRequestFinishListener requestFinishListener) {
        this.method = method;
        this.path = path;
        this.parameters = parameters;
        this.heads = heads;
        this.body = body;
        this.requestFinishListener = requestFinishListener;
    }

    public RequestMethod getMethod() {
        return method;
    }

    public String getPath() {
        return path;
    }

    public HashMap<String, String> getParameters() {
        return parameters;
    }

    public HashMap<String, String> getHeads() {
        return heads;
    }

    public HashMap<String, String> getBody() {
        return body;
    }

    public GPCServiceRequestFinishListener getRequestFinishListener() {
        return requestFinishListener;
    }
}

/*
 * Supplies a header with the installation id from GPCIdsManager to each request that uses this
 * delegate.
 */
package com.garbelix.sdk.service.request.general;

import com.garbelix.sdk.GPCIdsManager;
import com.garbelix.sdk.service.network.http.request.HTTPRequestHeadersDelegate;

import java.util.HashMap;

/** The headers every legacy request carries: the installation id. */
public class GPCDefaultRequestHeaders implements HTTPRequestHeadersDelegate {
    @Override
    public HashMap<String, String> getHeaders() {
        // A new map on each call; HTTPService copies it into the merged headers.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("x-gpc-uiid", GPCIdsManager.sharedInstance().getUIID());
        return headers;
    }
}

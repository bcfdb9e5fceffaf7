package com.garbelix.sdk.utils.common;

import android.content.Context;

import com.garbelix.sdk.service.helper.prefixengine.LinkInfo;

import java.util.List;

/**
 * The server prefixes of one kind of service and the path a request goes to under them.
 */
public interface GPCServiceURLBuilder {
    void setPrefixes(List<LinkInfo> links);

    /**
     * HTTPService tries prefixes in this order, and an empty list fails the request at once.
     */
    List<LinkInfo> getPrefixes();

    void setPath(String path);

    String getPath();

    void setPickPrefix(Context context, LinkInfo select);
}

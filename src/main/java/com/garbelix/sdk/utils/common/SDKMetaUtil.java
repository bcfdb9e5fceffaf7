/*
 * Turns the SDK's name-to-version map into a flat JSON object, one key per entry.
 */
package com.garbelix.sdk.utils.common;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class SDKMetaUtil {

    /** The SDK's parts and versions as JSON; empty without them. */
    public static JSONObject getJson(Map<String, String> sdkMeta) throws JSONException {
        JSONObject json = new JSONObject();
        if (sdkMeta != null) {
            for (Map.Entry<String, String> part : sdkMeta.entrySet()) {
                // Keys are unique in the map, so nothing is overwritten while building.
                json.put(part.getKey(), part.getValue());
            }
        }
        return json;
    }
}

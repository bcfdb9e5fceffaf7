package com.garbelix.sdk.utils.modules;

import com.garbelix.sdk.GPCVersion;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the running SDK is: its parts and their versions.
 */
public class ContextModule {

    public Map<String, String> getSdkMeta() {
        // LinkedHashMap keeps insertion order, so the parts come out in the order they were added.
        Map<String, String> meta = new LinkedHashMap<>();
        meta.put("gpc", new GPCVersion().getInProductionVersionName());
        return meta;
    }
}

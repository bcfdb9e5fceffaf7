package com.garbelix.sdk.service.helper.prefixengine;

import org.json.JSONObject;

/**
 * A non-null result may still hold no prefixes, as when the list is present but empty.
 */
public interface RuleParse {
    /** The server list of the config's meta-data; null when it has none. */
    ServerListModel parse(JSONObject jsonObject);
}

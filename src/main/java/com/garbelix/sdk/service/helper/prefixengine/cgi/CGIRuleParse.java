/*
 * Reads the prefix list under one key of the config JSON into a server list model sorted by
 * weight. The key is "cgi" by default, and subclasses may pass another. The model is backed by a
 * preferences file named after that key.
 */
package com.garbelix.sdk.service.helper.prefixengine.cgi;

import android.content.Context;

import com.garbelix.sdk.service.helper.prefixengine.LinkInfo;
import com.garbelix.sdk.service.helper.prefixengine.RuleParse;
import com.garbelix.sdk.service.helper.prefixengine.ServerListModel;
import com.garbelix.sdk.service.helper.prefixengine.ServerListModelLinkImpl;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The legacy user-service (UMS) servers of the config: "cgi": {"prefixes": [[1 for https,
 * host, weight], ...]}.
 */
public class CGIRuleParse implements RuleParse {
    private final Context context;
    private final String key;

    public CGIRuleParse(Context context) {
        this(context, "cgi");
    }

    protected CGIRuleParse(Context context, String key) {
        this.context = context;
        this.key = key;
    }

    @Override
    public ServerListModel parse(JSONObject jsonObject) {
        // Returns null, not an empty model, when the key's object or its prefixes array is
        // missing.
        JSONArray prefixes = jsonObject.optJSONObject(key) == null ? null : jsonObject.optJSONObject(key).optJSONArray("prefixes");
        if (prefixes == null) {
            return null;
        }
        List<LinkInfo> sal = new ArrayList<>();
        for (int i = 0; i < prefixes.length(); i++) {
            JSONArray prefix = prefixes.optJSONArray(i);
            if (prefix != null && prefix.length() >= 3) {
                sal.add(new LinkInfo((prefix.optInt(0) == 1 ? "https://" : "http://") + prefix.optString(1), prefix.optLong(2)));
            }
        }
        ServerListModelLinkImpl serverList = new ServerListModelLinkImpl(context, key + "_rule_config");
        serverList.setSal(sal);
        return serverList;
    }
}

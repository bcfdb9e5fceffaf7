/*
 * Builds the API gateway server list from the "apis" object of the primary app metadata. Each
 * entry of apis.v1.prefixes becomes a weighted LinkInfo, v1.mode selects the rule mode, and
 * apis.updated_at supplies the timestamp. It returns null when "apis" or "v1" is missing or null,
 * or when reading them throws a JSONException.
 */
package com.garbelix.sdk.service.helper.prefixengine.ag;

import android.content.Context;
import android.text.TextUtils;

import com.garbelix.sdk.service.helper.prefixengine.LinkInfo;
import com.garbelix.sdk.service.helper.prefixengine.RuleParse;
import com.garbelix.sdk.service.helper.prefixengine.SALRuleMode;
import com.garbelix.sdk.service.helper.prefixengine.ServerListModel;
import com.garbelix.sdk.service.helper.prefixengine.ServerListModelLinkImpl;
import com.garbelix.wrapper.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API 网关路由规则解析器
 */
public class APIGatewayRuleParse implements RuleParse {

    private static final String TAG = "APIGatewayRuleParse";
    private static final String APIGATEWAY_RULE_CONFIG_FILENAME = "apigateway_rule_config";
    private Context context;

    public APIGatewayRuleParse(Context context) {
        this.context = context;
    }

    @Override
    public ServerListModel parse(JSONObject jsonObject) {
        JSONObject apisJO;
        JSONObject v1JO;
        // isNull is true both for a missing key and for an explicit JSON null.
        if (jsonObject.isNull("apis")) {
            // 无规则
            return null;
        } else {
            try {
                apisJO = jsonObject.getJSONObject("apis");
                if (apisJO.isNull("v1")) {
                    // 若无v1值则认为获取失败
                    return null;
                }
                v1JO = apisJO.getJSONObject("v1");
                ServerListModelLinkImpl serverList = new ServerListModelLinkImpl(context,APIGATEWAY_RULE_CONFIG_FILENAME);
                List<LinkInfo> sal = new ArrayList<>();

                if (!v1JO.isNull("prefixes")) {
                    JSONArray sals = v1JO.getJSONArray("prefixes");
                    for (int index = 0; index < sals.length(); index++) {
                        JSONArray prefix;
                        // This read sits outside the inner try, so an entry that is not an array
                        // throws to the outer catch and the whole parse returns null.
                        prefix = sals.getJSONArray(index);
                        // Inside this try, a bad field such as a non-numeric weight skips only
                        // that entry.
                        try {
                            if (prefix != null) {
                                // Shorter entries are skipped silently, and elements past the
                                // third are ignored.
                                if (prefix.length() >= 3) {
                                    StringBuilder prefixSB = new StringBuilder();
                                    int type = prefix.getInt(0);
                                    String host = prefix.getString(1);
                                    int weight = prefix.getInt(2);
                                    if (type == 1) {
                                        prefixSB.append("https://");
                                    } else {
                                        prefixSB.append("http://");
                                    }
                                    prefixSB.append(host);
                                    sal.add(new LinkInfo(prefixSB.toString(), weight));
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.e(TAG, "", e);
                        }

                    }
                }
                // This is set even when "prefixes" is missing, which gives an empty list.
                serverList.setSal(sal);

                String mode = null;
                if (v1JO.has("mode")) {
                    mode = v1JO.getString("mode");
                }
                // Any value other than "general" or "pick-over" leaves the model's mode unchanged.
                if (!TextUtils.isEmpty(mode)) {
                    if ("general".equals(mode)) {
                        serverList.setSalRuleMode(SALRuleMode.GENERAL);
                    }
                    if ("pick-over".equals(mode)) {
                        serverList.setSalRuleMode(SALRuleMode.PICK_OVER);
                    }
                }


                String timeStamp = null;
                // This is read from "apis", not from "v1".
                if (apisJO.has("updated_at")) {
                    timeStamp = apisJO.getString("updated_at");
                }
                if (!TextUtils.isEmpty(timeStamp)) {
                    serverList.setUpdatedAt(timeStamp);
                }

                LogUtils.d(TAG, "apigateway-rule:" + serverList);

                return serverList;
            } catch (JSONException e) {
                LogUtils.e(TAG, "", e);
            }
        }
        return null;
    }
}

/*
 * Supplies the prefixes and path for API gateway requests. Prefixes come from setPrefixes or from
 * a pick; when none are set, getPrefixes falls back to default links built once from the matcher's
 * URLs. The prefix methods are synchronized, but the path accessors are not.
 */
package com.garbelix.sdk.service.helper.prefixengine.ag;

import android.content.Context;

import com.garbelix.sdk.service.helper.prefixengine.LinkInfo;
import com.garbelix.sdk.service.helper.prefixengine.RuleType;
import com.garbelix.sdk.utils.common.GPCServiceURLBuilder;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.sdk.utils.modules.matcher.IURLsMatcher;
import com.garbelix.util.BusinessFlowLogger;
import com.garbelix.wrapper.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class APIGatewayURLBuilder implements GPCServiceURLBuilder {

    private static final String TAG = "APIGatewayURLBuilder";

    private final List<LinkInfo> DEFAULT_LINKS = new ArrayList<>();

    private List<LinkInfo> links;
    private String path;

    public APIGatewayURLBuilder(IURLsMatcher matcher) {
        for (String url : matcher.URLs()) {
            // Every default link gets the same weight, 10.
            DEFAULT_LINKS.add(new LinkInfo(url, 10L));
        }
    }

    @Override
    public synchronized void setPrefixes(List<LinkInfo> links) {
        // Stores the caller's list itself, not a copy.
        this.links = links;
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public synchronized List<LinkInfo> getPrefixes() {
        // A new list is built on each call, so callers may change it without touching this
        // builder.
        List<LinkInfo> linkInfoList = new ArrayList<>();
        if (links != null && links.size() > 0) {
            linkInfoList.addAll(links);
        }
        if (linkInfoList.size() == 0) {
            BusinessFlowLogger.logw("APIGateway_PREFIXES", "Use Default Prefixes.");
            linkInfoList.addAll(DEFAULT_LINKS);
        }
        return linkInfoList;
    }

    @Override
    public synchronized void setPickPrefix(Context context, LinkInfo select) {

        LogUtils.d(TAG, "select:" + select);

        // 选择有效服务器
        links = new ArrayList<>();
        links.add(select);
        try {
            // Reports the pick to the manager so that the API gateway model records it; a failure
            // there is logged and the local pick is kept.
            if (ModulesManager.serviceURLBuilderManager() != null) {
                ModulesManager.serviceURLBuilderManager().setPickPrefix(RuleType.APIGATEWAY, select);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

    }

}

/*
 * Holds the UMS prefixes and path for building service URLs. Picking a prefix replaces the held
 * list with that one prefix and reports the pick to the manager under this builder's rule type.
 */
package com.garbelix.sdk.service.helper.prefixengine.cgi;

import android.content.Context;

import com.garbelix.sdk.service.helper.prefixengine.LinkInfo;
import com.garbelix.sdk.service.helper.prefixengine.RuleType;
import com.garbelix.sdk.utils.common.GPCServiceURLBuilder;
import com.garbelix.sdk.utils.modules.ModulesManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The UMS servers' prefixes and path; a picked prefix narrows it to that one.
 */
public class CGIServiceURLBuilder implements GPCServiceURLBuilder {
    private List<LinkInfo> links = new ArrayList<>();
    private String path;

    /**
     * Overriding this changes the rule type that a pick is reported under.
     */
    protected RuleType ruleType() {
        return RuleType.UMS;
    }

    @Override
    public synchronized void setPrefixes(List<LinkInfo> links) {
        this.links = links;
    }

    @Override
    public synchronized List<LinkInfo> getPrefixes() {
        // Callers get a copy, so changing it does not touch the held list.
        return new ArrayList<>(links);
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
    public synchronized void setPickPrefix(Context context, LinkInfo select) {
        links = new ArrayList<>();
        links.add(select);
        ModulesManager.serviceURLBuilderManager().setPickPrefix(ruleType(), select);
    }
}

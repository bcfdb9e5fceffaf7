package com.garbelix.sdk.service.helper.prefixengine;

import java.util.List;

/**
 * The server prefixes of one rule type, in the order requests try them.
 */
public interface ServerListModel {
    /**
     * In GENERAL mode a pick alone does not change the order.
     */
    void setPickPrefix(LinkInfo select);

    List<LinkInfo> getPickPrefix();

    SALRuleMode getSalRuleMode();
}

package com.garbelix.wrapper.sdk.account.passport.view;

import java.io.Serializable;
import java.util.Map;

/**
 * What the passport page needs from the game; it travels to the page's activity as an extra.
 */
public interface IGPCPassportParamsProxy extends Serializable {
    String getUserAgent();

    String getDomain();

    int getScenario();

    boolean getIsForAudting();

    /**
     * Headers are asked for per URL, so they can differ from page to page.
     */
    Map<String, String> getHeaders(String url);
}

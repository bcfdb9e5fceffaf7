/*
 * Holds the eleven constructor values unchanged in final fields and answers
 * IGPCPassportParamsProxy from them. Because that interface is Serializable, the object itself can
 * be passed as an extra. The host comes from family alone, and headers are built afresh for each
 * URL.
 */
package com.garbelix.wrapper.sdk.account.passport.view;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The passport parameters that GPCPassportHelper.enterWeb is given; the page's host follows the
 * family, and its headers are signed by GPCPassportDefaultCommonHeadsBuilder.
 */
public class GPCPassportParamsDefaultProxy implements IGPCPassportParamsProxy {
    private final int scenario;
    private final String gameId;
    private final String secretKey;
    private final boolean isForAudting;
    private final String apiVersion;
    private final String udid;
    private final String uiid;
    private final String userAgent;
    private final int mainColor;
    private final String family;
    private final String familyAlias;

    public GPCPassportParamsDefaultProxy(int scenario, String gameId, String secretKey, boolean isForAudting, String apiVersion,
                                         String udid, String uiid, String userAgent, int mainColor, String family, String familyAlias) {
        this.scenario = scenario;
        this.gameId = gameId;
        this.secretKey = secretKey;
        this.isForAudting = isForAudting;
        this.apiVersion = apiVersion;
        this.udid = udid;
        this.uiid = uiid;
        this.userAgent = userAgent;
        this.mainColor = mainColor;
        this.family = family;
        this.familyAlias = familyAlias;
    }

    @Override
    public String getUserAgent() {
        return userAgent;
    }

    @Override
    public String getDomain() {
        // Lower-casing with Locale.US keeps the host the same under locales that change letters,
        // such as a Turkish locale turning "I" into a dotless "ı". Family "EU" gives a host
        // starting "passport-eu.", and a null family gives "passport-global.".
        return "passport-" + (family == null ? "global" : family.toLowerCase(Locale.US)) + ".sdkvendor.example";
    }

    @Override
    public int getScenario() {
        return scenario;
    }

    @Override
    public boolean getIsForAudting() {
        return isForAudting;
    }

    @Override
    public Map<String, String> getHeaders(String url) {
        // A new builder is made on each call and given the URL with an empty parameter map plus
        // the stored ids and key.
        return new GPCPassportDefaultCommonHeadsBuilder(gameId, secretKey, apiVersion, udid, uiid, familyAlias)
                .build(url, new HashMap<String, String>());
    }
}

package com.garbelix.wrapper.sdk.utils.common;

/**
 * The passport pages on a domain: the login page (its scenario, and whether it is for auditing, to
 * be filled in) and the page it ends on with its result.
 */
public class GPCURLHelper {
    public static String getGPCPassportAuthURL(String domain) {
        // The %s is left for String.format to fill with the scenario. The auditing URL adds a %d
        // for the flag as a number, as in format(url, 1, 0).
        return "https://" + domain + "/embed/login/index?scenario=%s";
    }

    public static String getGPCPassportAuthURLWtihAudting(String domain) {
        return getGPCPassportAuthURL(domain) + "&for_audting=%d";
    }

    public static String getGPCPassportResultURL(String domain) {
        return "https://" + domain + "/embed/login/result";
    }
}

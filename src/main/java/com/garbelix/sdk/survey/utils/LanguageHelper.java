package com.garbelix.sdk.survey.utils;

import android.content.Context;

import java.util.Locale;

/**
 * The survey's language for a game language code: zh-CN or zh-TW for Chinese, else the bare
 * language ("en-US" → "en").
 */
public class LanguageHelper {

    public static String getCurrentLanguageByMapping(Context context, String lang) {
        String code = lang.replace('_', '-');
        String lower = code.toLowerCase(Locale.US);
        // zh-HK and Hant tags also count as zh-TW. This test must come before the plain zh prefix
        // below, which would send them to zh-CN.
        if (lower.equals("zh-tw") || lower.equals("zh-hk") || lower.equals("zh-hant")
                || lower.startsWith("zh-hant-") || lower.startsWith("zh-tw-") || lower.startsWith("zh-hk-")) {
            return "zh-TW";
        }
        if (lower.startsWith("zh")) {
            return "zh-CN";
        }
        int dash = lower.indexOf('-');
        return dash > 0 ? lower.substring(0, dash) : lower;
    }
}

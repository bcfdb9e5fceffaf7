package com.garbelix.sdk.paymentmixture.core.i18n;

import java.util.HashMap;
import java.util.Map;

/**
 * The locale each game id is registered with, so that I18NHelper.init can be given a game id in
 * place of a language code.
 */
public class I18NGameLocales {
    private final Map<String, String> locales = new HashMap<>();

    /**
     * Adding a game id again replaces its locale.
     */
    public synchronized void add(String gameId, String locale) {
        locales.put(gameId, locale);
    }

    /**
     * The locale registered for the code, or the code itself when it is no registered game id.
     */
    public synchronized String localeOf(String code) {
        // With ("1001", "en") added, localeOf("1001") is "en" and localeOf("fr") stays "fr"; a
        // null code gives null.
        String locale = locales.get(code);
        return locale != null ? locale : code;
    }
}

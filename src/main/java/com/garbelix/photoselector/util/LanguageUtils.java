/*
 * Builds a context whose resources resolve in a chosen locale, working on a copy of the current
 * configuration so the original context keeps its settings.
 */
package com.garbelix.photoselector.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LanguageUtils {
    /**
     * The context with its configuration in the given locale.
     */
    public static Context attachLanguages(Context context, Locale locale) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        // Layout direction follows the locale, so right-to-left languages mirror.
        configuration.setLayoutDirection(locale);
        return context.createConfigurationContext(configuration);
    }
}

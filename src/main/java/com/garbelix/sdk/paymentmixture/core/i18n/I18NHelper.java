/*
 * Loads one language's JSON string table from the app's assets into a static JSONObject and
 * answers key lookups from it. init maps the requested code through sGameLocales.localeOf, stores
 * the result, then check reads the matching asset and parses it; loadResourceByLocale falls back
 * to the English file when that read comes back empty. Until a parse succeeds, and again after
 * destroy, both getString overloads log an error and return an empty string. Because
 * sForceLanguageCode starts as "en", getCurrentI18NItem answers EN even before init. All state is
 * static and shared by every caller.
 */
package com.garbelix.sdk.paymentmixture.core.i18n;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.garbelix.sdk.paymentmixture.utils.PLogUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Locale;

import org.json.JSONObject;

public class I18NHelper {
    private static final String TAG = "I18NHelper";

    //for force
    private static String sForceLanguageCode = "en";

    //i18n json
    private static JSONObject sForceJson;

    private static final I18NGameLocales sGameLocales = new I18NGameLocales();

    public static I18NGameLocales getGameLocales() {
        return sGameLocales;
    }

    /**
     * The current item's locale ("zh-rTW" is Chinese of Taiwan).
     */
    public static Locale getLocaleByCurrentI18NItem() {
        // Turns the Android resource form into a BCP 47 tag before parsing, e.g. "zh-rTW" becomes
        // "zh-TW" and "in-rID" becomes "in-ID".
        return Locale.forLanguageTag(getCurrentI18NItem().getLocale().replace("-r", "-"));
    }


    /**
     * Only the parsed table is cleared; the language code stays, so getString logs an error and
     * returns "" until init runs again.
     */
    public static void destroy() {
        sForceJson = null;
    }

    private static void check(Context context) {
        if (context == null) {
            Log.d(TAG, "i18n check context is null");
            return;
        }

        // If reading or parsing throws, sForceJson is not reassigned and keeps its earlier table,
        // which is null on the first run or after destroy.
        if (!TextUtils.isEmpty(sForceLanguageCode)) {
            try {
                Log.i(TAG, "force init:" + sForceLanguageCode);
                String json = loadResourceByLocale(context, sForceLanguageCode);
                Log.i(TAG, "force resource:" + json);
                sForceJson = new JSONObject(json);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        } else {
            PLogUtils.e(TAG, "Please init language code.");
        }
    }

    /**
     * The code is resolved by I18NItem.getItemByLocale, which itself falls back to EN for unknown
     * codes.
     */
    public static I18NItem getCurrentI18NItem() {
        if (!TextUtils.isEmpty(sForceLanguageCode)) {
            return I18NItem.getItemByLocale(sForceLanguageCode);
        } else {
            return I18NItem.EN;
        }
    }

    /**
     * Init i18n
     */
    public static void init(Context context, String languageCode) {
        sForceLanguageCode = sGameLocales.localeOf(languageCode);
        check(context);
    }

    private static String loadResourceByLocale(Context context, String locale) {
        I18NItem item = I18NItem.getItemByLocale(locale);
        String json = getResourceFromAssets(context, item.getFileName());
        // getResourceFromAssets returns "" both for a missing asset and for an empty file, so
        // either case switches to the English table.
        if (TextUtils.isEmpty(json)) {
            json = getResourceFromAssets(context, I18NItem.EN.getFileName());
        }
        return json;
    }

    public static String getString(String key) {
        if (!TextUtils.isEmpty(sForceLanguageCode)) {
            if (sForceJson == null) {
                Log.e(TAG, "please init i18n!");
                return "";
            }
            // optString gives "" for a key absent from the table.
            return sForceJson.optString(key);
        }

        return "";
    }

    public static String getString(String key, Object... args) {
        if (!TextUtils.isEmpty(sForceLanguageCode)) {
            if (sForceJson == null) {
                Log.e(TAG, "please init i18n!");
                return "";
            }

            String result = sForceJson.optString(key);
            // Locale.US keeps number formatting independent of the device locale; the stored
            // string's placeholders must match args, and a missing key formats "".
            return String.format(Locale.US, result, args);
        }

        return "";
    }

    private static String getResourceFromAssets(Context context, String fileName) {
        try {
            InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            // Lines are appended without separators, so line breaks in the asset are dropped; JSON
            // parsing does not need them.
            StringBuilder Result = new StringBuilder();
            while ((line = bufReader.readLine()) != null) Result.append(line);
            return Result.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }

}

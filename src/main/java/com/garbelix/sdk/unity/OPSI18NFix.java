/*
 * Registers a locale for a game ID with the operations SDK's I18N store. A helper enum maps
 * two-character codes to Android-style locale names. The code is taken from characters 4 and 5 of
 * the game ID, and malformed IDs or unknown codes give an English locale.
 */
package com.garbelix.sdk.unity;

import android.text.TextUtils;

import com.garbelix.sdk.paymentmixture.core.i18n.I18NItem;
import com.garbelix.operations.OperationsSDK;

public class OPSI18NFix {

    public static void fixI18N(String gameId) {
        String locale = I18NFixHelper.getLocaleByGameId(gameId);
        OperationsSDK.sharedInstance().getI18N().add(gameId, locale);
    }

    private enum I18NFixHelper {
        EN("01", "en"),
        TW("02", "zh-rTW"),
        DE("05", "de"),
        FR("06", "fr"),
        RU("07", "ru"),
        JP("08", "ja"),
        ES("09", "es"),
        TH("10", "th"),
        ID("11", "in-rID"),
        IT("12", "it"),
        KO("13", "ko"),
        VN("39", "vi"),
        TR("16", "tr-rTR"),
        ARB("18", "ar"),
        CN("19", "zh-rCN"),
        PT("22", "pt"),
        UA("24", "uk-rUA");

        private String code;
        private String locale;

        I18NFixHelper(String code, String locale) {
            this.code = code;
            this.locale = locale;
        }

        public String getCode() {
            return code;
        }

        public String getLocale() {
            return locale;
        }

        /**
         * For example, "ABCD07WXYZ" has length 10, so substring(4, 6) gives "07", which maps to
         * RU, "ru"; "ABCD99WXYZ" matches no code and gives EN, "en". An invalid ID instead takes
         * the locale of I18NItem.EN from the payment core.
         */
        public static String getLocaleByGameId(String gameId) {
            if (!verifyGameId(gameId)) {
                return I18NItem.EN.getLocale();
            }
            return getLocaleByCode(gameId.substring(4, 6));
        }

        private static boolean verifyGameId(String gameId) {
            // Only non-empty IDs of length 10 or 11 pass, which also keeps substring(4, 6) within
            // bounds.
            return TextUtils.isEmpty(gameId) ? false : gameId.length() == 10 || gameId.length() == 11;
        }

        private static String getLocaleByCode(String code) {
            // Linear scan in declaration order; all codes are distinct, so at most one entry can
            // match.
            for(I18NFixHelper item : I18NFixHelper.values()) {
                if (item.code.equals(code)) {
                    return item.locale;
                }
            }
            return EN.locale;
        }

    }
}

/*
 * Lists the supported languages, each pairing an Android resource folder code with a standard
 * language code, and resolves either kind of code to an entry. Several entries share a folder,
 * e.g. TW and TW_U both read "zh-rTW", and ES, ES_CO and ES_CO_U all read "es".
 */
package com.garbelix.sdk.paymentmixture.core.i18n;

public enum I18NItem {

    EN("en", "en"),
    TW("zh-rTW", "zh-tw"),
    TW_U("zh-rTW", "zh-Hant"),
    DE("de", "de"),
    FR("fr", "fr"),
    RU("ru", "ru"),
    JP("ja", "ja"),
    ES("es", "es"),
    TH("th", "th"),
    ID("in-rID", "id"),
    IT("it", "it"),
    KO("ko", "ko"),
    VN("vi", "vi"),
    TR("tr-rTR", "tr"),
    ARB("ar", "ar"),
    CN("zh-rCN", "zh-cn"),
    CN_U("zh-rCN", "zh-Hans"),
    PT("pt", "pt"),
    UA("uk-rUA", "uk"),
    ES_CO("es", "es"),
    ES_CO_U("es", "es-co"),
    VN_ONLY("vi", "vi");

    private String locale;
    private String standardLocale;

    I18NItem(String locale, String standardLocale) {
        this.locale = locale;
        this.standardLocale = standardLocale;
    }

    public String getLocale() {
        return locale;
    }

    /**
     * Standard codes are matched first, then folder codes, each in declaration order, so "es"
     * yields ES and "vi" yields VN; an unmatched or null code yields EN.
     */
    public static I18NItem getItemByLocale(String locale) {
        for (I18NItem i : values()) {
            if (i.standardLocale.equals(locale)) {
                return i;
            }
        }

        for (I18NItem i : values()) {
            if (i.locale.equals(locale)) {
                return i;
            }
        }

        return EN;
    }

    /**
     * For example ID gives "gpc-paymentmixture-i18n/in-rID/strings.json".
     */
    public String getFileName() {
        return "gpc-paymentmixture-i18n/" + locale + "/strings.json";
    }

}

/*
 * Checks that OPSI18NFix.fixI18N, when called with a game id just before I18NHelper.init gets the
 * same id, decides the language init picks: Arabic for one id, the Taiwan locale for another and
 * English for a short id.
 */
package com.syvitia.sdk.unity;

import static org.junit.Assert.assertEquals;

import com.garbelix.sdk.paymentmixture.core.i18n.I18NHelper;
import com.garbelix.sdk.paymentmixture.core.i18n.I18NItem;
import com.garbelix.sdk.unity.OPSI18NFix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OPSI18NFixTest {

    @Test
    public void theGameIdsLanguageCodePicksTheTextsOfInit() {
        OPSI18NFix.fixI18N("1051180201");
        I18NHelper.init(RuntimeEnvironment.getApplication(), "1051180201");
        assertEquals(I18NItem.ARB, I18NHelper.getCurrentI18NItem());

        OPSI18NFix.fixI18N("1051020201");
        I18NHelper.init(RuntimeEnvironment.getApplication(), "1051020201");
        assertEquals(java.util.Locale.TAIWAN, I18NHelper.getLocaleByCurrentI18NItem());

        // This six-character id is shorter than the other two, and it ends in English.
        OPSI18NFix.fixI18N("105199");
        I18NHelper.init(RuntimeEnvironment.getApplication(), "105199");
        assertEquals(I18NItem.EN, I18NHelper.getCurrentI18NItem());
    }
}

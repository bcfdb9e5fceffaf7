package com.zaltatec.sdk.tools;

import android.content.Context;
import android.content.Intent;

/**
 * Holds back an intent that would start a component before the user accepted privacy.
 */
public class IntentChecker {

    /**
     * True means the caller must not start the component.
     */
    public static boolean intercept(Context context, Intent intent, boolean privacyAccepted) {
        if (!privacyAccepted) {
            Logger.debug("IntentChecker", "privacy not accepted, held back: " + intent);
            return true;
        }
        return false;
    }
}

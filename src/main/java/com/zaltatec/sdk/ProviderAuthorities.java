package com.zaltatec.sdk;

import android.content.Context;

/**
 * The authority names (after "<package>:") that the SDK's own providers must be declared with.
 */
public class ProviderAuthorities {

    /**
     * context is unused: the authority is the same for every app.
     */
    public static String getPreferencesAuthority(Context context) {
        return "com.zaltatec.sdk.preferences.provider.LBContentProvider";
    }

    public static String getLifeCycleAuthority(Context context) {
        return "com.zaltatec.sdk.life.LifeCycleContentProvider";
    }
}

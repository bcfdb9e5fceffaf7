package com.garbelix.sdk.unity;

public class GPCGooglePlayLoginUtils {

    private static final String TAG = "GPCGooglePlayLoginUtils";

    public interface GoogleAccountTokenListener{
        /**
         * resultCode is an Activity result code; accountToken is empty rather than null when no
         * token was obtained.
         */
        void onComplete(int resultCode, String accountToken);
    }

    /**
     * Use legacy API to get the Account token
     */
    public static void fetchGoogleTokenLegacy(GoogleAccountTokenListener listener){
        GetGoogleAccountTokenProxyActivity.fetchTokenLegacy(listener);
    }

    /**
     * Use new API to get the Account token
     */
    public static void fetchGoogleToken(GoogleAccountTokenListener listener){
        GetGoogleAccountTokenProxyActivity.fetchToken(listener);
    }
}

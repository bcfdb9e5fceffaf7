package com.garbelix.sdk.unity;

public class GPCVKLoginUtils {
    private static final String TAG = "GPCVKLoginUtils";

    public interface VKAccountTokenListener{
        /**
         * resultCode is an Activity result code; accountToken is empty when login fails or is
         * cancelled.
         */
        void onComplete(int resultCode, String accountToken);
    }

    /**
     * Use VK SDK to get the Account token.
     */
    public static void fetchVKToken(VKAccountTokenListener listener){
        GetVKAccountTokenProxyActivity.fetchToken(listener);
    }

}

/*
 * Throttles device push registration: canRegister allows a call when at least ten seconds have
 * passed since the last allowed call, or when the game id, user id or token differs from it, and
 * then records the new values as the baseline.
 */
package com.garbelix.wrapper.sdk.push.strategy;

import android.text.TextUtils;

public class GPCSwitcherOfDeviceRegister {
    /** Can be registered repeatedly after this interval */
    private static final long INTERVAL_OF_CAN_REPEATEDLY_REGISTER = 10 * 1000;

    private String lastGameId = "";
    private String lastUserId = "";
    private String lastGCMToken = "";
    private long lastRegisteredDatetime = 0;

    /**
     * Register forcibly the next time
     */
    public void registerForciblyNextTime() {
        // Empty ids and a zero time make the next time check pass, because the current millis
        // minus 0 is far above 10000.
        lastGameId = "";
        lastUserId = "";
        lastGCMToken = "";
        lastRegisteredDatetime = 0;
    }

    /**
     * Denied calls leave the cache untouched, so the window counts from the last allowed call. For
     * example, if a call is allowed at 100000 ms, an identical request at 105000 ms gives 5000 <
     * 10000 and returns false.
     */
    public boolean canRegister(String newGameId, String newUserId, String newGCMToken) {
        long currentDatetime = System.currentTimeMillis();

        boolean canCallRegisterAPI =
                (currentDatetime - lastRegisteredDatetime) >= INTERVAL_OF_CAN_REPEATEDLY_REGISTER
                        || !TextUtils.equals(newGameId, lastGameId)
                        || !TextUtils.equals(newUserId, lastUserId)
                        || !TextUtils.equals(newGCMToken, lastGCMToken);

        if(canCallRegisterAPI){
            cacheCurrentRegisteredInfo(newGameId, newUserId, newGCMToken, currentDatetime);
        }

        return canCallRegisterAPI;
    }

    /**
     * Save the newest registration info
     */
    private void cacheCurrentRegisteredInfo(String newGameId, String newUserId, String newGCMToken, long currentDatetime) {
        lastGameId = newGameId;
        lastUserId = newUserId;
        lastGCMToken = newGCMToken;
        lastRegisteredDatetime = currentDatetime;
    }
}

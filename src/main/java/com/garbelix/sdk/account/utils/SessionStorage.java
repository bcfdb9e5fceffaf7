/*
 * Persists the session as separate keys in a private SharedPreferences file and rebuilds it field
 * by field. The SSO token is optional and is stored as a string plus its expiry. Writes use
 * commit, so they reach disk before the call returns. The last refresh timestamp is kept beside
 * the session and reads 0 when it was never saved.
 */
package com.garbelix.sdk.account.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.ssotoken.GPCSSOToken;
import com.garbelix.sdk.utils.common.GPCConstant;

/**
 * Keeps the current session, its web SSO token and the time the session was last refreshed.
 */
public class SessionStorage {
    private final SharedPreferences prefs;

    public SessionStorage(Context context) {
        prefs = context.getSharedPreferences(GPCConstant.PERSISTENCE_FILE_NAME.LOGIN_SESSION, Context.MODE_PRIVATE);
    }

    /** The kept session; a session of login type NONE when none is kept. */
    public GPCSession restoreCacheAsCurrent() {
        GPCSession session = new GPCSession();
        // A stored name must match a GPCLoginType constant, because valueOf throws otherwise.
        session.setLoginType(GPCSDKConstant.GPCLoginType.valueOf(prefs.getString("login_type", GPCSDKConstant.GPCLoginType.NONE.name())));
        session.setIGGId(prefs.getString("igg_id", ""));
        session.setAccesskey(prefs.getString("access_key", ""));
        session.setTimeToVerify(prefs.getString("time_to_verify", ""));
        session.setHasBind(prefs.getBoolean("has_bind", false));
        session.setThirdPlatformId(prefs.getString("third_platform_id", ""));
        session.setThirdPlatformAccessKey(prefs.getString("third_platform_access_key", ""));
        // The token is rebuilt only when one was saved. If the expiry key is missing it defaults
        // to 0, which isValid rejects.
        if (prefs.contains("sso_token")) {
            session.setSsoToken(new GPCSSOToken(prefs.getString("sso_token", null), prefs.getLong("sso_token_expires_at", 0)));
        }
        return session;
    }

    public void storeToCache(GPCSession session) {
        SharedPreferences.Editor editor = prefs.edit()
                .putString("login_type", session.getLoginType().name())
                .putString("igg_id", session.getIGGId())
                .putString("access_key", session.getAccesskey())
                .putString("time_to_verify", session.getTimeToVerify())
                .putBoolean("has_bind", session.isHasBind())
                .putString("third_platform_id", session.getThirdPlatformId())
                .putString("third_platform_access_key", session.getThirdPlatformAccessKey());
        if (session.getSsoToken() != null) {
            editor.putString("sso_token", session.getSsoToken().getSsoToken())
                    .putLong("sso_token_expires_at", session.getSsoToken().getExpiresAt());
        } else {
            // Removing both keys stops a session without a token from restoring an older one.
            editor.remove("sso_token").remove("sso_token_expires_at");
        }
        editor.commit();
    }

    public long readLastRefreshSessionTimestamp() {
        return prefs.getLong("last_refresh_session_timestamp", 0);
    }

    public void saveLastRefreshSessionTimestamp(long timestamp) {
        prefs.edit().putLong("last_refresh_session_timestamp", timestamp).commit();
    }
}

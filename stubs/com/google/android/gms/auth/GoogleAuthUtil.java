// Stand-in for Google's OAuth token helper (com.google.android.gms.auth), a sign-in service: an
// account that the account picker gave gets an access token made on this machine; no account, no
// token.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleAuthUtil {
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException {
        if (accountName == null || accountName.isEmpty()) {
            throw new IOException("no account");
        }
        return "google-access-token-" + UUID.randomUUID();
    }

    /**
     * Does nothing; the library clears the cached token.
     */
    public static void invalidateToken(Context context, String token) {
    }
}

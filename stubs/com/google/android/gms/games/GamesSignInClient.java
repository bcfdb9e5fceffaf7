// Stand-in for Play Games Services' sign-in client (com.google.android.gms.games): authenticated
// once a player has signed in (PlayGames.signInPlayer); a server auth code is then made on this
// machine for the client id asked.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class GamesSignInClient {
    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(PlayGames.signedIn != null));
    }

    /**
     * This stub shows no sign-in screen, unlike Play Games; it only reports the current state.
     */
    public Task<AuthenticationResult> signIn() {
        return Tasks.forResult(new AuthenticationResult(PlayGames.signedIn != null));
    }

    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        if (PlayGames.signedIn == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        return Tasks.forResult("auth-code-" + serverClientId + "-" + UUID.randomUUID());
    }
}

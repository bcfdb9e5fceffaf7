// Stand-in for Play Games Services' players client (com.google.android.gms.games): the current
// player is the one signed in, and with nobody signed in there is none.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    public Task<Player> getCurrentPlayer() {
        Player player = PlayGames.signedIn;
        return player == null ? Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)))
                : Tasks.forResult(player);
    }
}

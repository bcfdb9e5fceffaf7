// Stand-in for Play Games Services v2 (com.google.android.gms.games), a sign-in service: no player
// is signed in on this machine, and signing in ends without one.
package com.google.android.gms.games;

import android.app.Activity;

public class PlayGames {
    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient();
    }
}

// Stand-in for Play Games Services v2 (com.google.android.gms.games), a sign-in service: no player
// is signed in on this machine until a test's own call signs one in (as the player would on Play
// Games' own screen); until then, signing in ends without one.
package com.google.android.gms.games;

import android.app.Activity;

public class PlayGames {
    /** The player signed in on Play Games, or null. */
    static volatile Player signedIn;

    /** A test's own call: the player signs in on Play Games' own screen. */
    public static void signInPlayer(String playerId, String displayName) {
        long now = System.currentTimeMillis();
        signedIn = new Player() {
            public String getPlayerId() {
                return playerId;
            }

            public String getDisplayName() {
                return displayName;
            }

            public String getTitle() {
                return "";
            }

            public long getRetrievedTimestamp() {
                return now;
            }
        };
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient();
    }
}

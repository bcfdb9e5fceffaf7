// Stand-in for Play Games Services' player (com.google.android.gms.games).
package com.google.android.gms.games;

public interface Player {
    String getPlayerId();

    String getDisplayName();

    String getTitle();

    long getRetrievedTimestamp();
}

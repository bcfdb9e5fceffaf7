/*
 * Mutable holder with a getter and setter per field and no checks; a new instance has null strings
 * and a timestamp of 0 until they are set.
 */
package com.garbelix.wrapper.sdk.account.googlepgs.bean;

/**
 * The signed-in Play Games player as the engine reads it.
 */
public class PGSPlayer {
    private String playerId;
    private String displayName;
    private String title;
    /**
     * Only setRetrievedTimestamp changes it; nothing here fixes its unit or checks it against the
     * clock.
     */
    private long retrievedTimestamp;

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getRetrievedTimestamp() {
        return retrievedTimestamp;
    }

    public void setRetrievedTimestamp(long retrievedTimestamp) {
        this.retrievedTimestamp = retrievedTimestamp;
    }
}

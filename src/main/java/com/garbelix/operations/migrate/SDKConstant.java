package com.garbelix.operations.migrate;

/**
 * Holds the constants the migrated SDK modules share.
 */
public class SDKConstant {
    /**
     * The publisher families; SKY_UNION's servers live under the Sky Union domain, the others
     * under the SDK's own.
     */
    public enum Family {
        /**
         * Family names travel on as strings, so renaming a constant changes matching.
         */
        GLOBAL, SKY_UNION, GAMES_HUB, LEGEND_GAMES, XINHAN_GAME, SKYRISE
    }
}

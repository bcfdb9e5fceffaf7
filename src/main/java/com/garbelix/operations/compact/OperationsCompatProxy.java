package com.garbelix.operations.compact;

/**
 * What the game hands the operations SDK about its player: the engine implements it.
 */
public interface OperationsCompatProxy {
    String getUserId();

    String getSecretKey();

    String getGameId();

    void getSSOTokenForWeb(GetWebSSOTokenListener listener);

    interface GetWebSSOTokenListener {
        void onComplete(String code, String token);
    }
}

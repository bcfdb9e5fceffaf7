/*
 * Wraps the Play Games sign-in and players clients, both bound at construction to Unity's current
 * activity, behind four asynchronous calls: check authentication, sign in, request a server auth
 * code for clientID, and fetch the current player. Each call attaches an OnCompleteListener to the
 * Play Games Task and reports to a caller listener with a GPCException code, an Exception and a
 * result value. Failures are split into a throw while starting the task, a failed task with or
 * without an exception, an empty result, and a throw while reading the result, and each kind maps
 * to its own code below. The forceRefreshToken flag is state shared by every server access
 * request.
 */
package com.garbelix.wrapper.sdk.account.googlepgs;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.garbelix.wrapper.sdk.account.googlepgs.bean.PGSPlayer;
import com.garbelix.wrapper.sdk.error.GPCException;
import com.garbelix.wrapper.util.DeviceUtil;
import com.garbelix.wrapper.util.LogUtils;
import com.unity3d.player.UnityPlayer;

public class GPCGooglePGSHelper {
    private static final String TAG = "GPCGooglePGSHelper";

    /**
     * Package that hasInstalled checks for the Play Games app.
     */
    private static final String PLAY_GAMES_PACKAGE_NAME = "com.google.android.play.games";

    /**
     * 1000 * 3 = 3000 milliseconds, or three seconds.
     */
    public static final long TASK_TIMEOUT = 1000 * 3;

    /**
     * isAuthenticated codes: 9000 is a failed task with an exception, 9001 a throw while starting
     * the task, 9002 a failed task with no exception, 9003 a throw while handling the result, and
     * 9005 a timeout.
     */
    public static final String IS_AUTHENTICATED_EXCEPTION_FAIL = "9000";
    public static final String IS_AUTHENTICATED_THROWABLE_FAIL = "9001";
    public static final String IS_AUTHENTICATED_UNKNOWN_FAIL = "9002";
    public static final String IS_AUTHENTICATED_HANDLE_RESULE_THROWABLE_FAIL = "9003";
    public static final String IS_AUTHENTICATED_TASK_TIMEOUT = "9005";

    /**
     * signIn codes follow the same scheme from 9010 to 9013, with 9014 for a timeout.
     */
    public static final String SIGN_IN_EXCEPTION_FAIL = "9010";
    public static final String SIGN_IN_THROWABLE_FAIL = "9011";
    public static final String SIGN_IN_UNKNOWN_FAIL = "9012";
    public static final String SIGN_IN_HANDLE_RESULE_HROWABLE_FAIL = "9013";
    public static final String SIGN_IN_TASK_TIMEOUT = "9014";

    /**
     * requestServerSideAccess codes: 9020 to 9022 follow the scheme above, 9023 marks a successful
     * task with an empty code, 9024 a throw while handling the result, and 9025 a timeout.
     */
    public static final String REQUEST_SERVER_SIDE_ACCESS_EXCEPTION_FAIL = "9020";
    public static final String REQUEST_SERVER_SIDE_ACCESS_THROWABLE_FAIL = "9021";
    public static final String REQUEST_SERVER_SIDE_ACCESS_UNKNOWN_FAIL = "9022";
    public static final String REQUEST_SERVER_SIDE_ACCESS_DATG_EMPTY_FAIL = "9023";
    public static final String REQUEST_SERVER_SIDE_ACCESS_HANDLE_RESULE_THROWABLE_FAIL = "9024";
    public static final String REQUEST_SERVER_SIDE_ACCESS_TASK_TIMEOUT = "9025";

    /**
     * getPlayer codes mirror the server access block, with 9033 marking a successful task that
     * returned a null player.
     */
    public static final String GET_PLAYER_EXCEPTION_FAIL = "9030";
    public static final String GET_PLAYER_THROWABLE_FAIL = "9031";
    public static final String GET_PLAYER_UNKNOWN_FAIL = "9032";
    public static final String GET_PLAYER_UNKNOWN_DATG_EMPTY_FAIL = "9033";
    public static final String GET_PLAYER_HANDLE_RESULE_THROWABLE_FAIL = "9034";
    public static final String GET_PLAYER_TASK_TIMEOUT = "9035";

    private final GamesSignInClient gamesSignInClient;

    private final PlayersClient playersClient;

    /**
     * Captured from UnityPlayer.currentActivity once, in the constructor; hasInstalled uses it and
     * both clients are bound to it, so a later change of activity is not picked up by this
     * instance.
     */
    private Activity activity;

    /**
     * Read on each requestServerSideAccess call; it stays false until setForceRefreshToken changes
     * it.
     */
    private boolean forceRefreshToken = false;

    /**
     * Server client ID passed to every requestServerSideAccess call.
     */
    private final String clientID;

    public GPCGooglePGSHelper(String clientID) {
        // Construct only after Unity's activity exists, because both clients are created from this
        // value right here.
        activity = UnityPlayer.currentActivity;
        gamesSignInClient =
                PlayGames.getGamesSignInClient(activity);

        playersClient = PlayGames.getPlayersClient(activity);

        this.clientID = clientID;
    }

    public boolean hasInstalled() {
        return DeviceUtil.hasInstalled(activity, PLAY_GAMES_PACKAGE_NAME);
    }

    /**
     * 是否在 requestServerSideAccess 時強制刷新
     * @param forceRefreshToken
     */
    public void setForceRefreshToken(boolean forceRefreshToken) {
        this.forceRefreshToken = forceRefreshToken;
    }

    /**
     * 判斷是否已授權登入
     *
     * @param listener listener
     */
    public void isAuthenticated(OnAuthenticateListener listener) {
        LogUtils.i(TAG, "isAuthenticated");
        try {
            // Play Services runs a listener added without an executor on the main thread, so the
            // caller's callback also runs there.
            gamesSignInClient.isAuthenticated().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
                @Override
                public void onComplete(Task<AuthenticationResult> task) {
                    try {
                        LogUtils.i(TAG, "isAuthenticated onComplete " + task.isSuccessful());
                        if (task.isSuccessful()) {
                            LogUtils.i(TAG, "isAuthenticated result: " + task.getResult().isAuthenticated());
                            // A successful task can still report false. The error argument is a
                            // non-null Exception with the message "success", so callers must judge
                            // the outcome by the GPCException and not by whether error is null.
                            listener.onComplete(GPCException.noneException(), new Exception("success"), task.getResult().isAuthenticated());
                        } else {
                            // The null-exception branch maps to 9002 and supplies a synthetic
                            // Exception, so error is never null on a failure.
                            if (task.getException() != null) {
                                LogUtils.e(TAG, "isAuthenticated exception", task.getException());
                                listener.onComplete(GPCException.exception(IS_AUTHENTICATED_EXCEPTION_FAIL), task.getException(), false);
                            } else {
                                LogUtils.e(TAG, "isAuthenticated exception unknown");
                                listener.onComplete(GPCException.exception(IS_AUTHENTICATED_UNKNOWN_FAIL), new Exception("PGS isAuthenticated unknown exception"), false);
                            }
                        }
                    } catch (Throwable throwable) {
                        // A throw while reading the result, or from the caller's own callback,
                        // ends here, so a listener that throws is invoked a second time with 9003
                        // and the throwable wrapped in an Exception.
                        LogUtils.e(TAG, "isAuthenticated Throwable", throwable);
                        listener.onComplete(GPCException.exception(IS_AUTHENTICATED_HANDLE_RESULE_THROWABLE_FAIL), new Exception(throwable), false);
                    }
                }
            });
        } catch (Throwable throwable) {
            // Catches throws from isAuthenticated() or addOnCompleteListener themselves and
            // reports them with 9001.
            LogUtils.e(TAG, "isAuthenticated Throwable", throwable);
            listener.onComplete(GPCException.exception(IS_AUTHENTICATED_THROWABLE_FAIL), new Exception(throwable), false);
        }
    }

    /**
     * 登入
     *
     * @param listener
     */
    public void signIn(final OnSignInListener listener) {
        LogUtils.i(TAG, "signIn");
        try {
            // signIn() can show Play Games UI over the activity the client was built with; its
            // result arrives on the main thread.
            gamesSignInClient.signIn().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
                @Override
                public void onComplete(Task<AuthenticationResult> task) {
                    LogUtils.i(TAG, "signIn onComplete 1");
                    // With a null listener the sign-in still runs, and its result is dropped here.
                    if (listener == null) {
                        LogUtils.i(TAG, "signIn onComplete 2");
                        return;
                    }
                    try {
                        LogUtils.i(TAG, "signIn onComplete 111");
                        LogUtils.i(TAG, "signIn onComplete " + task.isSuccessful());
                        if (task.isSuccessful()) {
                            // Reports the result's authenticated flag, which can be false even
                            // though the code is none.
                            listener.onComplete(GPCException.noneException(), new Exception("success"), task.getResult().isAuthenticated());
                        } else {
                            if (task.getException() != null) {
                                LogUtils.e(TAG, "signIn exception", task.getException());
                                listener.onComplete(GPCException.exception(SIGN_IN_EXCEPTION_FAIL), task.getException(), false);
                            } else {
                                LogUtils.e(TAG, "signIn exception unknown");
                                listener.onComplete(GPCException.exception(SIGN_IN_UNKNOWN_FAIL), new Exception("PGS signIn unknown exception"), false);
                            }
                        }
                    } catch (Throwable throwable) {
                        LogUtils.e(TAG, "signIn Throwable", throwable);
                        listener.onComplete(GPCException.exception(SIGN_IN_HANDLE_RESULE_HROWABLE_FAIL), new Exception(throwable), false);
                    }
                }
            });
        } catch (Throwable throwable) {
            LogUtils.e(TAG, "signIn Throwable", throwable);
            // Reports 9011 when starting sign-in throws.
            listener.onComplete(GPCException.exception(SIGN_IN_THROWABLE_FAIL), new Exception(throwable), false);
            return;
        }

    }

    /**
     * 獲Authorization Code
     *
     * @param listener
     */
    public void requestServerSideAccess(OnRequestServerSideAccessListener listener) {
        LogUtils.i(TAG, "requestServerSideAccess");
        try {
            // clientID and the current forceRefreshToken are read at call time, so change the flag
            // before calling.
            gamesSignInClient.requestServerSideAccess(clientID, forceRefreshToken).addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    try {
                        LogUtils.i(TAG, "requestServerSideAccess onComplete " + task.isSuccessful());
                        if (task.isSuccessful()) {
                            // TextUtils.isEmpty treats both null and "" as empty, and either one
                            // maps to 9023 with an empty token.
                            if (!TextUtils.isEmpty(task.getResult())) {
                                listener.onComplete(GPCException.noneException(), new Exception("success"), task.getResult().toString());
                            } else {
                                LogUtils.e(TAG, "requestServerSideAccess result is null");
                                listener.onComplete(GPCException.exception(REQUEST_SERVER_SIDE_ACCESS_DATG_EMPTY_FAIL), new Exception("PGS requestServerSideAccess result is null"), "");
                            }
                        } else {
                            if (task.getException() != null) {
                                LogUtils.e(TAG, "requestServerSideAccess exception", task.getException());
                                // Every failure path passes "" as the token rather than null.
                                listener.onComplete(GPCException.exception(REQUEST_SERVER_SIDE_ACCESS_EXCEPTION_FAIL), task.getException(), "");
                            } else {
                                LogUtils.e(TAG, "requestServerSideAccess exception unknown");
                                listener.onComplete(GPCException.exception(REQUEST_SERVER_SIDE_ACCESS_UNKNOWN_FAIL), new Exception("PGS requestServerSideAccess unknown exception"), "");
                            }
                        }
                    } catch (Throwable throwable) {
                        LogUtils.e(TAG, "requestServerSideAccess Throwable", throwable);
                        listener.onComplete(GPCException.exception(REQUEST_SERVER_SIDE_ACCESS_HANDLE_RESULE_THROWABLE_FAIL), new Exception(throwable), "");
                    }
                }
            });
        } catch (Throwable throwable) {
            LogUtils.e(TAG, "requestServerSideAccess Throwable", throwable);
            listener.onComplete(GPCException.exception(REQUEST_SERVER_SIDE_ACCESS_THROWABLE_FAIL), new Exception(throwable), "");
            return;
        }

    }

    /**
     * 获取当前player信息
     *
     * @param listener
     */
    public void getPlayer(final OnGetPlayerListener listener) {
        LogUtils.i(TAG, "getPlayer");
        try {
            playersClient.getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<com.google.android.gms.games.Player>() {
                @Override
                public void onComplete(Task<com.google.android.gms.games.Player> task) {
                    try {
                        LogUtils.i(TAG, "getPlayer onComplete " + task.isSuccessful());
                        if (task.isSuccessful()) {
                            com.google.android.gms.games.Player localPlayer = task.getResult();
                            if (localPlayer != null) {
                                // Copies the player ID, display name, title and retrieval
                                // timestamp of the Play Games Player into a PGSPlayer for the
                                // caller.
                                PGSPlayer player = new PGSPlayer();
                                player.setPlayerId(localPlayer.getPlayerId());
                                player.setDisplayName(localPlayer.getDisplayName());
                                player.setTitle(localPlayer.getTitle());
                                player.setRetrievedTimestamp(localPlayer.getRetrievedTimestamp());
                                LogUtils.d(TAG, "player :" + localPlayer.getPlayerId()
                                        + ", " + localPlayer.getDisplayName());
                                // Unlike the other success paths, error is null here; on every
                                // failure path the player is null.
                                listener.onComplete(GPCException.noneException(), null, player);
                            } else {
                                LogUtils.e(TAG, "getPlayer result is null");
                                listener.onComplete(GPCException.exception(GET_PLAYER_UNKNOWN_DATG_EMPTY_FAIL), new Exception("PGS getPlayer result is null"), null);
                            }
                        } else {
                            if (task.getException() != null) {
                                LogUtils.e(TAG, "getPlayer exception", task.getException());
                                listener.onComplete(GPCException.exception(GET_PLAYER_EXCEPTION_FAIL), task.getException(), null);
                            } else {
                                LogUtils.e(TAG, "getPlayer exception unknown");
                                listener.onComplete(GPCException.exception(GET_PLAYER_UNKNOWN_FAIL), new Exception("PGS getPlayer unknown exception"), null);
                            }
                        }
                    } catch (Throwable throwable) {
                        LogUtils.e(TAG, "getPlayer Throwable", throwable);
                        listener.onComplete(GPCException.exception(GET_PLAYER_HANDLE_RESULE_THROWABLE_FAIL), new Exception(throwable), null);
                    }
                }
            });
        } catch (Throwable throwable) {
            LogUtils.e(TAG, "getPlayer Throwable", throwable);
            listener.onComplete(GPCException.exception(GET_PLAYER_THROWABLE_FAIL), new Exception(throwable), null);
            return;
        }


    }

    /**
     * Receives isAuthenticated results; isAuthenticated is false on every error path.
     */
    public interface OnAuthenticateListener {
        /**
         * 回傳資料
         *
         * @param exception 錯誤資訊類別
         * @param error     錯誤資訊
         */
        void onComplete(GPCException exception, Exception error, boolean isAuthenticated);
    }

    /**
     * Receives signIn results; isSignIn is false on every error path.
     */
    public interface OnSignInListener {
        /**
         * 回傳資料
         *
         * @param exception 錯誤資訊類別
         * @param error     錯誤資訊
         */
        void onComplete(GPCException exception, Exception error, boolean isSignIn);
    }

    /**
     * Receives requestServerSideAccess results; jobToken is the non-empty code from Play Games on
     * success and "" on every other path.
     */
    public interface OnRequestServerSideAccessListener {
        /**
         * 回傳資料
         *
         * @param exception      錯誤資訊類別
         * @param error          錯誤資訊
         * @param jobToken 授權碼
         */
        void onComplete(GPCException exception, Exception error, String jobToken);
    }

    /**
     * Receives getPlayer results: the copied PGSPlayer on success, or null on any failure.
     */
    public interface OnGetPlayerListener {
        /**
         * 回傳資料
         *
         * @param exception 錯誤資訊類別
         * @param error           錯誤資訊
         * @param player          玩家資訊
         */
        void onComplete(GPCException exception, Exception error, PGSPlayer player);
    }

}

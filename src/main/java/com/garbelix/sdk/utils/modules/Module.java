package com.garbelix.sdk.utils.modules;

import android.content.Context;

import com.garbelix.sdk.GPCConfiguration;

/**
 * A part of the SDK that ModulesManager starts and tells of id changes.
 */
public interface Module {
    /**
     * ModulesManager calls onPreInit on the thread that calls initialize, then onAsyncInit and
     * onInitFinish on its own thread.
     */
    void onPreInit(Context context, GPCConfiguration configuration);

    void onAsyncInit();

    void onInitFinish();

    void onDestroy();

    void onIGXIdChange(String oldIGXId, String newIGXId);

    void onSessionIdChange(String oldSessionId, String newSessionId);

    void onGameIdChange(String oldGameId, String newGameId);
}

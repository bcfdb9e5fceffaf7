package com.zaltatec.sdk.life;

import android.content.Context;

/**
 * Whether this process may still start components: not once it is being killed.
 */
public class ProcessLifecycle {

    /**
     * Once set, it is never cleared in this class, so the process stays not ready.
     */
    private static volatile boolean killing;

    public static boolean isReady(Context context) {
        return !killing;
    }

    public static void onKillProcess(Context context, int pid) {
        // Only the kill of this very process counts; other pids are ignored.
        if (pid == android.os.Process.myPid()) {
            killing = true;
        }
    }
}

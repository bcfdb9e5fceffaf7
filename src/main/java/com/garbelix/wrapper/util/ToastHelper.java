/*
 * A null currentActivity drops the message silently. Otherwise the toast is created inside
 * runOnUiThread, since Toast needs a thread with a Looper and callers may be on any other thread.
 */
package com.garbelix.wrapper.util;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

/**
 * Shows a short toast over the game's activity, from any thread.
 */
public class ToastHelper {
    public static void showToast(final String message) {
        final Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

// Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer): a plain view with
// the static members the project calls. No engine logic; UnitySendMessage prints its arguments.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
    }

    /**
     * Does nothing in this stub, unlike Unity, which shuts the player down.
     */
    public void quit() {
    }
}

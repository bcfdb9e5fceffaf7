package com.garbelix.sdk.survey.utils;

import android.app.Dialog;
import android.view.View;
import android.view.Window;

/**
 * Keeps a dialog full screen over the game: system bars hidden until swiped in.
 */
public class ImmersiveUtils {

    public static void immersive(Dialog dialog) {
        Window window = dialog == null ? null : dialog.getWindow();
        if (window == null) {
            return;
        }
        // The LAYOUT_ flags lay the content out under the bars, so it does not jump when a swipe
        // shows them for a moment.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}

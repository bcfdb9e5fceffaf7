package com.garbelix.operations.utils;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/**
 * Whether the activity's screen has a cutout at its top, and how tall it is.
 */
public class NotchScreenUtils {
    public static boolean isNotchScreen(Activity activity) {
        return getNotchScreeHeigth(activity) > 0;
    }

    public static int getNotchScreeHeigth(Activity activity) {
        // There is no cutout API before Android 9 (P), so older screens count as having none.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0;
        }
        // The insets are null until the decor view is attached, which also yields 0.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }
}

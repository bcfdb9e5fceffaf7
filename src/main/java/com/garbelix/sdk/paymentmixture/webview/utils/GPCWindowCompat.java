package com.garbelix.sdk.paymentmixture.webview.utils;

import android.graphics.Color;
import android.view.Window;

import androidx.core.view.WindowCompat;

/**
 * Lets a window draw behind the system bars, which become transparent; InsetsHelper then pads the
 * content by the bars' insets.
 */
public class GPCWindowCompat {
    public static void enableEdgeToEdge(Window window) {
        // With decor fitting off, content lays out under the bars and must apply the insets
        // itself.
        WindowCompat.setDecorFitsSystemWindows(window, false);
        // Bars are made transparent so the content drawn under them shows through.
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }
}

/*
 * Handles window insets for edge-to-edge screens and dialogs. Each apply method installs a
 * ViewCompat insets listener that reruns on every insets dispatch and returns the insets
 * unconsumed, so child views still receive them. applyPlaceHolderHeight sizes a spacer view
 * directly, while applyRootViewInsets reports the top height and side and bottom margins to a
 * caller-supplied listener that does the layout.
 */
package com.garbelix.sdk.paymentmixture.webview.utils;

import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class InsetsHelper {

    public static void enableEdgeToEdge(Window window) {
        if (window == null) return;
        // Only API 21 to 34 get the manual edge-to-edge setup; older and newer versions are left
        // as they are.
        if (Build.VERSION.SDK_INT < 35 && Build.VERSION.SDK_INT >= 21) {
            GPCWindowCompat.enableEdgeToEdge(window);
        }
    }

    public static void applyPlaceHolderHeight(final View placeholderView){
        ViewCompat.setOnApplyWindowInsetsListener(placeholderView, (v, insets) -> {
            Insets systemBar = insets.getInsets(WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.displayCutout());
            ViewGroup.LayoutParams placeholderLp = v.getLayoutParams();
            // The spacer covers the status bar and any top cutout together, e.g. a 24px status bar
            // with no cutout gives a 24px tall placeholder.
            placeholderLp.height = systemBar.top;
            v.setLayoutParams(placeholderLp);
            return insets;
        });
    }

    public static void applyDialogDecorViewInsets(final View decorView){
        ViewCompat.setOnApplyWindowInsetsListener(decorView, (v,insets)->{

            //for the window size in dialog
            decorView.setPadding(0,0,0,0);


            return insets;
        });
    }


    public static void applyRootViewInsets(final View rootView,final OnTitleBarInsetsChangedListener callback) {
        // With no callback no listener is installed, so the root view keeps its default inset
        // handling.
        if (callback == null)return;
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, windowInsets) -> {
            // Orientation is read on each dispatch, so the margins follow rotation.
            int orientation = rootView.getResources().getConfiguration().orientation;
            Insets navInset = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
            Insets statusCutoutInset = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.displayCutout());
            callback.onPlaceholderHeightChanged(statusCutoutInset.top);
            // In landscape the side with the larger navigation inset holds the navigation bar and
            // gets that width, while the other side gets the cutout inset, e.g. nav 48px on the
            // right and cutout 80px on the left gives margins (80, 48, 0).
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                rootView.setPadding(0, 0, 0, 0);
                if (navInset.right > navInset.left) {
                    //left cutout
                    callback.onFuncMarginChanged(statusCutoutInset.left, navInset.right, 0);
                } else if (navInset.right < navInset.left) {
                    //right cutout
                    callback.onFuncMarginChanged(navInset.left, statusCutoutInset.right, 0);
                } else {
                    // Equal side navigation insets, such as zero on both sides, mean the bar is at
                    // the bottom, so both sides take the cutout inset and the bottom takes the
                    // navigation height.
                    callback.onFuncMarginChanged(statusCutoutInset.left, statusCutoutInset.right, navInset.bottom);
                }
            } else {
                rootView.setPadding(0, 0, 0, 0);
                // In portrait only the bottom margin is set, equal to the navigation bar height.
                callback.onFuncMarginChanged(0,0,navInset.bottom);
            }
            return windowInsets;
        });
    }

    public interface OnTitleBarInsetsChangedListener{
        void onPlaceholderHeightChanged(int topHeight);
        void onFuncMarginChanged(int marginLeft,int marginRight,int marginBottom);
    }
}

/*
 * Handles window insets for edge-to-edge layouts. One static call turns on edge-to-edge drawing on
 * API 21 to 34. Two others install inset listeners: one sizes a status-bar placeholder view, the
 * other pads a root view and reports title-bar margins through OnTitleBarInsetsChangedListener.
 * ViewCompat keeps one inset listener per view, so calling either method again on the same view
 * replaces the earlier listener.
 */
package com.garbelix.photoselector.util;

import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.garbelix.sdk.paymentmixture.webview.utils.GPCWindowCompat;

public class InsetsHelper {

    /**
     * 仅在API 21至34之间调用{@link GPCWindowCompat#enableEdgeToEdge(Window window)}，API 35及以上不做处理
     * @param window 需要处理边缘到边缘模式的Window对象
     */
    public static void enableEdgeToEdge(Window window) {
        if (null == window) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT < 35) {
                if (Build.VERSION.SDK_INT >= 21) {
                    GPCWindowCompat.enableEdgeToEdge(window);
                }
            }
        } catch (Exception e) {
            // Any exception from the compat call is logged and swallowed, so the window keeps its
            // default layout and the caller goes on.
            Log.e("InsetsHelper", "Failed to enable edge-to-edge mode", e);
        }
    }

    /**
     * 通过{@link ViewCompat#setOnApplyWindowInsetsListener}监听WindowInsets，
     * 将状态栏与刘海区域的顶部高度设置为占位View的高度
     * @param viewPlaceholder 占位View
     */
    public static void applyPlaceHolderHeight(View viewPlaceholder) {
        ViewCompat.setOnApplyWindowInsetsListener(viewPlaceholder, (view, windowInsets) -> {
            // Combining the two types takes the larger inset on each side: a 24 px status bar
            // under a 32 px cutout gives a height of 32.
            Insets systemInsets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars() |
                    WindowInsetsCompat.Type.displayCutout());
            ViewGroup.LayoutParams placeholderHeightLayoutParams = view.getLayoutParams();
            placeholderHeightLayoutParams.height = systemInsets.top;
            view.setLayoutParams(placeholderHeightLayoutParams);
            // Insets are returned unconsumed so child views and later listeners still receive
            // them.
            return windowInsets;
        });
    }

    /**
     * 通过接口回调功能区margin值与占位View高度变化
     * @param rootView Activity中ROOT View
     * @param onTitleBarInsetsChangedListener 处理功能区Margin变化时的回调接口
     */
    public static void applyRootViewInsets(View rootView, OnTitleBarInsetsChangedListener onTitleBarInsetsChangedListener) {
        if (null == onTitleBarInsetsChangedListener) {
            return;
        }
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (view, windowInsets) -> {
            // Orientation is read on every inset dispatch, so a rotation that delivers new insets
            // switches between the padding branch and the margin branch.
            int orientation = view.getResources().getConfiguration().orientation;
            Insets navigationBars = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
            Insets statusBars = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars() |
                    WindowInsetsCompat.Type.displayCutout());
            // 每次收到WindowInsets时回调状态栏高度
            onTitleBarInsetsChangedListener.onPlaceholderHeightChanged(statusBars.top);
            // For example, in landscape with the navigation bar on the right at 96 px and a left
            // cutout of 80 px, the listener reports start 96 and end 80, and the view has no
            // padding.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // 横屏时不设置内边距，左右margin值通过回调交给调用方处理
                view.setPadding(0, 0, 0, 0);

                // 根据导航栏所在的一侧判断横屏方向
                if (navigationBars.right > navigationBars.left) {
                    // 导航栏在右侧：起始间距取导航栏右侧宽度，结束间距取状态栏与刘海区域的左侧宽度
                    onTitleBarInsetsChangedListener.onFuncMarginChanged(navigationBars.right, statusBars.left);
                } else {
                    // 导航栏在左侧：起始间距取导航栏左侧宽度，结束间距取状态栏与刘海区域的右侧宽度
                    onTitleBarInsetsChangedListener.onFuncMarginChanged(navigationBars.left, statusBars.right);
                }
            } else {
                // 竖屏模式下底部留出导航栏高度，功能区左右间距重置为0
                view.setPadding(0, 0, 0, navigationBars.bottom);
                onTitleBarInsetsChangedListener.onFuncMarginChanged(0, 0);
            }
            return windowInsets;
        });
    }

    /**
     * Callback for applyRootViewInsets. onPlaceholderHeightChanged fires on every dispatch, before
     * onFuncMarginChanged, and both run on each inset pass.
     */
    public interface OnTitleBarInsetsChangedListener {

        /**
         * 横屏时回调功能区左右间距，竖屏时功能区左右间距重置为 0
         * @param marginStartValue 功能区起始侧间距
         * @param marginEndValue 功能区结束侧间距
         */
        void onFuncMarginChanged(int marginStartValue, int marginEndValue);

        /**
         * Receives the top of the combined status-bar and cutout insets, the same value
         * applyPlaceHolderHeight uses for the placeholder.
         */
        void onPlaceholderHeightChanged(int statusBarHeight);
    }
}

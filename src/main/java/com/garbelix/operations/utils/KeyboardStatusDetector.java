/*
 * Watches a registered activity's decor view on every global layout and tells the listener only
 * when the keyboard's shown state flips. registerActivity drops any earlier registration first,
 * and destory unhooks it.
 */
package com.garbelix.operations.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells its listener when the soft keyboard of a registered activity shows or hides, with the
 * root view's height and the keyboard's.
 */
public class KeyboardStatusDetector {
    private KeyboardVisibilityListener listener;
    private View rootView;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private boolean visible;

    public void setVisibilityListener(KeyboardVisibilityListener listener) {
        this.listener = listener;
    }

    public void registerActivity(Activity activity) {
        // Unhooks any earlier activity, so this detector keeps at most one layout listener
        // attached.
        destory();
        rootView = activity.getWindow().getDecorView();
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                rootView.getWindowVisibleDisplayFrame(frame);
                int rootHeight = rootView.getHeight();
                // The root height below the visible frame counts as keyboard, e.g. root 2000 and
                // frame bottom 1200 give 800.
                int imeHeight = rootHeight - frame.bottom;
                // Shown only above a quarter of the root: with root 2000, 800 is shown and 100 is
                // not.
                boolean shown = imeHeight > rootHeight / 4;
                // With no listener, visible stays unchanged, so the flip is still reported once a
                // listener is set.
                if (shown != visible && listener != null) {
                    visible = shown;
                    listener.onVisibilityChanged(shown, rootHeight, imeHeight);
                }
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void destory() {
        if (rootView != null && layoutListener != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        rootView = null;
        layoutListener = null;
    }
}

/*
 * Keeps a full-screen window's content above the soft keyboard by resizing the content view to the
 * visible display frame on every global layout. The constructor attaches the listener, and the
 * listener keeps the instance alive, so the static helpers create it and keep no reference.
 */
package com.garbelix.operations.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * Full-screen windows don't shrink for the soft keyboard: this fits the content to the visible
 * frame whenever it changes.
 */
public class AndroidBug5497Workaround {
    private final View content;
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity.getWindow());
    }

    public static void assistDialog(Dialog dialog) {
        if (dialog.getWindow() != null) {
            new AndroidBug5497Workaround(dialog.getWindow());
        }
    }

    private AndroidBug5497Workaround(Window window) {
        FrameLayout frame = window.getDecorView().findViewById(android.R.id.content);
        // Resizing the first child leaves the content frame itself at full size; when there is no
        // child yet, the frame is resized instead.
        content = frame.getChildCount() > 0 ? frame.getChildAt(0) : frame;
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect frame = new Rect();
        content.getWindowVisibleDisplayFrame(frame);
        int usableHeightNow = frame.bottom - frame.top;
        // Acts only when the visible height changes; caching the height stops a loop, since
        // requestLayout triggers another global layout.
        if (usableHeightNow != usableHeightPrevious && usableHeightNow > 0) {
            ViewGroup.LayoutParams params = content.getLayoutParams();
            int full = content.getRootView().getHeight();
            // More than a quarter of the root hidden is taken to be the keyboard. On a 2000 px
            // root, a visible height of 1200 hides 800, which is over 500, so the content gets
            // 1200; a visible 1900 hides only 100 and the content returns to MATCH_PARENT.
            params.height = full - usableHeightNow > full / 4 ? usableHeightNow : ViewGroup.LayoutParams.MATCH_PARENT;
            content.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}

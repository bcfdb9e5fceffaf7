/*
 * assistDialog must be called once the dialog's content view exists: with no first child under
 * android.R.id.content it returns and registers nothing. Otherwise the listener stays on that
 * child and sets its height to the visible frame's height.
 */
package com.garbelix.wrapper.sdk.utils.common;

import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Full-screen windows do not shrink for the soft keyboard (Android issue 5497): this resizes the
 * dialog's content to the visible area whenever that changes.
 */
public class AndroidBug5497Workaround {
    public static void assistDialog(Dialog dialog) {
        final FrameLayout content = dialog.getWindow().getDecorView().findViewById(android.R.id.content);
        final View child = content.getChildAt(0);
        if (child == null) {
            return;
        }
        child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int usableHeightPrevious;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                child.getWindowVisibleDisplayFrame(visible);
                int usableHeight = visible.bottom - visible.top;
                // Zero and unchanged heights are skipped, which ends the loop that requestLayout
                // starts by causing another layout pass. For example, a frame shrinking to 1100 px
                // sets 1100 once, and the next pass sees no change.
                if (usableHeight != usableHeightPrevious && usableHeight > 0) {
                    child.getLayoutParams().height = usableHeight;
                    child.requestLayout();
                    usableHeightPrevious = usableHeight;
                }
            }
        });
    }
}

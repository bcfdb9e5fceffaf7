package com.garbelix.sdk.survey.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * A full-screen dialog does not shrink for the soft keyboard (Android issue 5497): its content is
 * resized to the visible area whenever that changes.
 */
public class AndroidBug5497WorkaroundDialog {

    public static void assistDialog(final View content) {
        if (content == null) {
            return;
        }
        content.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            content.getWindowVisibleDisplayFrame(visible);
            ViewGroup.LayoutParams params = content.getLayoutParams();
            // The visible height, e.g. a frame from top 0 to bottom 1500 gives 1500 while the
            // keyboard covers the rest.
            int height = visible.bottom - visible.top;
            // Relayout happens only on a real change, so the layout this triggers does not loop. A
            // zero height is ignored.
            if (params != null && height > 0 && params.height != height) {
                params.height = height;
                content.requestLayout();
            }
        });
    }
}

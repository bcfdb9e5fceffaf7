package com.garbelix.operations.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * Watches an activity's visible frame and tells its listener when the soft keyboard shows or hides,
 * with the keyboard's height.
 */
public class KeyboardUtils {
    private final Activity activity;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private boolean visible;

    public interface KeyboardListener {
        void onKeyboardVisible(boolean visible, int height);
    }

    public KeyboardUtils(Activity activity) {
        this.activity = activity;
    }

    public void addOnSoftKeyBoardVisibleListener(final KeyboardListener listener) {
        if (activity == null) {
            return;
        }
        final View decorView = activity.getWindow().getDecorView();
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                decorView.getWindowVisibleDisplayFrame(frame);
                int height = decorView.getRootView().getHeight() - frame.bottom;
                boolean shown = height > decorView.getRootView().getHeight() / 4;
                if (shown != visible) {
                    visible = shown;
                    listener.onKeyboardVisible(shown, shown ? height : 0);
                }
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void removeOnSoftKeyBoardVisibleListener() {
        if (activity != null && layoutListener != null) {
            activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
    }

    public static void hideInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}

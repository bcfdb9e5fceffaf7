/*
 * Adapts KeyboardStatusDetector for one activity: adding a listener registers the detector on the
 * activity's decor view, removing it unhooks the detector, and hideInput closes the keyboard for
 * the focused view.
 */
package com.garbelix.operations.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Watches an activity's visible frame and tells its listener when the soft keyboard shows or hides,
 * with the keyboard's height.
 */
public class KeyboardUtils {
    private final Activity activity;
    private final KeyboardStatusDetector detector = new KeyboardStatusDetector();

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
        // Passes 0 when hidden instead of any small gap left below the visible frame.
        detector.setVisibilityListener((visible, rootViewHeight, imeHeight) -> listener.onKeyboardVisible(visible, visible ? imeHeight : 0));
        detector.registerActivity(activity);
    }

    public void removeOnSoftKeyBoardVisibleListener() {
        detector.destory();
    }

    public static void hideInput(Activity activity) {
        // With nothing focused there is no window token, so the keyboard is left alone.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}

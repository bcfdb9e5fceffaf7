package com.garbelix.photoselector.base;

import android.app.Dialog;
import android.content.Context;

/**
 * The SDK screens' dialog: back presses go to handleOnBackPressed first.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public BaseDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * True when the screen took the back press itself.
     */
    public boolean handleOnBackPressed() {
        // By default no back press is taken. Subclasses that handle it themselves return true.
        return false;
    }
}

/*
 * Provides an abstract dialog base. The dialog sits at the bottom of the activity's window at full
 * width and content height, uses a dialog animation style, and can be cancelled by back or by a
 * touch outside it. The constructor builds the content at once through prepare, which asks the
 * subclass for its view with getView and then calls initView. Back handling always goes through
 * handleOnBackPressed, both from the legacy onBackPressed override and, on Android 13 and later,
 * from a callback registered with the dialog's back dispatcher.
 */
package com.garbelix.sdk.paymentmixture.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.annotation.NonNull;

import com.garbelix.sdk.paymentmixture.R;

public abstract class BaseBottomDialog extends Dialog {

    private static final String TAG = "BaseBottomDialog";
    protected Activity activity;
    protected View view;
    /**
     * Holds the method reference registered in the constructor; it stays null below Android 13.
     */
    private OnBackInvokedCallback onBackInvokedCallback;


    /**
     * Uses the fullscreen payment dialog theme, then gets the same bottom window layout as the
     * two-argument constructor.
     */
    public BaseBottomDialog(@NonNull Activity activity) {
        this(activity, R.style.Theme_GPCPaymentDialog_Fullscreen);
    }

    public BaseBottomDialog(@NonNull Activity activity, int theme) {
        super(activity, theme);
        this.activity = activity;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onBackInvokedCallback = this::onBackInvokedCallback;
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, onBackInvokedCallback);
        }
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setWindowAnimations(R.style.GPCPaymentBottomDialog_Animation);
        }
        // prepare runs inside the base constructor, so getView and initView run before any
        // subclass constructor body; subclass fields assigned there are still null or default at
        // that point.
        prepare();
    }

    protected void prepare() {
        view = getView();
        setContentView(view);
        initView();
    }

    public abstract View getView();

    public abstract void initView();

    @TargetApi(Build.VERSION_CODES.TIRAMISU)
    @SuppressWarnings("unused")
    private void onBackInvokedCallback() {
        // Back is consumed only when the subclass returns true; otherwise the dialog is cancelled if cancelable.
        if (!handleOnBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Returning true from handleOnBackPressed keeps the dialog open; false falls through to
        // the framework behavior, which cancels a cancelable dialog.
        if (!handleOnBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * @return true if handle, false if not handle and will dismiss this dialog.
     */
    @SuppressWarnings("SameReturnValue")
    protected boolean handleOnBackPressed() {
        return false;
    }


}

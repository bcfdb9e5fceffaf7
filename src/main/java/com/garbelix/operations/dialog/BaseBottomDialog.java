package com.garbelix.operations.dialog;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.window.OnBackInvokedDispatcher;

import androidx.annotation.NonNull;

import com.garbelix.operations.sdk.R;

/**
 * A dialog at the bottom of the screen, full width; subclasses give its layout and set up its
 * views. Back goes to handleOnBackPressed first.
 */
public abstract class BaseBottomDialog extends android.app.Dialog {
    protected View view;

    public BaseBottomDialog(@NonNull Context context) {
        this(context, R.style.FullScreen);
    }

    public BaseBottomDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, () -> {
                if (!handleOnBackPressed()) {
                    dismiss();
                }
            });
        }
        setCanceledOnTouchOutside(true);
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getWindow().setGravity(Gravity.BOTTOM);
        }
        view = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
        setContentView(view);
        initView();
    }

    public abstract int getLayoutId();

    public abstract void initView();

    @Override
    public void onBackPressed() {
        if (!handleOnBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * True when the dialog took the back press itself.
     */
    public boolean handleOnBackPressed() {
        return false;
    }
}

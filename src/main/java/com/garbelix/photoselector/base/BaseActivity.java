package com.garbelix.photoselector.base;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;

/**
 * The SDK screens' activity: back presses go to handleOnBackPressed first.
 */
public class BaseActivity extends Activity {

    /**
     * True when the screen took the back press itself.
     */
    public boolean handleOnBackPressed() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // The system closes the screen only when no subclass took the press.
        if (!handleOnBackPressed()) {
            super.onBackPressed();
        }
    }

    public int getStatusBarHeight(Context context) {
        // The height is read from the platform's dimen, and is 0 when the device has none.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Before Android 15 the screen draws under the status bar itself (later ones do so anyway).
     */
    public void setSystemUiVisibilityBelow15(Activity activity) {
        // 35 is Android 15's API level.
        if (Build.VERSION.SDK_INT < 35) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }
}

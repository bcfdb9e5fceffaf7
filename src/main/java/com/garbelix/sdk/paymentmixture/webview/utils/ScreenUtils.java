/*
 * Reads the display size in pixels from the WindowManager; the two methods use the same lookup and
 * differ only in returning the width or the height.
 */
package com.garbelix.sdk.paymentmixture.webview.utils;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

public final class ScreenUtils {

    /**
     *
     * @return  The width of device screen in pixel
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        if (wm == null) {
            // -1 means no window service was available, so callers must check for it before using
            // the result as a size.
            return -1;
        }

        Point point = new Point();

        // From API 17, getRealSize gives the full display including system decoration such as the
        // navigation bar; older versions only offer getSize, which leaves that area out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealSize(point);
        } else {
            wm.getDefaultDisplay().getSize(point);
        }

        return point.x;

    }

    /**
     * @return  The height of device screen in pixel
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        if(wm == null) {
            return -1;
        }

        Point point = new Point();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealSize(point);
        } else {
            wm.getDefaultDisplay().getSize(point);
        }

        return point.y;

    }
}

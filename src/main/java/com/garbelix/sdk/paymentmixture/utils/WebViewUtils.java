/*
 * Opens a URL in an external app by sending an ACTION_VIEW intent built from the parsed string.
 * Any exception from parsing or from starting the activity is logged and swallowed, so callers get
 * no failure signal.
 */
package com.garbelix.sdk.paymentmixture.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class WebViewUtils {

    private static final String TAG = "WebViewUtils";

    /**
     * 使用系统浏览器打开链接
     */
    public static void showURL(Context context, String url) {
        // A caller whose static type is Context always lands in the Context variant, even when the
        // object is an Activity; the instanceof check there then skips the extra flag.
        showURLWithOuterView(context, url);
    }

    /**
     * 使用系统浏览器打开链接
     */
    public static void showURL(Activity activity, String url) {
        showURLWithOuterView(activity, url);
    }

    public static void showURLWithOuterView(Activity activity, String url) {
        try {
            Uri uri = Uri.parse(url);
            // Starting from an Activity needs no extra task flag.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            PLogUtils.e(TAG, "", e);
        }
    }

    /**
     * A non-Activity context gets FLAG_ACTIVITY_NEW_TASK so that starting the activity works;
     * any exception from starting it is logged here and swallowed.
     */
    public static void showURLWithOuterView(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            PLogUtils.e(TAG, "", e);
        }
    }
}

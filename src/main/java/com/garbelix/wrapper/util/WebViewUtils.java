/*
 * Opens a URL in whatever app handles an ACTION_VIEW intent; each public showURL overload passes
 * straight through to the matching showURLWithOuterView, which is picked by the caller's static
 * type.
 */
package com.garbelix.wrapper.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class WebViewUtils {

    private static final String TAG = "WebViewUtils";

    /**
     * 对外
     *
     * @param aContext 上下文
     */
    public static void showURL(Context aContext, String aUrl) {
        showURLWithOuterView(aContext, aUrl);
    }

    /**
     * 对外
     *
     * @param aAppCompatActivity 上下文
     */
    public static void showURL(Activity aAppCompatActivity, String aUrl) {
        showURLWithOuterView(aAppCompatActivity, aUrl);
    }

    public static void showURLWithOuterView(Activity aActivity, String aUrl) {
        try {
            Uri uri = Uri.parse(aUrl);
            aActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }

    /**
     * Any failure from parsing or starting the activity, such as no app able to handle the URI, is
     * logged and swallowed, so callers get no signal that nothing opened.
     */
    public static void showURLWithOuterView(Context aContext, String aUrl) {
        try {
            Uri uri = Uri.parse(aUrl);
            aContext.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }

}

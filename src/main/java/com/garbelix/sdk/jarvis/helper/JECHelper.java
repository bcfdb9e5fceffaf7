/*
 * Builds the flat JSON description used by the detailed device event. It takes hardware and OS
 * fields from Build, the default locale and time zone, the screen size and density, and the total
 * memory from the activity manager.
 */
package com.garbelix.sdk.jarvis.helper;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The detailed device description of the sdk.device.detailed event.
 */
public class JECHelper {

    public static JSONObject value(Context context, Activity activity) {
        JSONObject json = new JSONObject();
        try {
            json.put("platform", "Android");
            json.put("model", Build.MODEL);
            json.put("brand", Build.BRAND);
            json.put("manufacturer", Build.MANUFACTURER);
            json.put("board", Build.BOARD);
            json.put("hardware", Build.HARDWARE);
            json.put("os", Build.VERSION.SDK_INT);
            json.put("os_release", Build.VERSION.RELEASE);
            // Stored as one bracketed text, such as [arm64-v8a, armeabi-v7a], not as a JSON array.
            json.put("abis", Arrays.toString(Build.SUPPORTED_ABIS));
            json.put("locale", Locale.getDefault().toString());
            json.put("timezone", TimeZone.getDefault().getID());
            // Uses the activity's resources when an activity is given and the context's otherwise.
            // The result reads as width x height @ dpi, for example 1080x2400@440.
            DisplayMetrics metrics = (activity != null ? activity : context).getResources().getDisplayMetrics();
            json.put("screen", metrics.widthPixels + "x" + metrics.heightPixels + "@" + metrics.densityDpi);
            ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
            ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
            json.put("memory_total", memory.totalMem);
        } catch (JSONException e) {
            // the keys above are plain strings
        }
        return json;
    }
}

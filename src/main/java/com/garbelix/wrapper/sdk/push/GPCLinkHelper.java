/*
 * Stores the type, link and original data of a notification in the "remote_notification_link"
 * SharedPreferences file and reads them back. cacheLink takes an explicit Context and commits all
 * three values in one edit. The getters and clean use UnityPlayer.currentActivity instead, so
 * reads need the Unity activity to be present. Missing values read back as empty strings, except
 * getOriginalData, which returns null for an empty cache. clean blanks the three values rather
 * than removing the keys.
 */
package com.garbelix.wrapper.sdk.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.garbelix.wrapper.util.LogUtils;
import com.unity3d.player.UnityPlayer;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GPCLinkHelper {
    private static final String TAG = "GPCLinkHelper";

    private static final String LINK_INFO_CACHE_FILE_NAME = "remote_notification_link";
    private static final String TYPE = "type";
    private static final String LINK = "link";
    private static final String ORIGINAL_DATA = "original_data";

    /**
     * Every bundle key is put into a JSON object. A null bundle, or a JSONException partway
     * through, leaves cacheData as "", so the previous original data is always overwritten on each
     * call.
     */
    public static void cacheLink(Context context, String type, String link,  Bundle bundle) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LINK_INFO_CACHE_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(TYPE, type).putString(LINK, link);
        String cacheData = "";
        if (bundle != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                Set<String> keySet = bundle.keySet();
                for (String key : keySet) {
                    jsonObject.put(key, bundle.get(key));
                }
                cacheData = jsonObject.toString();
                LogUtils.i(TAG, "[GPCPush] ButtonEvent => cacheData : " + cacheData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        edit.putString(ORIGINAL_DATA, cacheData);
        edit.commit();
    }

    public static String getType() {
        SharedPreferences sharedPreferences = UnityPlayer.currentActivity.getSharedPreferences(LINK_INFO_CACHE_FILE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(TYPE, "");
    }

    public static String getLink() {
        SharedPreferences sharedPreferences = UnityPlayer.currentActivity.getSharedPreferences(LINK_INFO_CACHE_FILE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(LINK, "");
    }

    /**
     * Returns "" when there is no cache, the key is missing or JSON null, or parsing fails.
     * Non-string values come back as text; for example, a cached {"level":3} with key "level"
     * gives "3".
     */
    public static String getCustomValue(String key) {
        SharedPreferences sharedPreferences = UnityPlayer.currentActivity.getSharedPreferences(LINK_INFO_CACHE_FILE_NAME, Context.MODE_PRIVATE);
        String cacheData = sharedPreferences.getString(ORIGINAL_DATA, "");
        String value = "";
        if (cacheData != null && cacheData.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(cacheData);
                if (!jsonObject.isNull(key)) {
                    value = jsonObject.getString(key);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Unlike the other getters, an empty cache gives null rather than "".
     */
    public static String getOriginalData() {
        SharedPreferences sharedPreferences = UnityPlayer.currentActivity.getSharedPreferences(LINK_INFO_CACHE_FILE_NAME, Context.MODE_PRIVATE);
        String cacheData = sharedPreferences.getString(ORIGINAL_DATA, "");
        if (cacheData != null && cacheData.length() > 0) {
            return cacheData;
        }
        return null;
    }

    public static void clean() {
        LogUtils.d(TAG, "clean");
        // With no current activity the cache is left untouched.
        if (UnityPlayer.currentActivity == null) {
            return;
        }
        SharedPreferences sharedPreferences = UnityPlayer.currentActivity.getSharedPreferences(LINK_INFO_CACHE_FILE_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(TYPE, "").putString(LINK, "").putString(ORIGINAL_DATA, "").commit();
    }
}

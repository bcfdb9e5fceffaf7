/*
 * Caches the notification link for the app after the activity resumes, and reports each resumed or
 * new intent to GPCMessageMarker. On resume it reads the extras that GPCRichNotificationHelper
 * puts into its notification intents: source, extra or button_extra, and original_data. It passes
 * them to GPCLinkHelper.cacheLink. It then blanks the link extras on the same Intent object. With
 * no extras, or on any exception, the cached link is cleared instead. The remaining lifecycle
 * callbacks do nothing.
 */
package com.garbelix.wrapper.sdk.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garbelix.wrapper.sdk.bridge.IGPCBridgeUnityMainActivityLifeCycle;
import com.garbelix.wrapper.util.LogUtils;

public class GPCPushUnityMainActivityLifeCycle implements IGPCBridgeUnityMainActivityLifeCycle {

    private static final String TAG = "GPCPushUnityMainActivityLifeCycle";

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onStart(Context context, Intent intent) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onResume(Context context, Intent intent) {
        try {
            LogUtils.i(TAG, "[GPCPush] intent.getExtras is null:" + (intent.getExtras() == null));
            if (intent.getExtras() != null) {
                // Source is appended to an empty string, so the int 2 from a button tap becomes
                // "2". With no source key, type stays "".
                String type = "";
                // 得到扩展字段里的 source
                if (intent.getExtras().containsKey("source")) {
                    type += intent.getExtras().getInt("source");
                }

                // 得到跳转链接
                String link;
                // Content-tap intents always carry an "extra" key, even when its value is null, so
                // button_extra is read only for button-tap intents, which have no "extra" key.
                if (intent.getExtras().containsKey("extra")) {
                    link = intent.getExtras().getString("extra");
                } else {
                    // 没有 extra 时读取 button_extra
                    link = intent.getExtras().getString("button_extra");
                }

                LogUtils.i(TAG, "[GPCPush] ButtonEvent => type : " + type + ",link : " + link);
                LogUtils.i(TAG, "[GPCPush] ButtonEvent => Extras : " + intent.getExtras().toString());

                Bundle originalData = intent.getExtras().getBundle("original_data");
                LogUtils.i(TAG, "[GPCPush] ButtonEvent => originalData : " + originalData);

                // 缓存链接和原始数据
                GPCLinkHelper.cacheLink(context, type, link, originalData);

                // 清除extra和button_extra
                intent.putExtra("extra", "");
                // Both keys now exist with "", so a later resume of this same intent takes the
                // "extra" branch and caches an empty link instead of the old one.
                intent.putExtra("button_extra", "");
            } else {
                // 清除缓存的链接数据
                GPCLinkHelper.clean();
            }
        } catch (Exception ex) {
            // Any failure while reading extras clears the cache, so no partial link from this
            // intent stays cached.
            LogUtils.w(TAG, "onResume", ex);
            GPCLinkHelper.clean();
        }
        // This runs on every resume, after the link has been cached or cleared, whichever branch
        // ran and even after an exception.
        GPCMessageMarker.openMessage(context, intent);
    }


    @Override
    public void onStop(Context context, Intent intent) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onNewIntent(Context context, Intent intent) {
        LogUtils.i(TAG, "onNewIntent");

        // A new intent is only reported to the marker here; its link extras are read later, when
        // onResume runs.
        GPCMessageMarker.openMessage(context, intent);
    }

    @Override
    public void onPause(Context context, Intent intent) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

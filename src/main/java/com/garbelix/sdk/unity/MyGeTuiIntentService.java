/*
 * Builds the push message handler used by this service. It looks up icons and the title by
 * resource name at runtime, and it uses the flag pushInGameForQa on the sibling messaging service
 * to decide whether notifications show in game.
 */
package com.garbelix.sdk.unity;

import android.content.res.Resources;

import com.garbelix.wrapper.sdk.push.GPCGeTuiIntentService;
import com.garbelix.wrapper.sdk.push.GPCPushMessageHandler;

import java.util.Random;

/**
 * The GeTui side's service, as MyFirebaseMessagingService is the FCM side's: its messages show
 * with the same icons and title.
 */
public class MyGeTuiIntentService extends GPCGeTuiIntentService {

    @Override
    public GPCPushMessageHandler getGPCPushMessageHandler() {
        // Read once here and captured by the anonymous handler below.
        final Resources res = getResources();
        final String pkgName = getPackageName();
        return new GPCPushMessageHandler(getApplicationContext()) {
            @Override
            public int notificationLargeIcon() {
                // getIdentifier returns 0 when the app has no drawable with this name.
                return res.getIdentifier("notification_large_icon", "drawable", pkgName);
            }

            @Override
            public int notificationSmallIcon() {
                return res.getIdentifier("notification_small_icon", "drawable", pkgName);
            }

            @Override
            protected int notificationId() {
                // A random id from 0 to 49999, so a new message usually does not replace an
                // earlier notification; two equal ids can still collide.
                return new Random().nextInt(50000);
            }

            @Override
            protected boolean areNotificationsEnabledInGame() {
                return MyFirebaseMessagingService.pushInGameForQa;
            }

            @Override
            protected String notificationTitle() {
                // A two-step lookup: the string "gpc_sdk_app_name_key" holds the name of another
                // string resource, whose value is the title. If either name is missing,
                // getIdentifier gives 0 and getString throws.
                String appKey = res.getString(res.getIdentifier("gpc_sdk_app_name_key", "string", pkgName));
                return res.getString(res.getIdentifier(appKey, "string", pkgName));
            }
        };
    }
}

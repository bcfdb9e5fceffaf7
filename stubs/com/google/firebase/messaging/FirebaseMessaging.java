// Stand-in for Firebase Cloud Messaging's client (com.google.firebase.messaging), a push service:
// the registration token is made on this machine, once per process, and, as FCM does with a new
// token, handed to the app's messaging service (the one its manifest gives MESSAGING_EVENT).
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;
import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private static String token;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            // This stub makes a new token in each process; Firebase keeps the token across
            // restarts.
            token = "fcm-" + UUID.randomUUID();
            Application app = ActivityThread.currentApplication();
            List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
                    new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(app.getPackageName()), 0);
            if (!services.isEmpty()) {
                app.startService(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN)
                        .setClassName(app, services.get(0).serviceInfo.name).putExtra("token", token));
            }
        }
        return Tasks.forResult(token);
    }
}

/*
 * Exercises push registration and notification display for FCM and GeTui in a Robolectric app
 * whose main activity is faked as the top running task. Registration is observed through JSON task
 * files written under task/push in the external files directory, which registered() polls until a
 * register task with matching data appears. Incoming messages are fed straight into the messaging
 * service, and their effects are read from the shadow notification manager. Registration and
 * picture fetching can finish off the test thread, so checks go through waitFor, which retries for
 * about five seconds. Each test first resets the push singletons and token statics and saves the
 * same device ids.
 */
package com.garbelix.wrapper.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.garbelix.sdk.SdkTestSupport.resetStatics;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.garbelix.sdk.unity.MyFirebaseMessagingService;
import com.garbelix.sdk.unity.MyGeTuiIntentService;
import com.garbelix.wrapper.sdk.bridge.GPCSDKBridgeWrapper;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;
import com.syvitia.sdk.unity.USDKDemoCustomMainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<USDKDemoCustomMainActivity> main;

    @Before
    public void startTheGame() throws Exception {
        // The push singletons and the FCM token live in statics: each test starts them again.
        resetStatics(GPCFCMPushNotification.class, GPCGeTuiPushNotification.class, FirebaseMessaging.class);
        // Listing the main activity as both top and base of the only running task makes the app
        // appear in the foreground to anything that asks the activity manager.
        main = Robolectric.buildActivity(USDKDemoCustomMainActivity.class).setup();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = task.baseActivity = main.get().getComponentName();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
        // These ids are expected to appear in register task data, for example game id 1051180201
        // and user id 42 in the first test.
        GPCPushNotificationHelper.saveRegisterDeviceInfo("1051180201", "42", "udid-1", "uiid-1");
        // Set so that messages arriving while the game is in front still post notifications; it is
        // cleared again after every test.
        MyFirebaseMessagingService.pushInGameForQa = true;
    }

    @After
    public void reset() {
        MyFirebaseMessagingService.pushInGameForQa = false;
    }

    @Test
    public void fcmInitializeQueuesARegisterTaskWithTheTokenAndIds() throws Exception {
        GPCFCMPushNotification.sharedInstance().initialize();
        // Any register task passes this check. Its data must carry type FCM, the saved ids and a
        // reg_id that starts with fcm-.
        JSONObject data = registered(d -> true);
        assertEquals("FCM", data.getString("push_message_type"));
        assertEquals("42", data.getString("user_id"));
        assertEquals("1051180201", data.getString("gameid"));
        assertTrue(data.getString("reg_id").startsWith("fcm-"));
    }

    @Test
    public void aNewFcmTokenReachesTheMessagingServiceAndAppsFlyer() throws Exception {
        GPCFCMPushNotification.sharedInstance().initialize();
        // Initialization is expected to start a service carrying the new token. That same intent
        // is replayed into the messaging service while output is captured, because the token
        // forwarding can only be seen in the printed lines.
        Intent newToken = waitFor(() -> shadowOf(app).getNextStartedService());
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Robolectric.buildService(MyFirebaseMessagingService.class, newToken).create().startCommand(0, 1);
        } finally {
            System.setOut(out);
        }
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertTrue(printed.toString().contains("AppsFlyer uninstall token " + token));
    }

    @Test
    public void fcmRegistersAgainWhenAnIdChangesAndWhenForced() throws Exception {
        GPCFCMPushNotification fcm = GPCFCMPushNotification.sharedInstance();
        // Changing userId to 43 should queue a register task that carries the new id.
        fcm.SDKValueChanged("userId", "43");
        registered(d -> "43".equals(d.getString("user_id")));
        // Deleting the queued tasks first means the second wait can only pass on a task written
        // after this point, here after the forced flag is set and the same userId value is sent
        // again.
        for (File f : pushTasks().listFiles()) {
            f.delete();
        }
        fcm.OnForciblyRegisterForNextTime();
        fcm.SDKValueChanged("userId", "43");
        registered(d -> "43".equals(d.getString("user_id")));
    }

    @Test
    public void geTuiRegistersItsClientIdAndShowsItsMessages() throws Exception {
        GPCGeTuiPushNotification.sharedInstance().initialize();
        // The service intent started by initialize carries a client_id extra. Running it should
        // register that id as reg_id with type GETUI.
        Intent clientId = waitFor(() -> shadowOf(app).getNextStartedService());
        Robolectric.buildService(MyGeTuiIntentService.class, clientId).create().startCommand(0, 1);
        JSONObject data = registered(d -> d.getString("push_message_type").equals("GETUI"));
        assertEquals(clientId.getStringExtra("client_id"), data.getString("reg_id"));

        // A GeTui payload is a JSON string whose msg becomes the notification text. The poll idles
        // the main looper because the posting may be queued there.
        Robolectric.buildService(MyGeTuiIntentService.class, new Intent(app, MyGeTuiIntentService.class)
                .putExtra("payload", "{\"m_qid\":\"g1\",\"msg\":\"From GeTui\"}")).create().startCommand(0, 2);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return notifications().isEmpty() ? null : posted("From GeTui");
        });
    }

    @Test
    public void plainAndRichMessagesPostTheirNotificationsAndATapCachesTheLink() {
        receive(message("m_qid", "q1", "msg", "Hello"));
        // With ex_layout 1 the notification text is expected to be ex_content rather than msg,
        // which is why the rich notification is looked up by "Body".
        receive(message("m_qid", "q2", "msg", "Rich", "ex_layout", "1", "ex_content", "Body", "extra", "https://link.example/b"));
        assertEquals(2, notifications().size());
        Notification plain = posted("Hello");
        Notification rich = posted("Body");
        assertEquals("Kingdoms Mobile", plain.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Set up before any tap is replayed. A tap is replayed by pausing the activity, delivering
        // the notification's saved content intent as a new intent, and resuming.
        GPCPushNotificationHelper.registerUnityMainActivityLifeCycle();
        GPCSDKBridgeWrapper.postLifeCycleCacheEvent();
        main.pause().newIntent(shadowOf(rich.contentIntent).getSavedIntent()).resume();

        // Tapping the rich notification caches its extra link and removes only that notification.
        // Tapping the plain one afterwards leaves none.
        assertEquals("https://link.example/b", GPCLinkHelper.getLink());
        assertEquals(List.of(plain), notifications());
        main.pause().newIntent(shadowOf(plain.contentIntent).getSavedIntent()).resume();
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void aRichPictureIsFetchedFromItsUrl() throws Exception {
        byte[] png = readResource("picture.png");
        // Port 0 lets the system pick a free local port, which is read back to build the picture
        // URL. The server is stopped in the finally block.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/picture.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/picture.png";
            // Layout 2 takes its title from ex_title and its picture from ex_image_url. The
            // notification may only appear after the download, hence the polling wait.
            receive(message("m_qid", "q3", "msg", "Look", "ex_layout", "2", "ex_title", "Event", "ex_image_url", url));
            Notification n = waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idle();
                return notifications().isEmpty() ? null : notifications().get(0);
            });
            assertEquals("Event", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertTrue(n.extras.containsKey(Notification.EXTRA_PICTURE));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void messagesAreShownOnlyWhenAllowedAndMarkedByArrivalState() {
        // While the faked top activity is running the state is online, and with the QA flag off a
        // message posts nothing.
        assertEquals(GPCMessageMarker.MESSAGE_STATE_ONLINE_ARRIVAL, GPCMessageMarker.getMessageState(app));
        MyFirebaseMessagingService.pushInGameForQa = false;
        receive(message("m_qid", "q4", "msg", "In game"));
        assertTrue(notifications().isEmpty());

        // Pausing and stopping the activity switches the state to offline. Of the four messages
        // that follow, only the plain one is expected to post; the one with m_crm, the one with an
        // empty msg and the one with m_source 1 produce nothing.
        main.pause().stop();
        assertEquals(GPCMessageMarker.MESSAGE_STATE_OFFLINE_ARRIVAL, GPCMessageMarker.getMessageState(app));
        receive(message("m_qid", "q5", "msg", "Away"));
        receive(message("m_qid", "q6", "msg", "Ignored", "m_crm", "crm"));
        receive(message("m_qid", "q7", "msg", ""));
        receive(message("m_qid", "q8", "msg", "Ours", "m_source", "1"));
        assertEquals(1, notifications().size());
        posted("Away");
    }

    private File pushTasks() {
        return new File(app.getExternalFilesDir(null), "task/push");
    }

    /** The data of the queued register task, once there is one that passes the check. */
    private JSONObject registered(JsonCheck check) throws Exception {
        return waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            // listFiles returns null while the directory does not exist yet. That case is treated
            // as no tasks, so the poll keeps going.
            File[] files = pushTasks().listFiles();
            for (File f : files == null ? new File[0] : files) {
                JSONObject task = new JSONObject(new String(Files.readAllBytes(f.toPath())));
                // Each task file holds a function name and a data object, and only register tasks
                // are passed to the check.
                if ("register".equals(task.getString("function")) && check.test(task.getJSONObject("data"))) {
                    return task.getJSONObject("data");
                }
            }
            return null;
        });
    }

    /**
     * Works like a predicate but may throw, so checks can use JSONObject getters that throw
     * JSONException.
     */
    private interface JsonCheck {
        boolean test(JSONObject data) throws Exception;
    }

    private void receive(Bundle data) {
        // Uses a fresh service for each message, then idles the main looper so that any work it
        // posted runs before the caller asserts.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes alternating keys and values; an odd count reads past the end of the array on the last
     * key.
     */
    private static Bundle message(String... keyValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) {
            bundle.putString(keyValues[i], keyValues[i + 1]);
        }
        return bundle;
    }

    private Notification posted(String text) {
        for (Notification n : notifications()) {
            // String.valueOf keeps a missing text from throwing here. When no notification
            // matches, the lookup ends in an AssertionError that names the text.
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return n;
            }
        }
        throw new AssertionError("no notification says " + text);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static <T> T waitFor(Callable<T> check) throws Exception {
        // Up to 100 tries 50 ms apart, about five seconds in all, returning the first non-null
        // result. A check that never returns anything but null ends in a "timed out"
        // AssertionError.
        for (int i = 0; i < 100; i++) {
            T value = check.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    private static byte[] readResource(String name) throws Exception {
        // Reads from the test classpath; a missing resource gives a null stream and fails at
        // readAllBytes.
        try (InputStream in = PushTest.class.getClassLoader().getResourceAsStream(name)) {
            return in.readAllBytes();
        }
    }
}

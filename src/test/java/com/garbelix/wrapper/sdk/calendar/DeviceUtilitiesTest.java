/*
 * Runs device-facing helpers against one Robolectric-built demo main activity that each test gets
 * fresh from startTheGame. The helpers covered are calendar permissions, calendar, event and
 * reminder create-query-update-delete through a registered calendar provider, permission-key
 * requests through PermissionsHelper, the in-app rating prompt and its confirmation dialog, the
 * uninstall-tracking file, the emoji edit box and the JavaScript bridge. Permission flows are
 * driven by reading the request the activity recorded, granting it on the shadow application and
 * then feeding the result back in. The grant has to come before the result callback so that later
 * permission checks see it.
 */
package com.garbelix.wrapper.sdk.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Editable;
import android.text.style.ImageSpan;

import com.android.providers.calendar.CalendarProvider;
import com.garbelix.sdk.unity.GPCAndroidJavaScriptBridge;
import com.garbelix.sdk.unity.GPCDistributorAppStoreV2;
import com.garbelix.wrapper.sdk.apprating.DistributorAppStore;
import com.garbelix.wrapper.sdk.permissions.PermissionsHelper;
import com.syvitia.ad.wrapper.sdk.IGGADSDK;
import com.syvitia.sdk.unity.USDKDemoCustomMainActivity;
import com.torlerel.nativeeditbox.CustomEmojiEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilitiesTest {
    /**
     * Rebuilt before every test through Robolectric's full setup, so no activity state carries
     * over from an earlier test.
     */
    private USDKDemoCustomMainActivity activity;

    @Before
    public void startTheGame() {
        activity = Robolectric.buildActivity(USDKDemoCustomMainActivity.class).setup().get();
    }

    @Test
    public void calendarPermissionThenCalendarEventAndReminderRoundTrip() {
        // Registers the calendar provider under the com.android.calendar authority, so the
        // helper's inserts and queries reach a real provider inside the test.
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        // Holds the values the callback reports: index 0 for read, index 1 for write.
        int[] answer = new int[2];
        GPCCalendarHelper.requestPermissions(7, (read, write) -> {
            answer[0] = read;
            answer[1] = write;
        });
        // Grants exactly the permissions the helper asked for, whatever that list is, then replays
        // the result under the same request code 7 that was passed to requestPermissions.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(activity.getApplication()).grantPermissions(asked);
        activity.onRequestPermissionsResult(7, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(1, answer[0]);
        assertEquals(1, answer[1]);
        assertEquals(1, GPCCalendarHelper.hasPermission());
        // An empty result under the same code is expected to change both reported values to 2,
        // where the granted result gave 1.
        activity.onRequestPermissionsResult(7, new String[0], new int[0]);
        assertEquals(2, answer[0]);
        assertEquals(2, answer[1]);

        // The returned row id is the parent of the event, whose id in turn is the parent of the
        // reminder, so the inserts must run in this order.
        long calendarId = GPCCalendarHelper.insertCalendar("game", "guild", "Guild", 255, "game", "UTC", null, null, null,
                700, null, false, false, false, 5, true);
        long eventId = GPCCalendarHelper.insertEvent(calendarId, 2000, 4000, "Raid", "Guild raid", "UTC", "Castle", 0, false, 0,
                null, null, 0, null, 0, null, null, null, null, false, false, false, true, false, false, null, 0, false, null,
                false, null, 0, null, null, null, 0, 0, null, null, null, null, null, null, null, null, null, null, null);
        long reminderId = GPCCalendarHelper.insertReminder(eventId, 15, 1);
        assertEquals("Guild", GPCCalendarHelper.queryCalendar(calendarId).displayName);
        // Matching ids come back as one string with each id followed by a semicolon. The event
        // spans 2000 to 4000, so the range 1000 to 5000 returns it, while a range starting at 2500
        // begins after the event's start and returns no ids.
        assertEquals(eventId + ";", GPCCalendarHelper.queryEventsByTimeRange(1000, 5000));
        assertEquals("", GPCCalendarHelper.queryEventsByTimeRange(2500, 5000));
        assertEquals(15, GPCCalendarHelper.queryRemindersByEventId(eventId).get(0).minutes);

        assertTrue(GPCCalendarHelper.updateEvent(eventId, 2000, 4500, "Raid two", "Guild raid", "UTC", "Castle"));
        assertEquals("Raid two", GPCCalendarHelper.queryEvent(eventId).title);
        assertTrue(GPCCalendarHelper.updateReminder(reminderId, 30, 1));
        assertEquals(30, GPCCalendarHelper.queryReminder(reminderId).minutes);

        // Deletes go child first. A second delete of the same event is expected to return false
        // because the row is already gone, and the deleted calendar then queries as null.
        assertTrue(GPCCalendarHelper.deleteReminder(reminderId));
        assertTrue(GPCCalendarHelper.deleteEvent(eventId));
        assertFalse(GPCCalendarHelper.deleteEvent(eventId));
        assertTrue(GPCCalendarHelper.deleteCalendar(calendarId));
        assertNull(GPCCalendarHelper.queryCalendar(calendarId));
    }

    @Test
    public void permissionKeysMapToAndroidPermissionsAndEachDenialIsReported() {
        // Permissions are addressed by string keys. CAMERA is expected to be known from the start,
        // UNKNOWN maps to nothing and reads as not granted, and RECORD only becomes usable after
        // addPermission maps it to the audio permission.
        PermissionsHelper helper = new PermissionsHelper();
        List<String> answers = new ArrayList<>();
        PermissionsHelper.OnRequestPermissionResultListener listener = new PermissionsHelper.OnRequestPermissionResultListener() {
            @Override public void onPermissionGranted() { answers.add("granted"); }
            @Override public void onPermissionDenied() { answers.add("denied"); }
            @Override public void onPermissionDeniedAndNoAsked() { answers.add("denied, not asked again"); }
            @Override public void onGotoPermissionSettingPage() { answers.add("settings"); }
        };
        assertFalse(helper.hasPermission("CAMERA"));
        assertFalse(helper.hasPermission("UNKNOWN"));
        PermissionsHelper.addPermission("RECORD", Manifest.permission.RECORD_AUDIO);

        helper.requestPermission("CAMERA", 9, listener);
        // Checks that the key was translated to the Android permission name before the request
        // reached the activity.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        helper.onRequestPermissionsResult(9, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(helper.hasPermission("CAMERA"));

        String[] record = {Manifest.permission.RECORD_AUDIO};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        helper.requestPermission("RECORD", 10, listener);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The rationale flag set before each result selects the listener callback. With the
        // rationale shown, a denial is reported as plain denied. Without it, the first denial is
        // reported as denied-and-not-asked and the next one as a move to the settings page.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        helper.onRequestPermissionsResult(10, record, denied);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, false);
        helper.onRequestPermissionsResult(10, record, denied);
        helper.onRequestPermissionsResult(10, record, denied);
        // Between this result under the unused code 11 and the empty result under code 10, the
        // expected list allows exactly one more plain denial.
        helper.onRequestPermissionsResult(11, record, denied);
        helper.onRequestPermissionsResult(10, new String[0], new int[0]);
        assertEquals(List.of("granted", "denied", "denied, not asked again", "settings", "denied"), answers);
    }

    @Test
    public void inAppRatingPromptsThreeTimesThenOpensTheStore() {
        GPCDistributorAppStoreV2 store = new GPCDistributorAppStoreV2("Kingdoms", "1051010201", activity.getPackageName(), "https://store.example/k");
        // The first three prompts are expected to start no activity, and only the fourth opens a
        // market details view, so the loop count of 3 is the threshold being checked.
        for (int i = 0; i < 3; i++) {
            store.openInAppRattingDailog();
            assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
        }
        store.openInAppRattingDailog();
        Intent market = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertTrue(market.getDataString().startsWith("market://details"));
    }

    @Test
    public void ratingConfirmationAsksWithTheLocalTextsAndOpensTheStoreOnOk() {
        boolean[] ok = new boolean[1];
        new DistributorAppStore("Kingdoms", "1051010201", activity.getPackageName(), "https://store.example/k")
                .openStoreWithConfirmation(new DistributorAppStore.GPCAppRatingConfirmationListener() {
                    @Override public void onOK() { ok[0] = true; }
                    @Override public void onCancel() { }
                });
        // Checks the dialog message built from the game name given to the constructor and the
        // positive button label, then clicks that button.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Enjoying Kingdoms? Please rate us in the store.", shadowOf(dialog).getMessage().toString());
        assertEquals("Rate", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog's button click is delivered through the main looper, so idling it runs onOK
        // and the store launch before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ok[0]);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void trackUninstallWritesTheEndpointFile() throws Exception {
        IGGADSDK.trackUninstall(activity, "https://track.example/u");
        // The endpoint string is expected to be the whole content of ad/igg_ad_info.profile under
        // the app's external files directory.
        File profile = new File(activity.getExternalFilesDir(null), "ad/igg_ad_info.profile");
        assertEquals("https://track.example/u", new String(Files.readAllBytes(profile.toPath())));
    }

    @Test
    public void emojiEditBoxDrawsPrivateUseCharactersAndDropsLineBreaks() {
        CustomEmojiEditText edit = new CustomEmojiEditText(activity);
        edit.setText("ab\ue001c\nd");
        Editable text = edit.getText();
        assertEquals("ab\ue001cd", text.toString());
        assertEquals(1, text.getSpans(2, 3, ImageSpan.class).length);
        assertEquals(0, text.getSpans(0, 2, ImageSpan.class).length);
        // Checks that looking up the drawable name emoji_e001 through getIdentifier gives the same
        // id as the generated resource constant.
        assertEquals(com.sdk.customres.R.drawable.emoji_e001,
                activity.getResources().getIdentifier("emoji_e001", "drawable", activity.getPackageName()));
    }

    @Test
    public void uniWebViewBridgeSendsThePageMessageToTheEngine() {
        // System.out is swapped for a buffer because the engine message is only observable as
        // printed output. The finally block restores it even if the bridge call throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            new GPCAndroidJavaScriptBridge().GPCJavaScriptBridge_JSToNative("{\"a\":1}");
        } finally {
            System.setOut(out);
        }
        // The page's JSON argument travels as an escaped string in parameters, next to empty name
        // and nameSpace fields and the bridge method name.
        assertTrue(printed.toString().contains("UnitySendMessage UniWebViewAndroidStaticListener JavaScriptBridgeMessageReceived "
                + "{\"name\":\"\",\"nameSpace\":\"\",\"method\":\"GPCJavaScriptBridge_JSToNative\",\"parameters\":\"{\\\"a\\\":1}\"}"));
    }
}

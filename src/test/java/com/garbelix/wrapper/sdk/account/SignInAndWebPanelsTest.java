/*
 * Checks the sign-in helpers and web panels inside a Robolectric main activity, by following each
 * activity they start for result and answering it. startedFrom takes the next intent that an
 * activity started for result, checks its target class, and builds that activity from the intent.
 * answer goes one step further and delivers a result to whatever the built activity started.
 * Callbacks record lines in answers, which each test compares in order. Web panels are checked
 * through the top dialog's WebView: the URL it last loaded, its extra headers, and its close
 * button.
 */
package com.garbelix.wrapper.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.garbelix.sdk.unity.GPCGooglePlayLoginUtils;
import com.garbelix.sdk.unity.GPCVKLoginUtils;
import com.garbelix.sdk.unity.GetGoogleAccountTokenProxyActivity;
import com.garbelix.sdk.unity.GetVKAccountTokenProxyActivity;
import com.garbelix.wrapper.sdk.account.LoggedInDevice.GPCLoggedInDeviceManager;
import com.garbelix.wrapper.sdk.account.googlepgs.GPCGooglePGSHelper;
import com.google.android.gms.games.PlayGames;
import com.garbelix.wrapper.sdk.account.passport.GPCPassportHelper;
import com.garbelix.wrapper.sdk.account.passport.view.GPCPassportDefaultCommonHeadsBuilder;
import com.garbelix.wrapper.sdk.account.passport.view.GPCPassportWebViewActivity;
import com.garbelix.wrapper.sdk.realname.GPCRealNameVerificationPanelHelper;
import com.garbelix.wrapper.sdk.realname.GPCVNRealNameVerificationPanelHelper;
import com.garbelix.wrapper.sdk.utils.common.GPCWebviewDialog;
import com.garbelix.wrapper.util.MD5;
import com.syvitia.sdk.unity.USDKDemoCustomMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import com.syvitia.android.kingdomsmobile.host.Windows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class SignInAndWebPanelsTest {
    private USDKDemoCustomMainActivity main;
    /**
     * A new list is made for each test, because JUnit builds a new instance per test method.
     */
    private final List<String> answers = new ArrayList<>();

    @Before
    public void startTheGame() {
        main = Robolectric.buildActivity(USDKDemoCustomMainActivity.class).setup().get();
    }

    @Test
    public void googleSignInGivesATokenWhenAnsweredAndNothingWhenCancelled() {
        GPCGooglePlayLoginUtils.fetchGoogleToken((code, token) -> answers.add(code + " " + token));
        ActivityController<GetGoogleAccountTokenProxyActivity> proxy = startedFrom(main, GetGoogleAccountTokenProxyActivity.class);
        // A RESULT_OK with googleSignInStatus 0 is expected to give code -1 and a token that
        // starts with "google-id-token-".
        answer(proxy.get(), Activity.RESULT_OK, new Intent().putExtra("googleSignInStatus", 0));
        assertTrue(answers.get(0).startsWith("-1 google-id-token-"));

        GPCGooglePlayLoginUtils.fetchGoogleToken((code, token) -> answers.add(code + " " + token));
        proxy = startedFrom(main, GetGoogleAccountTokenProxyActivity.class);
        // A cancel gives "0 ". Concatenation would print a null token as "null", so the token
        // passed here is an empty string.
        answer(proxy.get(), Activity.RESULT_CANCELED, new Intent().putExtra("reason", "back"));
        assertEquals("0 ", answers.get(1));
        // After handing on the cancel, the proxy activity finishes itself.
        assertTrue(proxy.get().isFinishing());
    }

    @Test
    public void vkSignInGivesATokenWhenAnsweredAndACancelOtherwise() {
        GPCVKLoginUtils.fetchVKToken((code, token) -> answers.add(code + " " + token));
        ActivityController<GetVKAccountTokenProxyActivity> proxy = startedFrom(main, GetVKAccountTokenProxyActivity.class);
        answer(proxy.get(), Activity.RESULT_OK, new Intent());
        GPCVKLoginUtils.fetchVKToken((code, token) -> answers.add(code + " " + token));
        // A cancel with no data intent still answers the listener, with code 0 and an empty token.
        answer(startedFrom(main, GetVKAccountTokenProxyActivity.class).get(), Activity.RESULT_CANCELED, null);
        // The asserts come after both flows, so they also check that the two answers arrived in
        // this order.
        assertTrue(answers.get(0).startsWith("-1 vk-token-"));
        assertEquals("0 ", answers.get(1));
    }

    @Test
    public void playGamesAnswersNotSignedInUntilThePlayerSignsIn() throws Exception {
        GPCGooglePGSHelper helper = new GPCGooglePGSHelper("client-1");
        // Each round asks all four questions and then idles the main looper, so answers posted
        // there are recorded before the list is compared.
        Runnable askAll = () -> {
            helper.isAuthenticated((e, error, authenticated) -> answers.add("authenticated " + authenticated));
            helper.signIn((e, error, authenticated) -> answers.add("signed in " + authenticated));
            // startsWith is called with no null check, so even when signed out the code is a
            // string; before sign-in it lacks the "auth-code-client-1-" prefix.
            helper.requestServerSideAccess((e, error, code) -> answers.add("server code " + code.startsWith("auth-code-client-1-")));
            helper.getPlayer((e, error, player) -> answers.add("player " + (player == null ? null : player.getPlayerId())));
            shadowOf(Looper.getMainLooper()).idle();
        };
        askAll.run();
        assertEquals(List.of("authenticated false", "signed in false", "server code false", "player null"), answers);
        answers.clear();
        // The signed-in player is kept in PlayGames statics. The finally block resets them even if
        // a question throws, so other tests start signed out.
        PlayGames.signInPlayer("p-1", "Knight");
        try {
            askAll.run();
        } finally {
            com.garbelix.sdk.SdkTestSupport.resetStatics(PlayGames.class);
        }
        assertEquals(List.of("authenticated true", "signed in true", "server code true", "player p-1"), answers);
    }

    @Test
    public void passportPageOpensForItsScenarioAndAnswersTheGameWithEachResultCode() {
        // Tapping the page's close button leaves result code 16899.
        assertEquals(16899, passportResult(page -> page.findViewById(page.getResources().getIdentifier(
                "webview_btn_close", "id", page.getPackageName())).performClick()));

        String[] url = new String[1];
        // The page first loads the sign_in scenario URL. When the WebView is sent to the result
        // URL with code=0, the page finishes with 16897, and its extras give the token and
        // is_new_user=1 as true.
        Intent ok = passportIntent(16897, (page, web) -> {
            url[0] = shadowOf(web).getLastLoadedUrl();
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                    "https://passport-global.sdkvendor.example/embed/login/result?code=0&token=t-1&is_new_user=1");
        });
        assertEquals("https://passport-global.sdkvendor.example/embed/login/index?scenario=sign_in&for_audting=0", url[0]);
        assertEquals("t-1", ok.getStringExtra("GPC_PASSPORT_TOKEN"));
        assertTrue(ok.getBooleanExtra("GPC_PASSPORT_IS_NEW_USER", false));

        // A result URL with a non-zero code finishes with 16898, and the code is handed on as the
        // KEY_EXCEPTION_CODE text.
        Intent failed = passportIntent(16898, (page, web) -> shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "https://passport-global.sdkvendor.example/embed/login/result?code=114102&msg=denied"));
        assertEquals("114102", failed.getStringExtra("KEY_EXCEPTION_CODE"));
    }

    @Test
    public void passportHeadersAreSignedWithTheSecretKey() {
        Map<String, String> params = new HashMap<>();
        Map<String, String> heads = new GPCPassportDefaultCommonHeadsBuilder("1051010201", "secret", "1.0", "udid-1", "uiid-1", "global")
                .build("https://passport.example/embed/login/index?scenario=bind", params);
        Map<String, String> signed = new TreeMap<>(heads);
        signed.remove("x-gpc-sign");
        signed.remove("x-gpc-ver");
        signed.remove("x-gpc-family");
        signed.put("scenario", "bind");
        signed.put("resource", "https://passport.example/embed/login/index");
        StringJoiner data = new StringJoiner("&");
        signed.forEach((k, v) -> data.add(k + "=" + v));
        assertEquals(new MD5().getMD5ofStr(data + "secret"), heads.get("x-gpc-sign"));
        assertEquals("1051010201", heads.get("x-gpc-game-id"));
        // build also copies the URL's scenario parameter into the params map it was given.
        assertEquals("bind", params.get("scenario"));
    }

    @Test
    public void webPanelsOpenTheirPagesAndTellTheirListenersWhenClosed() {
        // The devices panel opens a dialog WebView on the given URL, and its close button calls
        // the listener.
        GPCLoggedInDeviceManager.showPanel("https://devices.example/list", null, () -> answers.add("devices closed"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://devices.example/list", shadowOf(Windows.find(Windows.topDialog(), WebView.class)).getLastLoadedUrl());
        click("webview_btn_close");

        // The lambda answers the token request with "sso-1". The URL is built as https, then the
        // domain, then /cn/user, with sso_token, user_id and g_id in that order.
        GPCRealNameVerificationPanelHelper.showPanel("key", "42", "1051010201", "realname.example", "ua",
                listener -> listener.onGotten("sso-1"), () -> answers.add("real name closed"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://realname.example/cn/user?sso_token=sso-1&user_id=42&g_id=1051010201",
                shadowOf(Windows.find(Windows.topDialog(), WebView.class)).getLastLoadedUrl());
        // closePanel also calls the close listener, which the final list shows as "real name
        // closed".
        GPCRealNameVerificationPanelHelper.closePanel();

        // The VN panel puts the game id into its path as /client/vn/<game id>/profile.
        GPCVNRealNameVerificationPanelHelper.showPanel("key", "42", "1051390201", "realname.example", "ua",
                listener -> listener.onGotten("sso-2"), () -> answers.add("vn real name closed"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://realname.example/client/vn/1051390201/profile?sso_token=sso-2&user_id=42&g_id=1051390201",
                shadowOf(Windows.find(Windows.topDialog(), WebView.class)).getLastLoadedUrl());
        GPCVNRealNameVerificationPanelHelper.closePanel();
        shadowOf(Looper.getMainLooper()).idle();

        // Headers added before showDialog are sent with the page load, as the additional-header
        // check shows.
        GPCWebviewDialog.addHttpHeaders("X-Test", "1");
        GPCWebviewDialog.showDialog("https://web.example/page", new GPCWebviewDialog.IWebviewDialogStateListener() {
            @Override public void onShow() { answers.add("web shown"); }
            @Override public void onClose() { answers.add("web closed"); }
        });
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = Windows.find(Windows.topDialog(), WebView.class);
        assertEquals("https://web.example/page", shadowOf(web).getLastLoadedUrl());
        assertEquals("1", shadowOf(web).getLastAdditionalHttpHeaders().get("X-Test"));
        click("webview_btn_close");
        shadowOf(Looper.getMainLooper()).idle();
        // The exact list shows that each listener fired once, in the order the panels were opened
        // and closed.
        assertEquals(List.of("devices closed", "real name closed", "vn real name closed", "web shown", "web closed"), answers);
    }

    private interface PageAction {
        void on(GPCPassportWebViewActivity page, WebView web);
    }

    /**
     * This returns the result code without checking whether the page finished.
     */
    private int passportResult(java.util.function.Consumer<GPCPassportWebViewActivity> action) {
        ActivityController<GPCPassportWebViewActivity> page = openPassport();
        action.accept(page.get());
        return shadowOf(page.get()).getResultCode();
    }

    /**
     * This checks that the page finished with the expected code, then returns its result intent
     * for extra checks.
     */
    private Intent passportIntent(int expectedCode, PageAction action) {
        ActivityController<GPCPassportWebViewActivity> page = openPassport();
        action.on(page.get(), Windows.find(page.get().getWindow().getDecorView(), WebView.class));
        assertTrue(page.get().isFinishing());
        assertEquals(expectedCode, shadowOf(page.get()).getResultCode());
        return shadowOf(page.get()).getResultIntent();
    }

    private ActivityController<GPCPassportWebViewActivity> openPassport() {
        // enterWeb starts the passport activity for result from the main activity, and startedFrom
        // then builds it from that intent.
        GPCPassportHelper.enterWeb(16896, 1, "1051010201", "secret", false, "1.0", "udid-1", "uiid-1", "ua", 0xFF, "GLOBAL", "global", null);
        return startedFrom(main, GPCPassportWebViewActivity.class);
    }

    private static <T extends Activity> ActivityController<T> startedFrom(Activity from, Class<T> type) {
        // Each call takes the next recorded start-for-result, so the requests are read one at a
        // time, in the order they were made.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        // setup() creates, starts and resumes the activity with the intent it was started with,
        // and idling runs any work it posted.
        ActivityController<T> controller = Robolectric.buildActivity(type, started.intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static void answer(Activity proxy, int code, Intent data) {
        ShadowActivity.IntentForResult request = shadowOf(proxy).getNextStartedActivityForResult();
        // The assertion fails when the request names a component but has no package set.
        assertFalse(request.intent.getPackage() == null && request.intent.getComponent() != null);
        // receiveResult calls the proxy's onActivityResult with this code and data, and the idle
        // then runs any callbacks it posted.
        shadowOf(proxy).receiveResult(request.intent, code, data);
        shadowOf(Looper.getMainLooper()).idle();
    }


    private static void click(String idName) {
        // This finds the first view with that id name in the top dialog and clicks it, then idles
        // so the click's work completes.
        Windows.byIdName(Windows.topDialog(), idName, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

}

/*
 * Exercises the SDK's core under Robolectric: the survey invitation and its web page bridge, event
 * collection into the on-disk stream, gateway prefix choice from the primary config, session
 * storage and token requests, signed common headers, the device service, time zones and encrypted
 * persistence. Before each test, startTheSdk clears the static singletons, sets up the demo
 * activity, runs the application hook, drains the loopers and starts a local GatewayServer.
 * config() then writes that server's port into a primary config. Asynchronous SDK work is awaited
 * through waitFor, which keeps the loopers running while it polls. Callbacks append what they
 * receive to the shared heard list, and assertions read that list by position.
 */
package com.garbelix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.garbelix.sdk.SdkTestSupport.idle;
import static com.garbelix.sdk.SdkTestSupport.noHostError;
import static com.garbelix.sdk.SdkTestSupport.resetStatics;
import static com.garbelix.sdk.SdkTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.garbelix.operations.OperationsSDKApplication;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.bean.GPCEasternStandardTime;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.eventcollection.GPCEventCollection;
import com.garbelix.sdk.eventcollection.GPCEventCollectionCompatProxy;
import com.garbelix.sdk.eventcollection.bean.GPCEventEscalation;
import com.garbelix.sdk.eventcollection.bean.GPCEventImportance;
import com.garbelix.sdk.eventcollection.bean.GPCPredefinedEvent;
import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.service.helper.prefixengine.LinkInfo;
import com.garbelix.sdk.service.helper.prefixengine.RuleType;
import com.garbelix.sdk.service.request.prefixe.ServiceCallDefaultCommonHeadsBuilder;
import com.garbelix.sdk.survey.listener.JavaScriptHandlerImpl;
import com.garbelix.sdk.survey.view.DialogRouterFragment;
import com.garbelix.sdk.utils.common.GPCPersistence;
import com.garbelix.sdk.utils.common.GPCServiceURLBuilder;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.server.GatewayServer;
import com.garbelix.wrapper.sdk.error.GPCWrapperException;
import com.garbelix.wrapper.sdk.module.operations.GPCServerTimeSync;
import com.garbelix.wrapper.sdk.service.GPCMobileDeviceService;
import com.garbelix.wrapper.util.DeviceUtil;
import com.garbelix.wrapper.util.MD5;
import com.syvitia.sdk.unity.USDKDemoCustomMainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Callbacks append here in arrival order, and tests assert on fixed indexes, so a callback
     * that fires extra times or out of order shifts every later index.
     */
    private final List<Object> heard = new ArrayList<>();
    /**
     * A new server is made in each startTheSdk call; stop() stops whichever instance is current at
     * the end of the test.
     */
    private GatewayServer server;

    /** The hub keeps its modules in statics: each test starts it again with its own application. */
    @Before
    public void startTheSdk() throws Exception {
        // The statics are cleared before the activity and the application hook run, so the hook
        // builds its modules afresh for this test's application.
        resetStatics(ModulesManager.class, GPCSessionManager.class, GPCIdsManager.class,
                com.garbelix.sdk.service.request.api.HTTPService.class);
        Robolectric.buildActivity(USDKDemoCustomMainActivity.class).setup();
        OperationsSDKApplication.onApplicationCreate(app);
        idle();
        // Port 0 lets the server take any free port, which port() reports back; the second
        // argument is the key it signs with, and the failing-token test sets up a server with a
        // different key.
        server = new GatewayServer(0, "kingdoms-mobile-sign-key");
    }

    @After
    public void stop() {
        server.stop();
        // Passing null puts the JVM back on its own default zone after tests that changed it.
        TimeZone.setDefault(null);
    }



    /**
     * Builds a primary config whose apis.v1 section has the given prefix array and mode, and whose
     * cgi section points at the local server; updated_at is always "1", so repeated calls carry
     * the same config time.
     */
    private void config(String apisPrefixes, String mode) {
        GPCServerTimeSync.syncTimeFromPrimaryConfig(System.currentTimeMillis(),
                "{\"apis\":{\"v1\":{\"prefixes\":" + apisPrefixes + ",\"mode\":\"" + mode + "\"},\"updated_at\":\"1\"},"
                        + "\"cgi\":{\"prefixes\":[[0,\"127.0.0.1:" + server.port() + "\",10]]}}");
        // Drains the loopers so the work posted by the sync finishes before the test reads
        // prefixes.
        idle();
    }

    /**
     * Asks for the gateway builder for a placeholder path; once a test sets the builder to null,
     * the next call builds a new one from the current config.
     */
    private GPCServiceURLBuilder gateway() {
        return ModulesManager.serviceURLBuilderManager().getServiceURLBuilder(ModulesManager.configuration(), RuleType.APIGATEWAY, "/x");
    }

    @Test
    public void surveyInvitationOpensThePageWhoseBridgeReportsToTheGame() {
        // The device language is saved so the test can later show that requesting zh-TW for the
        // dialog left the app's own locale unchanged.
        String english = app.getResources().getConfiguration().getLocales().get(0).getLanguage();
        // heard::add receives every code the survey flow reports back to the game.
        DialogRouterFragment.showDialog("https://survey.example/s/1", "zh-TW", false, false, heard::add);
        idle();
        View invite = ((DialogFragment) com.unity3d.player.UnityPlayer.currentActivity.getFragmentManager()
                .findFragmentByTag("dialog")).getDialog().getWindow().getDecorView();
        TextView title = invite.findViewById(com.garbelix.sdk.survey.R.id.tv_title);
        // The title is in the requested traditional Chinese text, while the next line shows the
        // app configuration keeps its original language.
        assertEquals("邀請您參與一份簡短的問卷，幫助我們改進遊戲。", title.getText().toString());
        assertEquals(english, app.getResources().getConfiguration().getLocales().get(0).getLanguage());

        // Clicking the right-hand button opens the page dialog, which is tagged "webview".
        invite.findViewById(com.garbelix.sdk.survey.R.id.tv_func_right).performClick();
        idle();
        DialogFragment page = (DialogFragment) com.unity3d.player.UnityPlayer.currentActivity.getFragmentManager().findFragmentByTag("webview");
        WebView web = page.getDialog().findViewById(com.garbelix.sdk.survey.R.id.webview);
        assertEquals("https://survey.example/s/1", shadowOf(web).getLastLoadedUrl());
        // A link on the survey's own host returns true yet still loads inside the same web view.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://survey.example/s/1?p=2"));
        assertEquals("https://survey.example/s/1?p=2", shadowOf(web).getLastLoadedUrl());
        // Another site opens in the browser, away from the page's bridge.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/x"));
        assertEquals("https://survey.example/s/1?p=2", shadowOf(web).getLastLoadedUrl());
        assertEquals("https://elsewhere.example/x", shadowOf(app).getNextStartedActivity().getDataString());
        // A failed load shows the error; the next page the survey goes to shows again.
        WebResourceRequest mainFrame = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> "getUrl".equals(method.getName()) ? Uri.parse("https://survey.example/s/1?p=2") : true);
        shadowOf(web).getWebViewClient().onReceivedError(web, mainFrame, noHostError());
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://survey.example/s/1?p=2");
        // A page that finishes after a main-frame error stays hidden.
        assertEquals(View.GONE, web.getVisibility());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://survey.example/s/1?p=3");
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://survey.example/s/1?p=3");
        // The next survey page finishes without an error, so the view is shown again.
        assertEquals(View.VISIBLE, web.getVisibility());
        // The bridge is registered under the name "Pappus"; the test calls it directly instead of
        // through page script.
        JavaScriptHandlerImpl pappus = (JavaScriptHandlerImpl) shadowOf(web).getJavascriptInterface("Pappus");
        pappus.surveyComplete();
        pappus.closeWebView();
        idle();
        // Across the whole flow, the listener receives exactly the codes 1, 5 and 3, in that
        // order.
        assertEquals(Arrays.asList(1, 5, 3), heard);
        // closeWebView removes the page dialog once the loopers have run.
        assertFalse(page.isAdded());
    }

    @Test
    public void eventsReachTheStreamWithTheirHubsPrefixes() throws Exception {
        // The compat proxy supplies the game id and the user id that later appear in each event's
        // context.
        GPCEventCollection collection = new GPCEventCollection();
        collection.setCompatProxy(new GPCEventCollectionCompatProxy() {
            public String getGameId() {
                return "1051180201";
            }

            public String getIGGID() {
                return "42";
            }
        });
        // Only "login" is declared, so the managed collector writes it and drops "undeclared".
        collection.eventCollector().initialize(Collections.singletonList(new GPCPredefinedEvent("login", GPCEventImportance.BASIC)));
        collection.eventCollector().deprecatedPush("login", new JSONObject().put("way", "guest"));
        collection.eventCollector().deprecatedPush("undeclared", new JSONObject());
        // Twelve snapshots go through the unmanaged collector, but the stream ends up holding ten
        // of them.
        for (int i = 0; i < 12; i++) {
            collection.unmanagedEventCollector().deprecatedPush("_.performance_snapshot", new JSONObject().put("fps", i));
        }
        // This event is the one the wait below watches for.
        collection.unmanagedEventCollector().deprecatedPush("level.up", new JSONObject().put("level", 3),
                GPCEventImportance.CRUCIAL, GPCEventEscalation.LEVEL_2);

        File stream = new File(app.getFilesDir(), "event_collection/stream/gpc-event-collection");
        // waitFor keeps polling until the stream file exists and contains the level-up event, then
        // returns the whole file.
        String sent = waitFor(() -> stream.exists() && Files.readString(stream.toPath()).contains("game.level.up")
                ? Files.readString(stream.toPath()) : null);
        // Pushed events appear under a "game." prefix, and the stream also carries an "sdk.device"
        // event that the test never pushed.
        assertTrue(sent.contains("\"name\":\"sdk.device\""));
        assertTrue(sent.contains("\"name\":\"game.login\""));
        assertFalse(sent.contains("undeclared"));
        // With limit -1, split keeps trailing empty pieces, so the piece count minus one equals
        // the number of occurrences, even when the text ends with one.
        assertEquals(10, sent.split("game._.performance_snapshot", -1).length - 1);
        // lastIndexOf finds the newline before the event (or -1 on the first line); adding 1 gives
        // the start of that line, and splitting on "\n" cuts it off at its end.
        JSONObject levelUp = new JSONObject(sent.substring(sent.lastIndexOf('\n', sent.indexOf("game.level.up")) + 1).split("\n")[0]);
        assertEquals(5, levelUp.getInt("level"));
        // igg_id is the "42" supplied by the compat proxy.
        assertEquals("42", levelUp.getJSONObject("context").getString("igg_id"));
    }

    @Test
    public void thePrimaryConfigGivesTheGatewayPrefixesAndAnAnsweringOneIsPicked() throws Exception {
        // Before any config, the builder has four default prefixes.
        assertEquals("https://apis-dsa.sdkvendor.example", gateway().getPrefixes().get(0).getUrl());
        assertEquals(4, gateway().getPrefixes().size());
        // The cached gateway builder is cleared so the next gateway() call reads the new config.
        ModulesManager.serviceURLBuilderManager().setServiceURLBuilderAG(null);

        config("[[0,\"127.0.0.1:1\",10],[0,\"127.0.0.1:" + server.port() + "\",5],[1,\"light.example\",1]]", "pick-over");
        List<LinkInfo> prefixes = gateway().getPrefixes();
        assertEquals(Arrays.asList("http://127.0.0.1:1", "http://127.0.0.1:" + server.port(), "https://light.example"),
                Arrays.asList(prefixes.get(0).getUrl(), prefixes.get(1).getUrl(), prefixes.get(2).getUrl()));

        // A guest session that expires an hour from now; its token request goes through the
        // gateway prefixes.
        GPCSession session = GPCSessionManager.sharedInstance().quickCreate(GPCSDKConstant.GPCLoginType.GUEST, "42", "ak-1",
                false, String.valueOf(System.currentTimeMillis() + 3600_000), "", "", null);
        session.requestSSOTokenForWeb("web", (e, token) -> heard.add(token));
        waitFor(() -> heard.isEmpty() ? null : heard);
        assertTrue(((String) heard.get(0)).startsWith("sso-"));
        // After the request succeeds, the answering local server has moved ahead of port 1.
        assertEquals("http://127.0.0.1:" + server.port(), gateway().getPrefixes().get(0).getUrl());

        // A new config time forgets the pick.
        GPCServerTimeSync.syncTimeFromPrimaryConfig(0, "{\"apis\":{\"v1\":{\"prefixes\":[[0,\"127.0.0.1:1\",10],[0,\"127.0.0.1:"
                + server.port() + "\",5]],\"mode\":\"pick-over\"},\"updated_at\":\"2\"}}");
        idle();
        // After clearing the builder, the new config time puts the configured order back, with
        // port 1 first again.
        ModulesManager.serviceURLBuilderManager().setServiceURLBuilderAG(null);
        assertEquals("http://127.0.0.1:1", gateway().getPrefixes().get(0).getUrl());

        // A builder made before a new server list takes that list's prefixes.
        config("[[1,\"light.example\",1]]", "general");
        // Here the builder was not cleared, yet it already returns the prefixes of the new list.
        assertEquals("https://light.example", gateway().getPrefixes().get(0).getUrl());
    }

    @Test
    public void theSessionKeepsItsTokenAcrossARestartAndExpiresOnNotice() throws Exception {
        config("[[0,\"127.0.0.1:" + server.port() + "\",10]]", "general");
        GPCSessionManager manager = GPCSessionManager.sharedInstance();
        // Two sign-ins for the same user: the extras set after the first one are still there after
        // the second, which uses access key ak-2.
        manager.quickCreate(GPCSDKConstant.GPCLoginType.GUEST, "42", "ak-1", false,
                String.valueOf(System.currentTimeMillis() + 3600_000), "", "", null);
        Map<String, String> extras = new HashMap<>();
        extras.put("vip", "1");
        manager.currentSession().setExtra(extras);
        manager.quickCreate(GPCSDKConstant.GPCLoginType.GUEST, "42", "ak-2", false,
                String.valueOf(System.currentTimeMillis() + 3600_000), "", "", null);
        assertEquals("1", manager.currentSession().getExtra().get("vip"));
        // Stored in UTC and read in UTC, whatever the device's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        // The expiry is an hour ahead, so the session is still valid with the device zone moved to
        // GMT+8.
        assertFalse(manager.currentSession().isSessionExpired());

        manager.currentSession().requestSSOTokenForWeb("web", (e, token) -> heard.add(token));
        String token = (String) waitFor(() -> heard.isEmpty() ? null : heard.get(0));
        // The token request carries the access key of the latest sign-in.
        assertTrue(server.requests.get(0).endsWith("access_key=ak-2"));

        // The app starts again: the hub restores the kept session, with its token.
        GatewayServer first = server;
        first.stop();
        startTheSdk();
        GPCSession restored = GPCSessionManager.sharedInstance().currentSession();
        assertEquals("42", restored.getIGGId());
        restored.requestSSOTokenForWeb("web", (e, t) -> heard.add(t));
        // This is read with no wait: the restored token arrives inside the call and matches the
        // one fetched earlier, and the old server saw no further request.
        assertEquals(token, heard.get(1));
        assertEquals(1, first.requests.size());

        // Posting the service notification makes the hub send session_has_been_expired, which adds
        // a third entry to heard and marks the current session expired.
        ModulesManager.notificationCenter().addObserver("session_has_been_expired", heard::add);
        ModulesManager.notificationCenter().postNotification(new GPCNotification("service_session_has_been_expired"));
        assertEquals(3, heard.size());
        assertTrue(GPCSessionManager.sharedInstance().currentSession().isSessionExpired());
    }

    @Test
    public void aFailedTokenRequestFallsBackToTheOldTokenOrFails() throws Exception {
        // This server signs with a different key from the one used in startTheSdk; the SDK talks
        // only to it in this test.
        GatewayServer wrongKey = new GatewayServer(0, "another-key");
        try {
            config("[[0,\"127.0.0.1:" + wrongKey.port() + "\",10]]", "general");
            GPCSession session = GPCSessionManager.sharedInstance().quickCreate(GPCSDKConstant.GPCLoginType.GUEST, "42", "ak-1",
                    false, "", "", "", null);
            session.requestSSOTokenForWeb("web", (e, token) -> heard.add(e.getCode() + " " + token));
            waitFor(() -> heard.isEmpty() ? null : heard);
            // With no earlier token, the failed request reports code 115003 and a null token.
            assertEquals("115003 null", heard.get(0));
            session.setSsoToken(new com.garbelix.sdk.account.ssotoken.GPCSSOToken("old", 0));
            session.requestSSOTokenForWeb("web", (e, token) -> heard.add(e.getCode() + " " + token));
            waitFor(() -> heard.size() < 2 ? null : heard);
            // When the session already has a token, the same failure reports code 0 and hands back
            // that old token.
            assertEquals("0 old", heard.get(1));
        } finally {
            // It is stopped in finally because stop() only handles the server field.
            wrongKey.stop();
        }
    }

    @Test
    public void theCommonHeadsAreSignedOverTheSortedHeadsPathAndQuery() {
        Map<String, String> params = new HashMap<>();
        params.put("b", "2");
        // Arguments are the game id, the secret and the version; the path carries a query, and
        // params adds one more pair.
        Map<String, String> heads = new ServiceCallDefaultCommonHeadsBuilder("1051180201", "secret", "1").build("/accounts/v1/me?a=1", params);
        // The signed text is the header pairs sorted by name, then Resource set to the path
        // without its query, then the query and the extra params merged and sorted (a=1, b=2),
        // with the secret appended directly at the end.
        String signed = "IGG-GameId=1051180201&IGG-NonceStr=" + heads.get("IGG-NonceStr") + "&IGG-UDID=" + heads.get("IGG-UDID")
                + "&IGG-UIID=" + heads.get("IGG-UIID") + "&Resource=/accounts/v1/me&a=1&b=2secret";
        assertEquals(new MD5().getMD5ofStr(signed), heads.get("IGG-Sign"));
        assertEquals("1", heads.get("IGG-Ver"));
        assertNotEquals("", heads.get("IGG-UDID"));
    }

    @Test
    public void theDeviceServiceMarksMessagesAndReportsANetworkFailure() throws Exception {
        // No config points at the local server yet, so registration fails and reports code 211002.
        new GPCMobileDeviceService().registerDevice(app, "1051180201", "android", "reg-1", "", "42", "adid",
                error -> heard.add(error.getCode()));
        waitFor(() -> heard.isEmpty() ? null : heard);
        assertEquals("211002", heard.get(0));

        // The apis prefix list is empty, and the UMS builder is cleared so markMessage builds a
        // new one from this config.
        config("[]", "general");
        ModulesManager.serviceURLBuilderManager().setServiceURLBuilderUMS(null);
        new GPCMobileDeviceService().markMessage(app, "q-7", "read", error -> heard.add(error));
        GPCWrapperException marked = (GPCWrapperException) waitFor(() -> heard.size() < 2 ? null : heard.get(1));
        // A result with isOccurred false means the call succeeded.
        assertFalse(marked.isOccurred());
        // The query pairs come in name order, so q_status comes before qid.
        assertTrue(server.requests.get(0).endsWith("q_status=read&qid=q-7"));
    }

    @Test
    public void zoneOffsetsKeepTheirMinutesAndEasternTimesReadInGmtMinusFive() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // Kolkata is five and a half hours ahead, so the offset keeps its extra half hour as 0.5.
        assertEquals(5.5f, DeviceUtil.getTimeZoneOffset(), 0f);
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        GPCEasternStandardTime time = new GPCEasternStandardTime();
        time.initFromString("2024-01-01 10:00:00", "yyyy-MM-dd HH:mm:ss");
        // Parsing and formatting both use the eastern zone, so the text comes back unchanged even
        // though the device is on GMT+8.
        assertEquals("2024-01-01 10:00:00", time.getStringValue());
    }

    @Test
    public void persistenceKeepsValuesEncrypted() {
        new GPCPersistence(app).writeString("token", "secret-value");
        assertEquals("secret-value", new GPCPersistence(app).readString("token"));
        // Separate instances share one preferences file, and its raw contents never show the plain
        // value.
        assertFalse(app.getSharedPreferences(GPCPersistence.FILE_NAME, 0).getAll().toString().contains("secret-value"));
        new GPCPersistence(app).remove("token");
        assertNull(new GPCPersistence(app).readString("token"));
    }
}

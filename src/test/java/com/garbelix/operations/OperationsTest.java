/*
 * Runs the operations SDK under Robolectric against a local GatewayServer. Before each test, setup
 * clears static singletons, starts a demo game activity, initialises the SDK with an API prefix
 * aimed at that server and installs a test proxy for player 42 of game 1051. Tests drive the
 * public helpers, play a web page's bridge calls through pageCalls and read the SDK's answers
 * through pageGot. They then check started screens, dialogs, notifications and the requests the
 * server received. Callbacks pile up in order in the shared heard list, where setup's init code
 * always sits at index 0.
 */
package com.garbelix.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.garbelix.sdk.SdkTestSupport.idle;
import static com.garbelix.sdk.SdkTestSupport.noHostError;
import static com.garbelix.sdk.SdkTestSupport.resetStatics;
import static com.garbelix.sdk.SdkTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.view.View;

import com.garbelix.jarvis.emulator.EmulatorManager;
import com.garbelix.operations.database.dao.OPSResourceDao;
import com.garbelix.operations.database.dao.bean.DBResource;
import com.garbelix.operations.dialog.BottomSheetWebDialog;
import com.garbelix.operations.utils.Constant;
import com.garbelix.resourcestorage.OPSImageSizeType;
import com.garbelix.resourcestorage.OPSResourceDownloader;
import com.garbelix.resourcestorage.OPSResourceStorage;
import com.garbelix.resourcestorage.OPSResourceTask;
import com.garbelix.resourcestorage.OPSResourceUploader;
import com.garbelix.resourcestorage.OPSResourceUsage;
import com.garbelix.resourcestorage.bean.OPSUploadScene;
import com.garbelix.resourcestorage.configuration.OPSImageUploaderConfiguration;
import com.garbelix.resourcestorage.ui.PhotoUploadController;
import com.garbelix.resourcestorage.ui.PickerController;
import com.garbelix.wrapper.sdk.error.GPCException;

import com.garbelix.livechat.ui.LiveChatWebViewController;
import com.garbelix.operations.base.CompatProxyManager;
import com.garbelix.operations.compact.OperationsCompatProxy;
import com.garbelix.operations.migrate.SDKConstant;
import com.garbelix.operations.migrate.utils.modules.matcher.URLMatcherProvider;
import com.garbelix.operations.utils.APIHelperKt;
import com.garbelix.operations.utils.GotoURLMatcher;
import com.garbelix.operations.utils.OPSURLMatcherProvider;
import com.garbelix.operations.utils.TSHURLMatcher;
import com.garbelix.sdk.GPCIdsManager;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.paymentmixture.core.i18n.I18NHelper;
import com.garbelix.sdk.paymentmixture.core.i18n.I18NItem;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.server.GatewayServer;
import com.garbelix.tsh.bridge.GPCBridgeDispatcher;
import com.garbelix.webapp.bean.CommonWebDataWrapper;
import com.garbelix.webapp.ui.CommonWebAppController;
import com.garbelix.webview.wrapper.sdk.webview.helper.GPCWebviewHelper;
import com.garbelix.wrapper.sdk.module.operations.GPCNoticeHubHelper;
import com.garbelix.wrapper.sdk.module.operations.GPCNoticeHubInterface;
import com.garbelix.wrapper.sdk.module.operations.GameCommunityHelper;
import com.garbelix.wrapper.sdk.module.operations.LiveChatHelper;
import com.garbelix.wrapper.sdk.module.operations.OperationsHelper;
import com.garbelix.wrapper.sdk.module.operations.PrimeMembershipHelper;
import com.garbelix.wrapper.sdk.module.operations.TSHHelper;
import com.garbelix.wrapper.sdk.module.operations.WebAppHelper;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OperationsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every callback a test listens to appends here. Setup's init callback takes index 0, so a
     * test waits for heard.size() > 1 before reading its first result at index 1, then for > 2
     * before index 2, and so on.
     */
    private final List<Object> heard = Collections.synchronizedList(new ArrayList<>());
    private ActivityController<USDKDemoCustomMainActivity> game;
    private GatewayServer server;
    /**
     * This is what the proxy hands the SDK as the web token. Tests overwrite it: with a real
     * session token, with a value the server never issued, or with null, which makes the proxy
     * report code "-1".
     */
    private String token = "sso-player";

    /** The engine's proxy: player 42 of game 1051, whose web token is the test's. */
    private final OperationsCompatProxy proxy = new OperationsCompatProxy() {
        public String getUserId() {
            return "42";
        }

        public String getSecretKey() {
            return "kingdoms-mobile-sign-key";
        }

        public String getGameId() {
            return "1051";
        }

        public void getSSOTokenForWeb(GetWebSSOTokenListener listener) {
            // A null token is reported as code "-1" with a null token; any other value is reported
            // as code "0".
            listener.onComplete(token == null ? "-1" : "0", token);
        }
    };

    @Before
    public void startTheGame() throws Exception {
        // Clears these classes' static state so that managers set up by an earlier test do not
        // carry over into this one.
        resetStatics(ModulesManager.class, GPCSessionManager.class, GPCIdsManager.class,
                com.garbelix.sdk.service.request.api.HTTPService.class, OperationsSDK.class, CompatProxyManager.class);
        // The dispatcher's private repayment field is set to null by reflection so a repayment
        // registered by an earlier test is gone. Without this, the ticket URL's repayment_enable
        // and the page's supportTSHSingleTask answer would depend on test order.
        Field repayment = GPCBridgeDispatcher.class.getDeclaredField("repayment");
        repayment.setAccessible(true);
        repayment.set(GPCBridgeDispatcher.sharedInstance(), null);
        game = Robolectric.buildActivity(USDKDemoCustomMainActivity.class).setup();
        OperationsSDKApplication.onApplicationCreate(app);
        // Port 0 lets the system choose a free port, which is read back through server.port(). The
        // signing key matches the proxy's getSecretKey.
        server = new GatewayServer(0, "kingdoms-mobile-sign-key");
        OperationsHelper.initWithConfig("{\"apis\":{\"v1\":{\"prefixes\":[[0,\"127.0.0.1:" + server.port()
                + "\",10]],\"mode\":\"general\"},\"updated_at\":\"1\"}}", (code, suggestion) -> heard.add(code));
        OperationsHelper.setProxy(proxy);
        // Runs the work queued by init and setProxy so that every test starts from a settled SDK.
        idle();
    }

    @After
    public void stop() {
        // A ticket panel left open would still take the game activity's results in the next test.
        TSHHelper.closePanel();
        // Lets the close run before the server stops, so the panel does not reach a stopped
        // server.
        idle();
        server.stop();
    }



    /** Starts the screen the app asked for last, as Android would. */
    private Activity started(Class<? extends Activity> cls) throws Exception {
        // Polls until the app has started an activity, then checks its class and builds that
        // screen from the same intent, giving the test the live activity.
        Intent intent = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The system screen the activity started for a result, by its action. */
    private static Intent startedForResult(Activity activity, String action) throws Exception {
        // Each poll takes the next for-result intent off the activity's queue. One with another
        // action is dropped and the poll returns null, so waiting goes on until a matching one
        // arrives.
        return waitFor(() -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            return next != null && action.equals(next.intent.getAction()) ? next.intent : null;
        });
    }

    private static WebView web(Activity activity) {
        return activity.findViewById(com.garbelix.operations.sdk.R.id.wv_tsh);
    }

    /** The page calls the SDK as its bridge script does: Base64 of the URL-encoded JSON message. */
    private static void pageCalls(WebView web, String handler, JSONObject parameter, String responseHandler) throws Exception {
        // parameter is put in as a JSON string, not as a nested object, so the SDK sees the
        // nesting a page's script would send.
        String message = new JSONObject().put("handler", handler).put("parameter", parameter.toString())
                .put("responseHandler", responseHandler).toString();
        // The bridge is the JavaScript interface registered under "gpc". Its class is not
        // referenced here, so its entry method is found and invoked by reflection.
        Object bridge = shadowOf(web).getJavascriptInterface("gpc");
        // Encoding order: JSON text, then URL-encoded as UTF-8, then Base64 with NO_WRAP. pageGot
        // undoes these steps in reverse.
        bridge.getClass().getMethod("GPCJavaScriptBridge_JSToNative", String.class).invoke(bridge,
                Base64.encodeToString(URLEncoder.encode(message, "UTF-8").getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
    }

    /** The message the SDK sent the page last, decoded, once it answers the given handler. */
    private static JSONObject pageGot(WebView web, String handler) throws Exception {
        return waitFor(() -> {
            // Only the last evaluated script is read. An answer that a later script replaces
            // before a poll sees it is missed, and waiting goes on.
            String js = shadowOf(web).getLastEvaluatedJavascript();
            if (js == null) {
                return null;
            }
            // The encoded message is taken from between the first and last single quote of the
            // script, e.g. fn('QUJD') gives QUJD.
            String encoded = js.substring(js.indexOf('\'') + 1, js.lastIndexOf('\''));
            JSONObject message = new JSONObject(URLDecoder.decode(new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8), "UTF-8"));
            // Returns null, so polling continues, until the decoded message answers the given
            // handler, e.g. "cb1" for a call made with responseHandler "cb1".
            return handler.equals(message.optString("handler")) ? message : null;
        });
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * A live chat push whose m_source the tests vary: the SDK accepts "1" and turns down "2".
     */
    private static HashMap<String, String> livechatPush(String source) {
        HashMap<String, String> data = new HashMap<>();
        data.put("m_source", source);
        data.put("m_livechat", "{\"id\":\"c1\",\"type\":\"1\"}");
        data.put("msg", "Hello");
        data.put("m_title", "Support");
        return data;
    }

    // ---- the SDK core

    @Test
    public void initWithConfigPointsTheGatewayAndCallsBackReady() {
        // Init reported code 0, and no other callback has arrived yet.
        assertEquals(Collections.singletonList(0), heard);
        // The API gateway rule resolves to the local server with the http scheme, taken from the
        // prefix given to initWithConfig.
        assertEquals("http://127.0.0.1:" + server.port(), ModulesManager.serviceURLBuilderManager()
                .getServiceURLBuilder(ModulesManager.configuration(), com.garbelix.sdk.service.helper.prefixengine.RuleType.APIGATEWAY, "/x")
                .getPrefixes().get(0).getUrl());
        assertEquals("v1.29.2-su.1", OperationsHelper.getVersionName());
    }

    @Test
    public void theProxyIsWhatLaterCallsReadAndItsGameIdPicksTheLanguage() {
        // Maps game id 2077 to "ar". The proxy set next reports that id, and the SDK then picks
        // the Arabic item.
        OperationsHelper.add("2077", "ar");
        OperationsHelper.setProxy(new OperationsCompatProxy() {
            public String getUserId() {
                return "7";
            }

            public String getSecretKey() {
                return "";
            }

            public String getGameId() {
                return "2077";
            }

            public void getSSOTokenForWeb(GetWebSSOTokenListener listener) {
            }
        });
        assertEquals("7", CompatProxyManager.sharedInstance().getProxy().getUserId());
        assertEquals(I18NItem.ARB, I18NHelper.getCurrentI18NItem());
        // The live chat URL is built from whatever proxy is current, so it now carries game 2077
        // and user 7.
        assertTrue(APIHelperKt.livechat(app, CompatProxyManager.sharedInstance().getProxy().getGameId(), "7").contains("game_id=2077&user_id=7"));
    }

    @Test
    public void aLiveChatPushInTheBackgroundPostsANotificationThatOpensTheLiveChat() throws Exception {
        // Pausing and stopping the game activity puts the app in the background, where the SDK
        // posts pushes as notifications.
        game.pause().stop();
        assertFalse(OperationsSDK.sharedInstance().didReceiveRemoteNotifications(app, livechatPush("2"), null));
        assertTrue(notifications().isEmpty());

        // Source "1" is taken, and the notification's content intent opens the live chat page for
        // the default proxy's game 1051 and player 42.
        assertTrue(OperationsSDK.sharedInstance().didReceiveRemoteNotifications(app, livechatPush("1"), null));
        Notification posted = notifications().get(0);
        assertEquals("Support", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(CommonWebAppController.class.getName(), opens.getComponent().getClassName());
        CommonWebDataWrapper wrapper = (CommonWebDataWrapper) opens.getSerializableExtra("data_wrapper");
        assertTrue(wrapper.getUrl().startsWith("https://livechat.sdkvendor.example/?game_id=1051&user_id=42"));
        // Building the screen from the notification's intent, then closing it through the helper,
        // checks that such a screen answers closePanel.
        Activity panel = Robolectric.buildActivity(CommonWebAppController.class, opens).setup().get();
        LiveChatHelper.closePanel();
        idle();
        assertTrue(panel.isFinishing());
    }

    @Test
    public void theModuleKeepsOnlyItsOwnMessagesAndShowsThemInGameOnlyWhenAllowed() {
        // A push without m_livechat or without m_source is not the module's own, so the call
        // returns false.
        HashMap<String, String> noPayload = livechatPush("1");
        noPayload.remove("m_livechat");
        assertFalse(OperationsSDK.sharedInstance().didReceiveRemoteNotifications(app, noPayload, null));
        HashMap<String, String> noSource = livechatPush("1");
        noSource.remove("m_source");
        assertFalse(OperationsSDK.sharedInstance().didReceiveRemoteNotifications(app, noSource, null));

        // In the foreground with in-game notifications off, a push is still taken (true) but
        // nothing is posted.
        assertTrue(OperationsSDK.sharedInstance().didReceiveRemoteNotifications(app, livechatPush("1"), null));
        assertTrue(notifications().isEmpty());
        // Once they are on, a payload of type "3" is taken without a notification, and type "1"
        // posts exactly one.
        OperationsHelper.setNotificationsEnabledInGame(true);
        HashMap<String, String> typeThree = livechatPush("1");
        typeThree.put("m_livechat", "{\"id\":\"c1\",\"type\":\"3\"}");
        assertTrue(OperationsSDK.sharedInstance().didReceiveRemoteNotifications(app, typeThree, null));
        assertTrue(notifications().isEmpty());
        assertTrue(OperationsSDK.sharedInstance().didReceiveRemoteNotifications(app, livechatPush("1"), null));
        assertEquals(1, notifications().size());
    }

    @Test
    public void theNoticeHubTellsTheEngineWhenAPushTriggersIt() {
        List<String> engine = new ArrayList<>();
        GPCNoticeHubHelper.setINoticeHub(new GPCNoticeHubInterface() {
            public void onTrigger() {
                engine.add("trigger");
            }

            public void modulePreClose(String module, int unreadCount) {
                engine.add(module);
            }

            public void didReceivedRemoteNotifications(String payload) {
            }
        });
        // A single push gives one onTrigger and no modulePreClose, so the engine's list is just
        // "trigger".
        OperationsSDK.sharedInstance().didReceiveRemoteNotifications(app, livechatPush("1"), null);
        assertEquals(Collections.singletonList("trigger"), engine);
    }

    @Test
    public void contactingCustomerServiceOpensWhereTheServiceSendsThePlayer() throws Exception {
        // The game's web token is the one its session got from the server.
        GPCSessionManager.sharedInstance().quickCreate(com.garbelix.sdk.GPCSDKConstant.GPCLoginType.GUEST, "42", "ak-1", false,
                String.valueOf(System.currentTimeMillis() + 3600_000), "", "", null).requestSSOTokenForWeb("web", (e, t) -> token = t);
        // Waits until the field no longer holds its initial value, that is, until the session's
        // token has arrived.
        waitFor(() -> token.equals("sso-player") ? null : token);
        OperationsHelper.contactCustomerService(heard::add);
        // The first contact's callback lands at index 1 with TRUE. The last request to the server
        // carried that token, and the live chat screen opens.
        assertEquals(Boolean.TRUE, waitFor(() -> heard.size() > 1 ? heard.get(1) : null));
        assertTrue(server.requests.get(server.requests.size() - 1).contains("sso_token=" + token));
        started(LiveChatWebViewController.class);

        // A token the session never received makes the next contact answer FALSE at index 2, and a
        // dialog is shown instead of the chat.
        token = "sso-forged";
        OperationsHelper.contactCustomerService(heard::add);
        assertEquals(Boolean.FALSE, waitFor(() -> heard.size() > 2 ? heard.get(2) : null));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog()).isShowing());
    }

    // ---- the web panels

    @Test
    public void theLiveChatPanelLoadsThePlayersPageWithThePayloadAndCloses() throws Exception {
        HashMap<String, String> payload = new HashMap<>();
        payload.put("from", "menu");
        // The payload map travels as JSON in the payload query parameter, e.g. from=menu becomes
        // {"from":"menu"}.
        LiveChatHelper.showPanelWithPayload(payload);
        Activity panel = started(LiveChatWebViewController.class);
        Uri url = Uri.parse(shadowOf(web(panel)).getLastLoadedUrl());
        assertEquals("livechat.sdkvendor.example", url.getHost());
        assertEquals("42", url.getQueryParameter("user_id"));
        assertEquals("{\"from\":\"menu\"}", url.getQueryParameter("payload"));
        LiveChatHelper.closePanel();
        idle();
        assertTrue(panel.isFinishing());
    }

    @Test
    public void theTicketPanelLoadsWithTheTokenAndItsHeaderAndCloses() throws Exception {
        // The ticket panel is a Dialog over the game rather than its own activity, so its WebView
        // is found inside the dialog.
        TSHHelper.showPanel();
        Dialog panel = waitFor(() -> ShadowDialog.getLatestDialog());
        WebView web = panel.findViewById(com.garbelix.operations.sdk.R.id.wv_tsh);
        Uri url = Uri.parse(waitFor(() -> shadowOf(web).getLastLoadedUrl()));
        assertEquals("https://cs-ticket.sdkvendor.example/tickets", url.buildUpon().clearQuery().build().toString());
        assertEquals("sso-player", url.getQueryParameter("sso_token"));
        // repayment_enable is "0" because setup cleared any registered repayment. The hybrid
        // header is sent along with the load.
        assertEquals("0", url.getQueryParameter("repayment_enable"));
        assertEquals("1", shadowOf(web).getLastAdditionalHttpHeaders().get("x-gpc-ticket-hybrid"));
        TSHHelper.closePanel();
        idle();
        assertFalse(panel.isShowing());
    }

    @Test
    public void primeCommunityAndWebAppPanelsOpenTheirPages() throws Exception {
        PrimeMembershipHelper.showPanel();
        Uri prime = Uri.parse(shadowOf(web(started(CommonWebAppController.class))).getLastLoadedUrl());
        assertEquals("prime.sdkvendor.example", prime.getHost());
        assertEquals("sso-player", prime.getQueryParameter("sso_token"));
        // The community token passed to showPanel is forwarded unchanged as the token query
        // parameter.
        GameCommunityHelper.showPanel("tok-9");
        assertEquals("tok-9", Uri.parse(shadowOf(web(started(CommonWebAppController.class))).getLastLoadedUrl()).getQueryParameter("token"));
        WebAppHelper.registerWebApp("{\"shop\":\"https://shop.example/app\"}");
        // The web app registered as "shop" gets its path appended to its base URL, and the
        // parameter map becomes the payload JSON.
        WebAppHelper.showPanel("shop", "/items/1", Collections.singletonMap("a", "1"), 0);
        Uri page = Uri.parse(shadowOf(web(started(CommonWebAppController.class))).getLastLoadedUrl());
        assertEquals("https://shop.example/app/items/1", page.buildUpon().clearQuery().build().toString());
        assertEquals("{\"a\":\"1\"}", page.getQueryParameter("payload"));
    }

    @Test
    public void thePagesTurnToOpensTheModuleItNamesAndAnswersThePage() throws Exception {
        LiveChatHelper.showPanel();
        Activity panel = started(LiveChatWebViewController.class);
        // TurnTo with mode 1 opens Prime Membership over the live chat, which stays open. An error
        // code of 0 in the answer means success.
        pageCalls(web(panel), "OPS.TurnTo", new JSONObject().put("type", "PrimeMembership").put("mode", 1), "cb1");
        JSONObject answer = pageGot(web(panel), "cb1");
        assertEquals(0, answer.getJSONObject("parameter").getJSONObject("error").getInt("code"));
        started(CommonWebAppController.class);
        assertFalse(panel.isFinishing());
        // With mode 0, turning to the ticket panel shows its dialog and finishes the live chat
        // screen.
        pageCalls(web(panel), "OPS.TurnTo", new JSONObject().put("type", "TSH").put("mode", 0), "cb2");
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog()).isShowing());
        assertTrue(waitFor(() -> panel.isFinishing() ? true : null));
    }

    @Test
    public void thePagesCustomServiceCallFallsBackToTicketsWithoutAToken() throws Exception {
        LiveChatHelper.showPanel();
        Activity panel = started(LiveChatWebViewController.class);
        // A null token makes the proxy report code "-1". The customer service call still answers
        // code 0 and falls back to showing the ticket dialog.
        token = null;
        pageCalls(web(panel), "OPS.TurnCustomService", new JSONObject(), "cb2");
        assertEquals(0, pageGot(web(panel), "cb2").getJSONObject("parameter").getJSONObject("error").getInt("code"));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog()).isShowing());
    }

    @Test
    public void thePagesBridgeRefusesWhatItCannotDo() throws Exception {
        LiveChatHelper.showPanel();
        Activity panel = started(LiveChatWebViewController.class);
        // Cancelling an upload task the SDK never started answers error code 100400.
        pageCalls(web(panel), "OPS.UploadMedia.CancelUploadMedia", new JSONObject().put("taskId", "one"), "cb3");
        assertEquals(100400, pageGot(web(panel), "cb3").getJSONObject("parameter").getJSONObject("error").getInt("code"));
        // The answer is the string "0", since no repayment is registered in this test.
        pageCalls(web(panel), "OPS.TSH.SupportTSHSingleTask", new JSONObject(), "cb4");
        assertEquals("0", pageGot(web(panel), "cb4").getJSONObject("parameter").getJSONObject("data").getString("supportTSHSingleTask"));
        pageCalls(web(panel), "Common.SetTitle", new JSONObject().put("title", "Help"), "cb5");
        // Waits for the answer, then idle lets the title change reach the view before the title is
        // read.
        pageGot(web(panel), "cb5");
        idle();
        assertEquals("Help", ((android.widget.TextView) panel.findViewById(com.garbelix.operations.sdk.R.id.tv_title)).getText().toString());
    }

    @Test
    public void repaymentListsTheServersItemsToTheTicketPageAndBuyingEndsUnpaid() throws Exception {
        // The server lists items 7 and 8 for android, but the billing client knows only product
        // "7". LoadItems therefore returns one item, with id 7.
        server.addItem("android", 7, 11, "0.99", "USD", 990000);
        server.addItem("android", 8, 2, "4.99", "USD", 4990000);
        BillingClient.addProduct(new ProductDetails("7", "inapp", "Repay", "0.99 USD", 990000, "USD"));
        // Registering repayment and letting it settle makes isSupportTSHSingleTask true before the
        // panel opens.
        TSHHelper.registerRepayment(true);
        idle();
        assertTrue(OperationsSDK.sharedInstance().isSupportTSHSingleTask());
        TSHHelper.showPanel();
        Dialog panel = waitFor(() -> ShadowDialog.getLatestDialog());
        WebView web = panel.findViewById(com.garbelix.operations.sdk.R.id.wv_tsh);
        pageCalls(web, "OPS.Repayment.LoadItems", new JSONObject(), "items");
        JSONObject items = pageGot(web, "items").getJSONObject("parameter");
        assertEquals(1, items.getJSONArray("data").length());
        assertEquals("7", items.getJSONArray("data").getJSONObject(0).getString("id"));

        // Buying item 7 answers error code 100204 rather than a completed purchase.
        pageCalls(web, "OPS.Repayment.BuyItem", new JSONObject().put("productId", "7"), "buy");
        JSONObject error = pageGot(web, "buy").getJSONObject("parameter").getJSONObject("error");
        assertEquals(100204, error.getInt("code"));
    }

    @Test
    public void urlsFollowTheFamilyAndCarryTheirQueries() {
        // Family names are matched regardless of case: "GLOBAL" and "global" both name the Skyrise
        // family, whose ticket URL is the cs-ticket host.
        assertEquals("https://cs-ticket.sdkvendor.example", new TSHURLMatcher(new OPSURLMatcherProvider("GLOBAL")).URL());
        assertEquals(SDKConstant.Family.SKYRISE, ((URLMatcherProvider) new OPSURLMatcherProvider("global")).getFamily());
        assertEquals(SDKConstant.Family.LEGEND_GAMES, ((URLMatcherProvider) new OPSURLMatcherProvider("LEGENDGAMES")).getFamily());
        assertTrue(new GotoURLMatcher(new OPSURLMatcherProvider("SKY_UNION")).URL().startsWith("https://goto."));
        assertFalse(new GotoURLMatcher(new OPSURLMatcherProvider("SKY_UNION")).URL().endsWith("sdkvendor.example"));
        // Passing true as repayment gives repayment_enable=1. Each key of the extra JSON, here
        // "type", is added as a query parameter next to ticket_id.
        Uri detail = Uri.parse(APIHelperKt.tsxhTicketDetail(app, "1051", "t", true, "T-9",
                new JSONObject(Collections.singletonMap("type", "repayment"))));
        assertEquals("/detail", detail.getPath());
        assertEquals("T-9", detail.getQueryParameter("ticket_id"));
        assertEquals("1", detail.getQueryParameter("repayment_enable"));
        assertEquals("repayment", detail.getQueryParameter("type"));
        assertEquals("/repayment", Uri.parse(APIHelperKt.tsxhWebRepayment(app, "1051", "t", false, null)).getPath());
        assertEquals("/list", Uri.parse(APIHelperKt.tsxhWebList(app, "1051", "t", false, null)).getPath());
    }

    @Test
    public void sharingAnImageGivesTheProvidersContentUri() throws Exception {
        File image = new File(app.getCacheDir(), "shot.png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        // Sharing starts a chooser whose wrapped intent streams the file as a content URI under
        // the app's package + ".gpc.sdk.share" authority. Exactly one activity is started.
        GPCWebviewHelper.shareImage(game.get(), "Share", image.getAbsolutePath());
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(app.getPackageName() + ".gpc.sdk.share", uri.getAuthority());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // ---- media, resource storage, photo screens, emulator check

    private File file(String name, byte[] content) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), content);
        return file;
    }

    /** The uploader's listener: what it finished with, or how it ended. */
    private OPSResourceUploader.OnUploadListener uploadListener() {
        // Each outcome is recorded in heard: onFinished adds the task list, onCancel adds "cancel"
        // and onFailure adds the error code as a string.
        return new OPSResourceUploader.OnUploadListener() {
            public void onFinished(List<OPSResourceTask> tasks) {
                heard.add(tasks);
            }

            public void onCancel() {
                heard.add("cancel");
            }

            public void onFailure(GPCException e) {
                heard.add(e.getCode());
            }
        };
    }

    @Test
    public void aPictureThePagePicksIsUploadedAndThePageFollowsItToItsUrl() throws Exception {
        TSHHelper.showPanel();
        WebView web = waitFor(() -> ShadowDialog.getLatestDialog()).findViewById(com.garbelix.operations.sdk.R.id.wv_tsh);
        // maximum 1 makes the game activity open the system picture picker for a single pick.
        pageCalls(web, "OPS.UploadMedia.OnStarted", new JSONObject().put("maximum", 1).put("itemId", "i1"), "up1");
        Intent picker = startedForResult(game.get(), MediaStore.ACTION_PICK_IMAGES);
        // The file begins with the PNG signature bytes, so it passes as a picture.
        File picture = file("pic.png", new byte[]{(byte) 0x89, 'P', 'N', 'G', '%', 'z', 'z', 0, (byte) 0xff});
        shadowOf(game.get()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The page gets several messages on "up1". The outer poll waits until the latest one is
        // UploadMedia.OnFinished, then takes its data.
        JSONObject finished = waitFor(() -> {
            JSONObject data = pageGot(web, "up1").getJSONObject("parameter").getJSONObject("data");
            return "UploadMedia.OnFinished".equals(data.optString("name")) ? data : null;
        });
        String url = finished.getJSONObject("result").getJSONObject("data").getString("url");
        // The uploaded file's URL lies under the local server's /files/, and the last request was
        // the upload POST.
        assertTrue(url.startsWith("http://127.0.0.1:" + server.port() + "/files/"));
        assertTrue(server.requests.get(server.requests.size() - 1).startsWith("POST /ops/v1/upload/tsh"));
    }

    @Test
    public void resourceStorageKeepsARecordOfEachUploadAndItsCacheCleans() throws Exception {
        File blueprint = file("blueprint.bin", new byte[]{1, 2, 3, 4});
        // Uploads under file key "bp-1" with one metadata pair. The finished task list arrives at
        // index 1.
        OPSResourceStorage.getBlueprintUploaderForLocalFile(game.get(), blueprint.getAbsolutePath(), "bp-1",
                Collections.singletonMap("level", "3")).start(uploadListener());
        OPSResourceTask task = ((List<OPSResourceTask>) waitFor(() -> heard.size() > 1 ? heard.get(1) : null)).get(0);
        DBResource key = new DBResource();
        key.setFileKey("bp-1");
        OPSResourceDao dao = ModulesManager.getResourceStorageModule().getDao();
        // The stored record found by file key has the same resource id as the finished task.
        assertEquals(task.getResourceId(), dao.query(key).getResourceId());

        OPSResourceStorage.getDownloader().download(task.getUrl(), OPSImageSizeType.OPSImageSizeOriginal,
                new OPSResourceDownloader.OnDownloadListener() {
                    public void onFinished(String localPath) {
                        heard.add(localPath);
                    }

                    public void onFailure(GPCException e) {
                        heard.add(e);
                    }
                });
        // The downloaded copy's path arrives at index 2 and holds the 4 uploaded bytes.
        File cached = new File((String) waitFor(() -> heard.size() > 2 ? heard.get(2) : null));
        assertEquals(4, cached.length());
        // Cleaning the cache removes the file and the record keyed by its name.
        OPSResourceStorage.cleanCache();
        assertFalse(cached.exists());
        DBResource cachedKey = new DBResource();
        cachedKey.setFileKey(cached.getName());
        assertNull(dao.query(cachedKey));

        dao.delete(key);
        assertNull(dao.query(key));
    }

    @Test
    public void anUploadTheServerRefusesEndsInTheFailureCallback() throws Exception {
        // An empty file ends in failure code "6000", and a file that does not exist ends in
        // "110001", in that order in heard.
        File empty = file("empty.bin", new byte[0]);
        OPSResourceStorage.getBlueprintUploaderForLocalFile(game.get(), empty.getAbsolutePath(), "bp-2", null).start(uploadListener());
        assertEquals("6000", waitFor(() -> heard.size() > 1 ? heard.get(1) : null));
        OPSResourceStorage.getBlueprintUploaderForLocalFile(game.get(), new File(app.getCacheDir(), "gone").getAbsolutePath(), "bp-3", null)
                .start(uploadListener());
        assertEquals("110001", waitFor(() -> heard.size() > 2 ? heard.get(2) : null));
    }

    @Test
    public void theDaoFindsARecordByKeyThenResourceIdThenId() {
        OPSResourceDao dao = new OPSResourceDao(app);
        DBResource first = new DBResource();
        first.setFileKey("k1");
        first.setResourceId("r1");
        first.setLocalPath("/a");
        long firstId = dao.insert(first);
        DBResource second = new DBResource();
        second.setFileKey("k2");
        second.setResourceId("r2");
        second.setLocalPath("/b");
        dao.insert(second);

        // Query priority is file key first, then resource id, then id. Key k2 with resource r1
        // finds the second record, /b.
        DBResource byKeyOverResource = new DBResource();
        byKeyOverResource.setFileKey("k2");
        byKeyOverResource.setResourceId("r1");
        assertEquals("/b", dao.query(byKeyOverResource).getLocalPath());
        DBResource byResource = new DBResource();
        byResource.setResourceId("r1");
        assertEquals("/a", dao.query(byResource).getLocalPath());
        DBResource byId = new DBResource();
        byId.setId(String.valueOf(firstId));
        assertEquals("k1", dao.query(byId).getFileKey());

        // Inserting again with an existing file key returns that row's id and updates its local
        // path to /c.
        DBResource again = new DBResource();
        again.setFileKey("k1");
        again.setLocalPath("/c");
        assertEquals(firstId, dao.insert(again));
        assertEquals("/c", dao.query(byId).getLocalPath());
        // Deleting by the resource-id query and by the second record removes both rows.
        dao.delete(Arrays.asList(byResource, second));
        assertNull(dao.query(byId));
        assertNull(dao.query(second));
    }

    @Test
    public void thePhotoScreensOpenAndACancelReachesTheUploader() throws Exception {
        // The image uploader opens the picker screen, which launches the system picture picker. A
        // cancel there reaches the listener as "cancel" and ends the screen.
        OPSResourceStorage.getImageUploader(game.get(), OPSResourceUsage.CHAT_IMAGE, OPSImageUploaderConfiguration.chatImageConfiguration())
                .start(uploadListener());
        Activity picker = started(PickerController.class);
        Intent system = startedForResult(picker, MediaStore.ACTION_PICK_IMAGES);
        shadowOf(picker).receiveResult(system, Activity.RESULT_CANCELED, null);
        assertEquals("cancel", waitFor(() -> heard.size() > 1 ? heard.get(1) : null));
        assertTrue(picker.isFinishing());
        // A video picked where pictures alone were asked for is a failure, not an image upload.
        OPSResourceStorage.getImageUploader(game.get(), OPSResourceUsage.CHAT_IMAGE, OPSImageUploaderConfiguration.chatImageConfiguration())
                .start(uploadListener());
        picker = started(PickerController.class);
        system = startedForResult(picker, MediaStore.ACTION_PICK_IMAGES);
        // A video returned from the picture picker ends in LOCAL_DATA_INVALID_ERROR at index 3's
        // predecessor, index 2.
        shadowOf(picker).receiveResult(system, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("clip.mp4", new byte[]{0, 0, 0, 24}))));
        assertEquals(String.valueOf(GPCException.BusinessErrorCode.LOCAL_DATA_INVALID_ERROR), waitFor(() -> heard.size() > 2 ? heard.get(2) : null));

        // The avatar scene opens the photo list screen, and denying READ_MEDIA_IMAGES there
        // cancels the upload at index 3.
        OPSResourceStorage.getUploader(game.get(), OPSUploadScene.AvatarUpload).start(uploadListener());
        PhotoUploadController photos = (PhotoUploadController) started(PhotoUploadController.class);
        assertTrue(photos.findViewById(com.brateno.R.id.lv_photos).isShown());
        photos.onRequestPermissionsResult(Constant.ACTIVITY_RESULT_CODE.REQUEST_CODE_ASK_PERMISSIONS,
                new String[]{android.Manifest.permission.READ_MEDIA_IMAGES}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("cancel", waitFor(() -> heard.size() > 3 ? heard.get(3) : null));
        // The None scene yields no uploader at all.
        assertNull(OPSResourceStorage.getUploader(game.get(), OPSUploadScene.None));
        // A key no uploader has: the chosen photos end the screen, unheard.
        PhotoUploadController.startDefault(game.get(), "no-such-uploader");
        PhotoUploadController unheard = (PhotoUploadController) started(PhotoUploadController.class);
        unheard.findViewById(com.brateno.R.id.bt_photo_done).performClick();
        assertTrue(waitFor(() -> unheard.isFinishing() ? true : null));
    }

    @Test
    public void theEmulatorCheckAnswersOnThisMachine() {
        // The x86 load check answers -1 on the test machine. The client check may answer 0 or 1,
        // and both are accepted.
        assertEquals(-1, EmulatorManager.isEmulatorByLoadX86());
        int client = EmulatorManager.isEmulatorByClient();
        assertTrue(client == 0 || client == 1);
    }

    @Test
    public void theBottomSheetShowsLoadingThenThePageOrTheErrorAndReloads() {
        BottomSheetWebDialog sheet = new BottomSheetWebDialog(game.get());
        sheet.show();
        sheet.loadUrl("https://help.example/faq");
        View loading = sheet.findViewById(com.garbelix.operations.sdk.R.id.rl_loading);
        View error = sheet.findViewById(com.garbelix.operations.sdk.R.id.rl_load_error);
        WebView web = (WebView) ((android.view.ViewGroup) sheet.findViewById(com.garbelix.operations.sdk.R.id.layout_webview_container)).getChildAt(0);
        // Right after loadUrl only the loading view shows; onPageFinished then shows the page and
        // hides it.
        assertEquals(View.VISIBLE, loading.getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://help.example/faq");
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, loading.getVisibility());
        // A main-page error followed by its finish shows the error view, and reload brings the
        // loading view back.
        shadowOf(web).getWebViewClient().onReceivedError(web, 404, "gone", "https://help.example/faq");
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://help.example/faq");
        assertEquals(View.VISIBLE, error.getVisibility());
        sheet.findViewById(com.garbelix.operations.sdk.R.id.bt_reload).performClick();
        assertEquals(View.VISIBLE, loading.getVisibility());

        // An image that fails leaves the page shown; going back from a page that failed shows the
        // page before it.
        WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false);
        shadowOf(web).getWebViewClient().onReceivedError(web, image, noHostError());
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://help.example/faq");
        assertEquals(View.VISIBLE, web.getVisibility());
        sheet.loadUrl("https://help.example/gone");
        shadowOf(web).getWebViewClient().onReceivedError(web, 404, "gone", "https://help.example/gone");
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://help.example/gone");
        // After a failed page, back with history available goes to the earlier page, and its
        // finish shows the WebView again.
        shadowOf(web).setCanGoBack(true);
        sheet.findViewById(com.garbelix.operations.sdk.R.id.iv_back).performClick();
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://help.example/faq");
        assertEquals(View.VISIBLE, web.getVisibility());
        sheet.findViewById(com.garbelix.operations.sdk.R.id.iv_close).performClick();
        assertFalse(sheet.isShowing());
    }
}

/*
 * Robolectric tests of the SDK's BaseService and its update path, run against a local HTTP server.
 * freshSdk resets the statics of the listed SDK classes and points the url_root preference at an
 * UpdateServer, whose recorded request paths the tests read; stopServer closes it afterwards. run
 * starts the service with an intent, then idles the background loopers and last the main looper.
 * The tests then check requests, written module files, preferences, toasts and the services or
 * activities started.
 */
package com.zaltatec.sdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;
import com.zaltatec.sdk.LBSdkHelper;
import com.zaltatec.sdk.omd.OmdHelper;
import com.zaltatec.sdk.preferences.PreferencesHelper;
import com.zaltatec.server.UpdateServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private UpdateServer server;

    /** The SDK keeps its singletons in statics; each test starts from a fresh application. */
    @Before
    public void freshSdk() throws Exception {
        // Only static fields that are not final and are references or booleans are reset. A field
        // declared as Map gets a new empty ConcurrentHashMap, a boolean gets false and any other
        // reference gets null. Static int or long fields keep whatever values an earlier test
        // left.
        for (Class<?> c : new Class<?>[]{BaseUtil.class, SdkManager.class, KeyStoreAttestation.class, ApkReporter.class,
                ActivityLauncher.class, BGReceiver.class, LBSdkHelper.class, OmdHelper.class, PreferencesHelper.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                        && (!f.getType().isPrimitive() || f.getType() == boolean.class)) {
                    f.setAccessible(true);
                    f.set(null, f.getType() == Map.class ? new ConcurrentHashMap<>() : f.getType() == boolean.class ? false : null);
                }
            }
        }
        server = new UpdateServer(0);
        // With url_root set to this server's root, the requests the tests check land on this
        // server.
        PreferencesHelper.putString(app, PreferencesHelper.MODULE_DOMAIN, "url_root", server.urlRoot());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void run(Intent intent) {
        Robolectric.buildService(BaseService.class, intent).create().startCommand(0, 1);
        // Background loopers go first, so the results they post to the main looper are run by the
        // idle below. Loopers whose thread has ended are skipped.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void selfCheckDownloadsAndUnzipsTheOfferedModulesThenStartsTheirService() throws Exception {
        run(new Intent(app, BaseService.class).putExtra("from", 1));

        // With from 1 the service checks for updates. The first recorded request is that check,
        // with channel 100001, SDK version 280600 and main version 0.
        assertTrue(server.requests.get(0).startsWith("/chksdkupdate.php?chid=100001&sdkver=280600&mainver=0"));
        assertEquals("main-280600", new String(Files.readAllBytes(new File(app.getFilesDir(), "lebian/main/main.jar").toPath())));
        assertTrue(new File(app.getFilesDir(), "lebian/ui/ui.jar").exists());
        assertEquals(280600, PreferencesHelper.getInt(app, PreferencesHelper.MODULE_BASE, "must_ver", 0));
        assertTrue(PreferencesHelper.getBoolean(app, PreferencesHelper.MODULE_BASE, "check_imploded", false));
        assertNull(ShadowToast.getLatestToast());
        assertEquals("com.zaltatec.sdk.main.BGService", shadowOf(app).getNextStartedService().getComponent().getClassName());
        // No AndroidKeyStore here: the attestation makes no key and uploads nothing.
        assertFalse(PreferencesHelper.getBoolean(app, "keystore_attestation", "key_upload", false));
    }

    @Test
    public void aFailingCheckShowsItsToastAndPrompt() {
        // Robolectric's mutable package info lets the test take LEBIAN_SECID out of the app's
        // manifest meta-data.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.remove("LEBIAN_SECID");
        run(new Intent(app, BaseService.class).putExtra("from", 1));
        assertEquals("LEBIAN_SECID is missing from the manifest meta-data", ShadowToast.getTextOfLatestToast());
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals("com.zaltatec.open.action.startPromptActivity", prompt.getAction());
        assertEquals(13, prompt.getIntExtra("dialogtype", 0));
        assertFalse(PreferencesHelper.getBoolean(app, PreferencesHelper.MODULE_BASE, "check_imploded", false));

        // A CN channel id (below 800000) in the Hong Kong area.
        PreferencesHelper.putInt(app, PreferencesHelper.MODULE_GLOBAL_SETTINGS, "SELECTED_AREA", 1);
        // The meta-data stays removed for this second run. With area 1 the toast now names the
        // area mismatch, and the prompt carries mergeErrType 4.
        run(new Intent(app, BaseService.class).putExtra("from", 1));
        assertEquals("MainChId 100001 does not fit the area LBConfig.AREA_CN", ShadowToast.getTextOfLatestToast());
        assertEquals(4, shadowOf(app).getNextStartedActivity().getIntExtra("mergeErrType", 0));
    }

    @Test
    public void aQueryUpdateBroadcastReachesTheServiceAsFrom2() {
        // An intent without a from extra starts the service but sends no check request.
        run(new Intent(app, BaseService.class));
        assertTrue(server.requests.isEmpty());
        // The broadcast is delivered on the main looper, and its receiver starts BaseService again
        // with from 2. Running that forwarded intent makes the check request.
        BroadcastUtil.sendPackageBroadcast(app, new Intent("com.zaltatec.open.action.queryUpdate"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent forwarded = shadowOf(app).getNextStartedService();
        assertEquals(2, forwarded.getIntExtra("from", 0));
        run(forwarded);
        assertTrue(server.requests.get(0).startsWith("/chksdkupdate.php"));
    }

    @Test
    public void crashReportAndWakeUpAreHandedToTheModuleService() {
        PreferencesHelper.putInt(app, PreferencesHelper.MODULE_BASE, "main_ver", 1);
        // The non-short-circuit | runs both calls. main.jar is made as a directory, so the main
        // module's path exists and main_ver is 1 before the handoffs below.
        assertTrue(new File(app.getFilesDir(), "lebian/main").mkdirs() | new File(app.getFilesDir(), "lebian/main/main.jar").mkdir());

        run(new Intent("com.galtenor.kxqp.platform.action.CRASH_REPORT").setClass(app, BaseService.class));
        Intent bg = shadowOf(app).getNextStartedService();
        assertEquals("com.zaltatec.sdk.main.BGService", bg.getComponent().getClassName());
        assertEquals("CrashReportService", bg.getStringExtra("target"));

        run(new Intent("com.zaltatec.sdk.action.BaseService").setClass(app, BaseService.class).putExtra("reason", "wakeup"));
        assertEquals("StartQueryService", shadowOf(app).getNextStartedService().getStringExtra("target"));
    }

    @Test
    public void anErrorReportReachesTheServer() throws Exception {
        ApkReporter.getInstance(app).reportAction(3, "update failed", null);
        // The request arrives without any looper being idled, so the test polls: up to 100 checks
        // 50 ms apart, about 5 s in all.
        for (int i = 0; i < 100 && server.requests.isEmpty(); i++) {
            Thread.sleep(50);
        }
        String request = server.requests.get(0);
        assertTrue(request.startsWith("/sdkstatistics.php?action=47&data="));
        // The data parameter is URL-encoded Base64 of UTF-8 JSON; the 5 skips the length of
        // "data=".
        String data = URLDecoder.decode(request.substring(request.indexOf("data=") + 5), "UTF-8");
        JSONObject report = new JSONObject(new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8));
        assertEquals(3, report.getInt("errType"));
        assertEquals(100001, report.getInt("chid"));
        assertEquals("update failed\r\n", report.getString("excpt"));
    }

    @Test
    public void theUpdateReplyResetsOnFlag1AndSkipsIncompleteOrCorruptModules() throws Exception {
        PreferencesHelper.putInt(app, PreferencesHelper.MODULE_BASE, "main_ver", 7);
        // Port 0 lets the system pick a free port, which is read back from the bound address to
        // build the root URL.
        HttpServer reply = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String root = "http://127.0.0.1:" + reply.getAddress().getPort() + "/";
        reply.createContext("/", exchange -> {
            // A path ending in .php gets a listpack with flag 1. It offers a must module with no
            // vmd5 and a ui module whose vmd5 is "00". Every other path, so both downloads, gets
            // the three bytes "zip", which matches vsize 3.
            byte[] body = (exchange.getRequestURI().getPath().endsWith(".php")
                    ? "<listpack flag=\"1\"><info tp=\"must\" flag=\"1\" source=\"" + root + "must.zip\" vcode=\"9\" vsize=\"3\"/>"
                    + "<info tp=\"ui\" flag=\"1\" source=\"" + root + "ui.zip\" vcode=\"9\" vsize=\"3\" vmd5=\"00\"/></listpack>"
                    : "zip").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        reply.start();
        PreferencesHelper.putString(app, PreferencesHelper.MODULE_DOMAIN, "url_root", root);
        // Stopped in finally, so the server is closed even when the run throws.
        try {
            run(new Intent(app, BaseService.class).putExtra("from", 1));
        } finally {
            reply.stop(0);
        }
        // Reading with the default -1 shows that each version was written as 0, not just left
        // absent. main_ver goes from 7 to 0, and no module version is kept.
        assertEquals(0, PreferencesHelper.getInt(app, PreferencesHelper.MODULE_BASE, "main_ver", -1));
        assertEquals(0, PreferencesHelper.getInt(app, PreferencesHelper.MODULE_BASE, "must_ver", -1));
        assertEquals(0, PreferencesHelper.getInt(app, PreferencesHelper.MODULE_BASE, "ui_ver", -1));
        assertFalse(new File(app.getFilesDir(), "lebian/ui.zip.dload").exists());
    }

    @Test
    public void aShortDomainFromTheDomainCheckJoinsTheTaiwanHost() {
        // Without url_root, getUrlRoot builds the root itself from the preferences set below.
        PreferencesHelper.remove(app, PreferencesHelper.MODULE_DOMAIN, "url_root");
        PreferencesHelper.putInt(app, PreferencesHelper.MODULE_GLOBAL_SETTINGS, "SELECTED_AREA", 2);
        PreferencesHelper.putString(app, "lebian_module_base", "sDomain", ".short.example/");
        PreferencesHelper.putLong(app, "lebian_module_base", "last_time", System.currentTimeMillis());
        String root = BaseUtil.getInstance(app).getUrlRoot();
        assertTrue(root, root.matches("https?://[^./]+rtw\\.short\\.example/"));
    }

    @Test
    public void preferencesRoundTripAndMoveToTheMmkvStore() {
        PreferencesHelper.putString(app, "m", "uid", "007");
        PreferencesHelper.putInt(app, "m", "count", 5);
        PreferencesHelper.putBoolean(app, "m", "on", true);
        PreferencesHelper.putLong(app, "m", "time", 1L << 40);
        PreferencesHelper.putString(app, "m", "gone", "x");
        PreferencesHelper.remove(app, "m", "gone");
        // getAll gives every value as a string: 5 as "5", true as "true" and 1L << 40 as
        // "1099511627776". The removed key is gone.
        assertEquals(Map.of("uid", "007", "count", "5", "on", "true", "time", String.valueOf(1L << 40)), PreferencesHelper.getAll(app, "m"));
        PreferencesHelper.clear(app, "other");
        assertEquals(5, PreferencesHelper.getInt(app, "m", "count", 0));

        // compat with false moves to the MMKV store. The reads below show that every value written
        // before kept its type through the move.
        PreferencesHelper.compat(app, false);
        assertTrue(PreferencesHelper.isUseMMKV());
        assertEquals("007", PreferencesHelper.getString(app, "m", "uid", null));
        assertEquals(5, PreferencesHelper.getInt(app, "m", "count", 0));
        assertTrue(PreferencesHelper.getBoolean(app, "m", "on", false));
        assertEquals(1L << 40, PreferencesHelper.getLong(app, "m", "time", 0));
        PreferencesHelper.clear(app, "m");
        assertNotNull(PreferencesHelper.getAll(app, "m"));
        assertTrue(PreferencesHelper.getAll(app, "m").isEmpty());
    }
}

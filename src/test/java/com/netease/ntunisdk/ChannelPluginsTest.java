/*
 * Exercises the channel plugins against a local HTTP server that answers every path with the bytes
 * currently in answer and logs each request. The cases are the channel auth token exchange, the H5
 * auth page, the app channel taken from the package file's tag, and the download, install and open
 * flow. setUp resets the static auth flags and starts the server, and tearDown stops it. waitFor
 * idles the app in small steps until a condition holds. WebView traffic is read back from the log
 * tag it is written under.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.netease.game.MessiahNativeActivity;
import com.netease.ntunisdk.activity.ChannelAuthActivity;
import com.netease.ntunisdk.activity.ChannelAuthH5Activity;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.utils.Crypto;
import com.sun.net.httpserver.HttpServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipOutputStream;

import stubs.engine.AppRunner;
import stubs.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class ChannelPluginsTest {
    private HttpServer server;
    /** What the local server answers next, and each request it got: "METHOD path sign body". */
    private volatile byte[] answer = new byte[0];
    /**
     * Entries are added on the server's handler thread, so additions are synchronized; tests read
     * the list only after waitFor has seen the app finish with the answer.
     */
    private final List<String> requests = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Engine.received.clear();
        // These flags are static, so they keep their values between tests in the same JVM unless
        // reset here.
        SdkChannelAuth.isCbgStartUp = false;
        SdkChannelAuth.isJfSauth = false;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (requests) {
                // The body goes last, so splitting with a limit of 4 keeps any spaces inside the
                // body in the final part.
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                        + exchange.getRequestHeaders().getFirst("X-Client-Sign") + " " + body);
            }
            // answer is volatile because the handler runs on the server's dispatcher thread while
            // the test thread replaces it between cases.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    static void waitFor(java.util.function.BooleanSupplier done) {
        // At most 500 steps of 20 ms, about ten seconds of idled time, then the assertion fails
        // with "timed out" instead of hanging.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            AppRunner.idle(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Returns every message ever logged under the tag, one per line, so tests can search the whole
     * history; ShadowLog.clear resets it.
     */
    private static String webView() {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UniSDK WebView")) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    /** The trading app opens the auth, the game logs in, the token comes from client_sauth. */
    @Test
    public void channelAuthGetsTheTokenFromClientSauth() throws Exception {
        AppRunner.start();
        // The auth server URL points at the local server, so the client_sauth request lands in
        // requests.
        SdkMgr.getInst().setPropStr("UNISDK_JF_GAS3_URL", url());
        SdkMgr.getInst().setPropStr("JF_LOG_KEY", "key");
        SdkMgr.getInst().setPropStr("SAUTH_JSON", "{\"uid\":\"u1\"}");
        SdkMgr.getInst().setPropInt("CHANNEL_AUTH_MODE", 1);
        SdkMgr.getInst().setPropInt("CBG_LOADING_TIME", 0);
        Application app = RuntimeEnvironment.getApplication();

        // The first launch has no extras and only sets isCbgStartUp.
        Robolectric.buildActivity(ChannelAuthActivity.class).setup();
        assertTrue(SdkChannelAuth.isCbgStartUp);
        // finishJfSauth then starts the auth activity again with startByUniSDK set to 1, and that
        // intent is reused for every later launch.
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"finishJfSauth\",\"isJfSauth\":true}");
        Intent byUniSdk = shadowOf(app).getNextStartedActivity();
        assertEquals(1, byUniSdk.getIntExtra("startByUniSDK", 0));

        // The login JSON travels Base64-encoded inside the answer, and the token is taken out of
        // it.
        String login = Base64.encodeToString("{\"token\":\"tok1\"}".getBytes(), Base64.NO_WRAP);
        answer = ("{\"code\":200,\"unisdk_login_json\":\"" + login + "\"}").getBytes();
        Activity auth = Robolectric.buildActivity(ChannelAuthActivity.class, byUniSdk).setup().get();
        waitFor(auth::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        assertEquals("tok1", shadowOf(auth).getResultIntent().getStringExtra("token"));
        assertFalse(SdkChannelAuth.isCbgStartUp);
        String[] req = requests.get(0).split(" ", 4);
        assertEquals("POST", req[0]);
        assertEquals("/client_sauth", req[1]);
        assertEquals(Crypto.hmacSHA256Signature("key", "POST" + url() + "/client_sauth" + req[3]), req[2]);
        JSONObject body = new JSONObject(req[3]);
        assertEquals("u1", body.getString("uid"));
        assertTrue(body.getBoolean("cbg_verify"));

        // an answer without a token, and no answer at all, fail the auth
        for (byte[] failed : new byte[][] {"{\"code\":200}".getBytes(), new byte[0]}) {
            answer = failed;
            auth = Robolectric.buildActivity(ChannelAuthActivity.class, byUniSdk).setup().get();
            waitFor(auth::isFinishing);
            assertEquals(Activity.RESULT_CANCELED, shadowOf(auth).getResultCode());
            assertEquals(0, shadowOf(auth).getResultIntent().getIntExtra("code", -1));
        }
    }

    /** The game asks for the H5 auth, answers the token itself, and the page opens with it. */
    @Test
    public void oppoH5AuthOpensThePageWithTheGamesToken() {
        AppRunner.start();
        SdkMgr.getInst().setPropInt("CBG_LOADING_TIME", 0);
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"oppoH5ChannelAuth\",\"url\":\"https://h5.test/a?b=1 2\"}");
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The page URL is form-encoded into the url parameter: ":", "/", "?" and "=" become
        // percent escapes and the space becomes "+".
        assertEquals("cbg-ingame://com.netease.aceracer/h5auth?url=https%3A%2F%2Fh5.test%2Fa%3Fb%3D1+2",
                link.getDataString());
        Robolectric.buildActivity(ChannelAuthH5Activity.class, link).setup();
        // The H5 activity asks the game for the token through onExtendFuncCall; the game's answer
        // is sent on the next line.
        waitFor(() -> Engine.received.contains("onExtendFuncCall {\"methodId\":\"cbgChannelAuthRequest\"}"));
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"cbgChannelAuthResult\",\"token\":\"tok2\",\"code\":1}");
        // The token is added with "&cbgToken=" because the URL already has a query; the slashes
        // appear as "\/" in the JSON written to the log.
        assertTrue(webView(), webView().contains("\"URLString\":\"https:\\/\\/h5.test\\/a?b=1 2&cbgToken=tok2\""));
        // The stored URL is null once the page has opened with the token.
        assertEquals(null, ChannelAuthH5Activity.getUrl());
    }

    /**
     * The zip comment carries the tag, and the single empty entry gives the archive a body.
     */
    private static File apkWithComment(String comment) throws Exception {
        File apk = File.createTempFile("app", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new java.util.zip.ZipEntry("AndroidManifest.xml"));
            zip.setComment(comment);
        }
        return apk;
    }

    /** The packer's tag in the package file becomes the app channel; an empty tag changes nothing. */
    @Test
    public void cpsTagSetsTheAppChannel() throws Exception {
        // sourceDir is set before start, so the tag is read from this file during startup.
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apkWithComment("cps42").getPath();
        AppRunner.start();
        String channel = SdkMgr.getInst().getAppChannel();
        // ".cps42" is 6 characters, so a length above 6 means some base channel comes before the
        // tag.
        assertTrue(channel, channel.endsWith(".cps42") && channel.length() > 6);

        // With an empty tag, the value from this property is the channel unchanged.
        System.setProperty("unisdk.APP_CHANNEL", "store");
        try {
            RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apkWithComment("").getPath();
            AppRunner.start();
            assertEquals("store", SdkMgr.getInst().getAppChannel());
        } finally {
            System.clearProperty("unisdk.APP_CHANNEL");
        }
    }

    /** wbDownload downloads, hands the package to the installer, and opens the new app on return. */
    @Test
    public void webviewOrbitDownloadsInstallsAndOpens() throws Exception {
        MessiahNativeActivity game = AppRunner.start();
        Application app = RuntimeEnvironment.getApplication();
        answer = "PK-apk-bytes".getBytes();
        // executeJson is a JSON string nested inside the request, hence the double escaping.
        String request = "{\"methodId\":\"wbDownload\",\"installPackageName\":\"com.example.orbit\","
                + "\"executeJson\":\"{\\\"url\\\":\\\"" + url() + "/pkg\\\",\\\"filename\\\":\\\"game.apk\\\"}\"}";
        SdkMgr.getInst().ntExtendFunc(request);
        // The request is sent twice, and the log must then hold both __DOWNLOAD_START__ and
        // __DOWNLOADING__.
        SdkMgr.getInst().ntExtendFunc(request);
        assertTrue(webView(), webView().contains("__DOWNLOAD_START__"));
        assertTrue(webView(), webView().contains("__DOWNLOADING__"));

        Intent install = null;
        // The install intent is polled for, because the download finishes in the background; the
        // bound matches waitFor's.
        for (int i = 0; i < 500 && install == null; i++) {
            AppRunner.idle(20);
            install = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        Uri apk = install.getData();
        assertEquals("com.netease.aceracer.WBOrbit.fileprovider", apk.getAuthority());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File downloaded = new File(app.getExternalFilesDir(null), "downloads/game.apk");
        // The content Uri path is relative to the external files directory, ending in
        // downloads/game.apk.
        assertEquals("/downloads/game.apk", apk.getPath());
        assertEquals("PK-apk-bytes", new String(java.nio.file.Files.readAllBytes(downloaded.toPath())));

        AppRunner.installShareApp("com.example.orbit");
        // The package-added broadcast only sets isPullUpApp; the new app is launched when the game
        // comes back to the foreground with stop then start.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.orbit")));
        AppRunner.idle(0);
        assertTrue(SdkWebviewOrbit.isPullUpApp);
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnStop(game);
        instrumentation.callActivityOnStart(game);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, opened.getAction());
        assertEquals("com.example.orbit", opened.getComponent().getPackageName());
        // The flag is cleared after the launch, so a later return to the game does not open the
        // app again.
        assertFalse(SdkWebviewOrbit.isPullUpApp);

        // With callback_mode "web" the answer goes to the WebView as NGWebViewCallbackToWeb;
        // without it, the answer goes to the engine through onExtendFuncCall.
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"hasAppInstalled\",\"appId\":\"no.such.app\",\"callback_mode\":\"web\"}");
        assertTrue(webView(), webView().contains("{\"methodId\":\"NGWebViewCallbackToWeb\",\"appId\":\"no.such.app\",\"callback_mode\":\"web\",\"result\":false}"));
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"hasAppInstalled\"}");
        AppRunner.idle(0);
        assertTrue(Engine.received.contains("onExtendFuncCall {\"methodId\":\"hasAppInstalled\",\"result\":true}"));

        // a download that failed starts again when asked for again
        String failing = request.replace(url(), "http://127.0.0.1:1");
        // Clearing the log keeps earlier download starts from being counted.
        ShadowLog.clear();
        waitFor(() -> {
            SdkMgr.getInst().ntExtendFunc(failing);
            // Each message ends with '\n', so n occurrences of the marker split into n+1 parts;
            // more than 2 parts means the failed download started at least twice.
            return webView().split("__DOWNLOAD_START__").length > 2;
        });
    }
}

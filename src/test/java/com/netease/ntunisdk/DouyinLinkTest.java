/*
 * Runs the Douyin link channel plug-in through the SDK facade against a local HTTP server that
 * answers each path with a canned body from `answers` and records every request. Each test first
 * puts the answers it needs, then calls `start(cloud)` to boot the app. It then triggers the
 * plug-in through `ntExtendFunc`, `loginDone` or the host services, and reads the outcome three
 * ways: `reply` for callbacks the game heard in `Engine.received`, `request` for recorded HTTP
 * traffic, and `logged` for captured log lines. An answer must be put before the call that
 * triggers its request, because the handler reads the map only when the request arrives.
 * `tearDown` resets the cloud flag and the URL property and stops the server, so nothing carries
 * over to the next test.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.framework.service.common.AwemeService;
import com.bytedance.ttgame.tob.framework.service.common.CloudGameService;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;
import com.bytedance.ttgame.tob.optional.aweme.api.IAwemeService;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.DouYinAuthInfo;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.IGetDouYinAuthCallback;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.ITicketCallback;
import com.bytedance.ttgame.tob.optional.aweme.api.ticket.ITicketService;
import com.bytedance.ttgame.tob.optional.profile.api.IProfileService;
import com.bytedance.ttgame.tob.optional.profile.api.ProfileResultCallback;
import com.bytedance.ttgame.tob.optional.profile.api.data.ProfileContext;
import com.netease.mpay.bridge.MPayBridge;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.netease_douyinlink.mpay.DouYinCloudGame2;
import com.netease.ntunisdk.netease_douyinlink.ttgame.auth.AuthDelegate;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import stubs.engine.AppRunner;
import stubs.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class DouyinLinkTest {
    private HttpServer server;
    /** The game server's answers by path, and each request: "METHOD uri body". */
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * The handler appends from the server's own thread while the test thread streams over the list
     * in `waitFor`, so both collections are concurrent.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private GamerInterface sdk;

    @Before
    public void setUp() throws Exception {
        // `Engine.received` is static and shared across tests; without this clear, a reply left
        // over from an earlier test could satisfy `reply`'s prefix match.
        Engine.received.clear();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context catches every path, and the whole body is read before responding so it
        // can be recorded along with the method and URI.
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The key is the path without the query string, so
            // "/api/douyin/get_access_code?open_id=o5…" looks up "/api/douyin/get_access_code". A
            // path never put in `answers` gets an empty body with status 200.
            byte[] answer = answers.getOrDefault(exchange.getRequestURI().getPath(), "").getBytes();
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        System.setProperty("unisdk.DOUYIN_SERVER_URL", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        // The cloud flag is static on `GBCommonSDK`, so it is turned off here to keep a cloud test
        // from leaking into a non-cloud one.
        GBCommonSDK.setRunningCloud(false);
        System.clearProperty("unisdk.DOUYIN_SERVER_URL");
        server.stop(0);
    }

    /**
     * The flag is set before the app starts; the `IS_RUNNING_CLOUD` property read right after
     * start follows it ("0" or "1"). "aid1" is the value the requests later carry as aid and
     * account_id.
     */
    private void start(boolean cloud) {
        GBCommonSDK.setRunningCloud(cloud);
        AppRunner.start();
        sdk = SdkMgr.getInst();
        sdk.setPropStr("USERINFO_AID", "aid1");
    }

    /** The last reply the game heard to methodId. */
    private static JSONObject reply(String methodId) throws Exception {
        // The prefix fixes the channel and methodId as the first keys, so only replies serialized
        // in that order match.
        String prefix = "onExtendFuncCall {\"channel\":\"netease_douyin_link\",\"methodId\":\"" + methodId + "\"";
        ChannelPluginsTest.waitFor(() -> Engine.received.stream().anyMatch(r -> r.startsWith(prefix)));
        String last = null;
        // Keeps the last match: for received [match1, other, match2] it returns match2.
        for (String r : Engine.received) {
            last = r.startsWith(prefix) ? r : last;
        }
        // Clears everything, including non-matching entries, so the next `reply` waits for a fresh
        // callback.
        Engine.received.clear();
        return new JSONObject(last.substring("onExtendFuncCall ".length()));
    }

    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    private String request(String path) {
        // The match is a substring test on the whole "METHOD uri body" line, so a path can also
        // match inside a longer path or a body; the latest match is returned.
        ChannelPluginsTest.waitFor(() -> requests.stream().anyMatch(r -> r.contains(path)));
        return requests.stream().filter(r -> r.contains(path)).reduce((a, b) -> b).get();
    }

    /** The host SDK starts, the plug-in reports its init once and sets the cloud properties. */
    @Test
    public void initStartsTheHostSdkOnce() throws Exception {
        start(false);
        // Advances the main looper four seconds so that delayed work posted during init runs
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(GBCommonSDK.isInited());
        // Counting exact log lines proves init was reported once and with code 0.
        assertEquals(1, ShadowLog.getLogsForTag("UniSDK SdkMgr").stream()
                .filter(l -> l.msg.equals("netease_douyin_link init: 0")).count());
        assertEquals("0", sdk.getPropStr("IS_RUNNING_CLOUD"));
        assertEquals("mobile", sdk.getPropStr("LAUNCH_SCENE"));

        sdk.ntExtendFunc("{\"methodId\":\"sendCloudMessage\",\"type\":\"t\",\"data\":\"d\"}");
        JSONObject notCloud = reply("sendCloudMessage");
        assertEquals(1, notCloud.getInt("errorCode"));
        assertEquals("not running cloud", notCloud.getString("errorMsg"));
        // outside the cloud a login plug-in turn passes the login's code on
        ((SdkBase) sdk).loginDone(0);
        assertTrue(logged("UniSDK Base", "loginDone 0"));
        // An empty request list shows that a login outside the cloud makes no server call.
        assertTrue(requests.isEmpty());
    }

    /** In the cloud the login takes the game server's cloud code; the role, the log and the payment bridge follow. */
    @Test
    public void cloudLoginRoleReportAndLog() throws Exception {
        start(true);
        assertEquals("1", sdk.getPropStr("IS_RUNNING_CLOUD"));
        // In the cloud the cloud game class is registered with the payment bridge as soon as the
        // app starts.
        assertTrue(MPayBridge.getInstance().getCloudGames().contains(DouYinCloudGame2.class.getName()));
        answers.put("/api/douyin/get_cloud_game_code", "{\"code\":0,\"data\":{\"open_id\":\"o1\",\"game_code\":\"g1\"}}");
        ((SdkBase) sdk).loginDone(0);
        ChannelPluginsTest.waitFor(() -> logged("UniSDK Base", "loginDone 0"));
        // The split limit of 3 keeps spaces inside the body: "POST /api/douyin/get_cloud_game_code
        // {json}" splits into method, URI and the whole JSON.
        JSONObject body = new JSONObject(request("get_cloud_game_code").split(" ", 3)[2]);
        assertEquals("aid1", body.getString("aid"));
        assertTrue(body.getString("risk_info").contains("model"));
        assertEquals("o1", sdk.getPropStr("DOUYIN_CLOUD_OPENID"));
        assertTrue(logged("GBSDK cloud", "login o1"));

        // A server code of 3 turns the login result from 0 into 10, as the next wait checks.
        answers.put("/api/douyin/get_cloud_game_code", "{\"code\":3}");
        ((SdkBase) sdk).loginDone(0);
        ChannelPluginsTest.waitFor(() -> logged("UniSDK Base", "loginDone 10"));

        sdk.setPropStr("USERINFO_UID", "r1");
        sdk.setPropStr("USERINFO_NAME", "Racer");
        sdk.ntGameLoginSuccess();
        // After a game login in the cloud, the role report goes out as a cloud message whose
        // roleID comes from `USERINFO_UID`.
        assertTrue(logged("GBSDK cloud", "message reportGameRoleOnCloud {\"methodId\":\"reportGameRoleOnCloud\",\"roleID\":\"r1\""));
        File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "mcount/client_log.txt");
        String saved = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        // The message is passed first so that a failure prints the file's contents.
        assertTrue(saved, saved.contains("\"step\":\"douyin_cloud\"") && saved.contains("[reportGameRoleOnCloud] reportGameRoleOnCloud {} 0 success"));
    }

    /** The game's requests: attribution, cloud messages, the role's Douyin binding and agreement. */
    @Test
    public void gameRequestsAreAnswered() throws Exception {
        start(true);
        sdk.ntExtendFunc("{\"methodId\":\"getApkAttribution\"}");
        // The reply carries the same attribution the plug-in stored in the
        // `DOUYIN_APK_ATTRIBUTION` property.
        assertEquals(sdk.getPropStr("DOUYIN_APK_ATTRIBUTION"), reply("getApkAttribution").getJSONObject("result").getString("apk_attribution"));

        sdk.ntExtendFunc("{\"methodId\":\"registerCloudListener\"}");
        CloudGameService.receiveMessage("hello", "d1");
        assertEquals("{\"type\":\"hello\",\"data\":\"d1\"}", reply("onReceiveCloudMessage").getJSONObject("result").toString());
        sdk.ntExtendFunc("{\"methodId\":\"unregisterCloudListener\"}");
        CloudGameService.receiveMessage("bye", "d2");
        // Draining posted tasks first makes the empty list meaningful: after unregistering, the
        // second message reaches the game not at all, rather than late.
        AppRunner.idle(0);
        assertTrue(Engine.received.toString(), Engine.received.isEmpty());
        sdk.ntExtendFunc("{\"methodId\":\"sendCloudMessage\",\"type\":\"t\",\"data\":\"d\"}");
        assertEquals(0, reply("sendCloudMessage").getInt("errorCode"));
        assertTrue(logged("GBSDK cloud", "message t d"));
        sdk.ntExtendFunc("{\"methodId\":\"exitCloud\"}");
        assertTrue(logged("GBSDK cloud", "exit"));

        // The cached open id o1 is what the bind-status query carries.
        AuthDelegate.getInst().cacheLocalDouYinAuthInfo("o1", "t1");
        answers.put("/api/douyin/query_role_bind_status", "{\"code\":0,\"data\":{\"has_bound\":true,\"manager_url\":\"https://bind.test/m\"}}");
        sdk.ntExtendFunc("{\"methodId\":\"douyinOpenBindManager\",\"roleId\":\"r9\"}");
        assertTrue(request("query_role_bind_status").contains("role_id=r9&open_id=o1&app_id="));
        // The WebView is opened with the server's manager_url; the slashes appear escaped because
        // the logged JSON escapes "/".
        ChannelPluginsTest.waitFor(() -> logged("UniSDK WebView", "\"URLString\":\"https:\\/\\/bind.test\\/m\""));
        answers.put("/api/douyin/query_role_auth_result", "{\"code\":0,\"data\":{\"is_agree\":true}}");
        // The page's DouyinBindRole call is answered back to the page with its callback_id and the
        // server's is_agree.
        sdk.ntExtendFunc("{\"methodId\":\"ngwebview_notify_native\",\"callback_id\":\"cb1\",\"reqData\":{\"methodId\":\"DouyinBindRole\"}}");
        ChannelPluginsTest.waitFor(() -> logged("UniSDK WebView", "\"callback_id\":\"cb1\",\"is_agree\":true,\"errorCode\":0"));
        sdk.ntExtendFunc("{\"methodId\":\"ngwebview_notify_native\",\"reqData\":{\"methodId\":\"closeWebView\"}}");
        // The bind-manager reply reaches the game only after the page asks to close the WebView.
        assertEquals(0, reply("douyinOpenBindManager").getInt("errorCode"));

        answers.put("/api/douyin/game_auth", "{\"code\":0}");
        sdk.ntExtendFunc("{\"methodId\":\"douyinGameAuth\",\"isAgree\":true,\"extraJson\":\"{}\"}");
        assertEquals(0, reply("douyinGameAuth").getInt("errorCode"));
        assertTrue(request("game_auth").contains("\"is_agree\":true"));
        answers.put("/api/douyin/game_auth", "{\"code\":2}");
        sdk.ntExtendFunc("{\"methodId\":\"douyinGameAuth\",\"isAgree\":false}");
        // A server code of 2 for game_auth reaches the game as errorCode -5.
        assertEquals(-5, reply("douyinGameAuth").getInt("errorCode"));
    }

    /**
     * Bridges the host's auth callback to a future. With `update`, a new authorization is started
     * and then answered with result 0 and `authCode`; otherwise the current info is asked for. The
     * 5-second wait turns a callback that never comes into a `TimeoutException`.
     */
    private static DouYinAuthInfo auth(boolean update, String authCode) throws Exception {
        CompletableFuture<DouYinAuthInfo> result = new CompletableFuture<>();
        IAwemeService aweme = GBCommonSDK.getService(IAwemeService.class);
        IGetDouYinAuthCallback callback = new IGetDouYinAuthCallback() {
            @Override
            public void onSuccess(DouYinAuthInfo info) {
                result.complete(info);
            }

            @Override
            public void onFailed(int code, String msg) {
                // A failure also completes the future, with "code msg" in the second argument, so
                // the test sees it in its assertion instead of timing out.
                result.complete(new DouYinAuthInfo(null, code + " " + msg));
            }
        };
        if (update) {
            aweme.updateDouYinAuthInfo(callback);
            AwemeService.answerAuthorize(0, authCode);
        } else {
            aweme.getDouYinAuthInfo(callback);
        }
        return result.get(5, TimeUnit.SECONDS);
    }

    /** The host asks for Douyin auth: the Douyin login's own, else the server's, or a new authorization; logout clears it. */
    @Test
    public void douyinAuthForTheHostSdk() throws Exception {
        start(false);
        CompletableFuture<Integer> gameHeard = new CompletableFuture<>();
        sdk.setLogoutListener(gameHeard::complete, 1);
        sdk.ntGameLoginSuccess();
        sdk.ntLogout();
        // The game's logout listener hears 0 within a second of `ntLogout`.
        assertEquals(0, (int) gameHeard.get(1, TimeUnit.SECONDS));
        sdk.setPropStr("EXT_ACCOUNT_ID", "o2");
        sdk.setPropStr("EXT_ACCESS_TOKEN", "t2");
        sdk.setPropStr("EXT_CHANNEL", "douyin");
        assertEquals("o2", auth(false, null).openId);
        assertTrue(requests.isEmpty());

        // after a login through another platform its account is not taken for Douyin's
        sdk.ntLogout();
        // Logout drops the cached open id, so the next auth must come from elsewhere.
        assertNull(AuthDelegate.getInst().getOpenId());
        sdk.setPropStr("EXT_CHANNEL", "weixin");
        answers.put("/api/douyin/get_user_info_by_aid", "{\"code\":0,\"data\":{\"open_id\":\"o3\",\"access_token\":\"t3\"}}");
        // For any other channel the info comes from the server, looked up by the aid set in
        // `start`.
        assertEquals("t3", auth(false, null).accessToken);
        assertTrue(request("get_user_info_by_aid").contains("\"aid\":\"aid1\""));

        answers.put("/api/douyin/get_user_info", "{\"code\":0,\"data\":{\"open_id\":\"o4\",\"access_token\":\"t4\"}}");
        assertEquals("o4", auth(true, "code4").openId);
        // The trailing space keeps "get_user_info_by_aid" from matching, since `request` matches
        // substrings.
        assertTrue(request("get_user_info ").contains("\"code\":\"code4\""));
        assertEquals("o4", auth(false, null).openId);
    }

    /**
     * Like `auth`, a failure completes the future as "code msg", e.g. "-5 server error".
     */
    private static String ticket(String openId) throws Exception {
        CompletableFuture<String> result = new CompletableFuture<>();
        GBCommonSDK.getService(ITicketService.class).getAccessTicket(openId, new ITicketCallback<String>() {
            @Override
            public void onSuccess(String ticket) {
                result.complete(ticket);
            }

            @Override
            public void onFail(int code, String msg) {
                result.complete(code + " " + msg);
            }
        });
        return result.get(5, TimeUnit.SECONDS);
    }

    /** The host's tickets take the client and access codes from the game server. */
    @Test
    public void ticketCodesFromTheGameServer() throws Exception {
        start(false);
        AuthDelegate.getInst().cacheLocalDouYinAuthInfo("o5", "t5");
        answers.put("/api/douyin/get_client_code", "{\"code\":0,\"data\":{\"client_code\":\"cc\"}}");
        answers.put("/api/douyin/get_access_code", "{\"code\":0,\"data\":{\"access_code\":\"ac\"}}");
        String ticket = ticket("o5");
        // The ticket ends with the access code, e.g. "…:ac"; the message shows the whole ticket on
        // failure.
        assertTrue(ticket, ticket.endsWith(":ac"));
        // The access-code request is a GET carrying the cached open id and token plus the aid as
        // the account id.
        assertTrue(request("get_access_code").startsWith("GET /api/douyin/get_access_code?open_id=o5&access_token=t5&account_type=aid&account_id=aid1"));

        // Removing the held ticket forces the next call back to the server.
        GBCommonSDK.getService(ITicketService.class).removeAccessTicket("o5");
        answers.put("/api/douyin/get_access_code", "{\"code\":7}");
        // A server code of 7 for the access code reaches the host as -5 with "server error".
        assertEquals("-5 server error", ticket("o5"));
    }

    /** Profile requests reach the profile service; a host success binds the open id once. */
    @Test
    public void profileRequestsReachTheProfileService() throws Exception {
        start(false);
        // The registered service is saved here and restored in `finally`, so the mock cannot leak
        // into other tests.
        IProfileService before = ServiceManager.getService(IProfileService.class);
        IProfileService profile = mock(IProfileService.class);
        // The mock answers success to the callback at argument index 2, and only when the mode is
        // "2".
        doAnswer(call -> {
            call.<ProfileResultCallback<Boolean>>getArgument(2).onSuccess(true);
            return null;
        }).when(profile).switchCardShowMode(any(ProfileContext.class), eq("2"), any());
        ServiceManager.registerService(IProfileService.class, profile);
        try {
            AuthDelegate.getInst().cacheLocalDouYinAuthInfo("o6", "t6");
            answers.put("/api/douyin/bind_profile_open_id", "{\"code\":0}");
            sdk.ntExtendFunc("{\"methodId\":\"switchCardShowMode\",\"mode\":\"2\"}");
            assertEquals("{\"success\":true,\"openId\":\"o6\"}", reply("switchCardShowMode").getJSONObject("result").toString());
            assertTrue(request("bind_profile_open_id").startsWith("POST /api/douyin/bind_profile_open_id?open_id=o6&access_token=t6&account_type=aid&account_id=aid1"));
            ChannelPluginsTest.waitFor(() -> logged("UniSDK NeteaseDouyinLink", "bindProfileOpenId onSuccess"));
            sdk.ntExtendFunc("{\"methodId\":\"switchCardShowMode\",\"mode\":\"2\"}");
            reply("switchCardShowMode");
            // After the second switch, idling and then finding a single request shows that the
            // open id is bound only once.
            AppRunner.idle(100);
            assertEquals(1, requests.size());

            answers.put("/api/douyin/get_profile_open_id_list", "{\"code\":0,\"data\":{\"account_ids\":[{\"open_id\":\"o7\",\"account_id\":\"a7\"}]}}");
            sdk.ntExtendFunc("{\"methodId\":\"getProfileOpenIds\",\"accountIds\":[\"a7\"]}");
            assertEquals("{\"accountInfos\":[{\"openId\":\"o7\",\"accountId\":\"a7\"}]}", reply("getProfileOpenIds").getJSONObject("result").toString());
            sdk.ntExtendFunc("{\"methodId\":\"getProfileOpenIds\"}");
            // Without `accountIds` the reply is errorCode -3004.
            assertEquals(-3004, reply("getProfileOpenIds").getInt("errorCode"));
        } finally {
            ServiceManager.registerService(IProfileService.class, before);
        }
    }
}

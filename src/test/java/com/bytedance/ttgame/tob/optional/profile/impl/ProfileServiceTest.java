/*
 * Drives the profile methods end to end. Each test sends a JSON request through
 * SdkMgr.ntExtendFunc, a local HttpServer records every HTTP call and answers from a per-path
 * table, and the game's reply comes back as an onExtendFuncCall line in Engine.received. setUp
 * points both server URL properties at that one server, seeds the client and access codes, starts
 * the app and resets cached auth, so every test begins as user o1 with token t1 and no access
 * ticket. Tests then check the reply and the recorded outgoing requests.
 */
package com.bytedance.ttgame.tob.optional.profile.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;
import com.bytedance.ttgame.tob.optional.aweme.api.IAwemeService;
import com.bytedance.ttgame.tob.optional.aweme.api.ticket.ITicketService;
import com.bytedance.ttgame.tob.optional.profile.impl.activity.DouYinEntryActivity;
import com.google.gson.JsonObject;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.netease_douyinlink.ttgame.auth.AuthDelegate;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.engine.AppRunner;
import stubs.engine.Engine;

/** The game's profile requests through the Douyin link plug-in; the server plays the open platform and the game server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileServiceTest {
    private HttpServer server;
    /**
     * Reply body per request path; a path without an entry is answered with {"code":0}. It is a
     * concurrent map because the server's handler thread reads it while the test thread writes it.
     */
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    /** Each request: "uri ticket body". */
    private final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 takes any free port, and backlog 0 leaves the queue size to the system; the real
        // port is read back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A request without the X-Access-Ticket header is recorded with the text null in the
            // ticket slot.
            requests.add(exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("X-Access-Ticket") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The lookup uses the path only, so query strings never change the answer, while the
            // recorded line keeps the full URI.
            byte[] answer = answers.getOrDefault(exchange.getRequestURI().getPath(), "{\"code\":0}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        // Both properties name the same server, so one answers table stands in for the open
        // platform and the game server alike.
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("unisdk.DOUYIN_SERVER_URL", url);
        System.setProperty("douyin.open_url", url);
        // The card test expects the ticket header cc:ac, built from these two codes.
        answers.put("/api/douyin/get_client_code", "{\"code\":0,\"data\":{\"client_code\":\"cc\"}}");
        answers.put("/api/douyin/get_access_code", "{\"code\":0,\"data\":{\"access_code\":\"ac\"}}");
        // The app starts before Engine.received is cleared, so lines sent during startup never
        // match a later hear.
        AppRunner.start();
        Engine.received.clear();
        // Auth state outlives a single test inside the app, so it is cleared and o1 with token t1
        // is cached again each time.
        ServiceManager.getService(IAwemeService.class).clearDouYinAuthInfo();
        ServiceManager.getService(ITicketService.class).removeAccessTicket("o1");
        AuthDelegate.getInst().cacheLocalDouYinAuthInfo("o1", "t1");
    }

    @After
    public void tearDown() {
        // The properties are cleared so later tests in the same JVM never reach this stopped
        // server.
        System.clearProperty("unisdk.DOUYIN_SERVER_URL");
        System.clearProperty("douyin.open_url");
        server.stop(0);
    }

    /** The game's request, and the reply it hears. */
    private static JSONObject ask(String request) throws Exception {
        // ntExtendFunc answers asynchronously, so the reply is awaited by the request's methodId.
        SdkMgr.getInst().ntExtendFunc(request);
        return hear(new JSONObject(request).getString("methodId"));
    }

    private static JSONObject hear(String methodId) throws Exception {
        // The prefix requires channel and methodId to be the first two keys of the reply, in that
        // order.
        String prefix = "onExtendFuncCall {\"channel\":\"netease_douyin_link\",\"methodId\":\"" + methodId + "\"";
        // Polls for at most 250 rounds of AppRunner.idle(20), letting posted work and the HTTP
        // round trip finish.
        for (int i = 0; i < 250 && Engine.received.stream().noneMatch(r -> r.startsWith(prefix)); i++) {
            AppRunner.idle(20);
        }
        // If the reply never arrived, get() throws NoSuchElementException and the test fails here.
        String reply = Engine.received.stream().filter(r -> r.startsWith(prefix)).findFirst().get();
        // Clears every received line, not only the matched one, so the next hear starts from an
        // empty list.
        Engine.received.clear();
        return new JSONObject(reply.substring("onExtendFuncCall ".length()));
    }

    /**
     * Matches by prefix, so a path also matches longer paths that begin with it; /profile/card
     * would also catch /profile/card_show_mode.
     */
    private List<String> sent(String path) {
        return requests.stream().filter(r -> r.startsWith(path)).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void cardOfTheUser() throws Exception {
        // Server field names differ from the reply's: userInfo becomes baseInfo, videoList becomes
        // videoLists and playUrlList becomes videoUrlList, as the asserts below show.
        answers.put("/profile/card", "{\"code\":0,\"data\":{\"userInfo\":{\"nickName\":\"Racer\",\"fanCount\":12,\"showType\":\"1\"},"
                + "\"videoList\":[{\"videoId\":\"v1\",\"playUrlList\":[\"http://v/1\"]}]}}");
        JSONObject result = ask("{\"methodId\":\"fetchDouYinCard\"}").getJSONObject("result");
        assertEquals("Racer", result.getJSONObject("baseInfo").getString("nickName"));
        assertEquals(12, result.getJSONObject("baseInfo").getInt("fanCount"));
        assertEquals("http://v/1", result.getJSONArray("videoLists").getJSONObject(0).getJSONArray("videoUrlList").getString(0));
        // The openId comes from the cached auth info, not from the server's answer.
        assertEquals("o1", result.getString("openId"));
        String card = sent("/profile/card").get(0);
        // The host card request carries ticket cc:ac and names o1 as both viewer and target, with
        // is_host true.
        assertTrue(card, card.startsWith("/profile/card cc:ac ") && card.contains("\"open_id\":\"o1\",\"target_open_id\":\"o1\",\"is_host\":true"));
    }

    @Test
    public void staleTicketRetriesOnceThenFails() throws Exception {
        // Every card request gets this error, so the retry fails as well.
        answers.put("/profile/card", "{\"code\":28001008,\"msg\":\"ticket expired\"}");
        JSONObject reply = ask("{\"methodId\":\"fetchDouYinCard\"}");
        // The failure is reported as -9999, with the server's code and message joined by a space.
        assertEquals(-9999, reply.getInt("errorCode"));
        assertEquals("28001008 ticket expired", reply.getString("errorMsg"));
        // Exactly two card requests means one retry and no more.
        assertEquals(2, sent("/profile/card").size());
        // the user's stale ticket was dropped and a new one made for the retry
        assertEquals(2, sent("/api/douyin/get_access_code").size());
    }

    @Test
    public void videoUrlsInTheAskedOrder() throws Exception {
        // The server lists v1 before v2, yet the reply follows the asked order v2, v1, so the
        // result is ordered by the request, not by the server's list.
        answers.put("/profile/video_urls", "{\"code\":0,\"data\":{\"videos\":[{\"videoId\":\"v1\"},{\"videoId\":\"v2\"}]}}");
        JSONObject result = ask("{\"methodId\":\"getVideoUrlList\",\"videoIds\":[\"v2\",\"v1\"]}").getJSONObject("result");
        assertEquals("v2", result.getJSONArray("videoLists").getJSONObject(0).getString("videoId"));
        assertEquals("v1", result.getJSONArray("videoLists").getJSONObject(1).getString("videoId"));
        assertTrue(sent("/profile/video_urls").get(0).contains("\"video_ids\":[\"v2\",\"v1\"]"));

        // An empty videoIds array is answered with -3004 and a fixed message.
        JSONObject empty = ask("{\"methodId\":\"getVideoUrlList\",\"videoIds\":[]}");
        assertEquals(-3004, empty.getInt("errorCode"));
        assertEquals("videoIds error", empty.getString("errorMsg"));
    }

    @Test
    public void showModeAndCoverVideo() throws Exception {
        // Each call forwards its argument under a snake_case key and answers success true.
        assertTrue(ask("{\"methodId\":\"switchCardShowMode\",\"mode\":\"2\"}").getJSONObject("result").getBoolean("success"));
        assertTrue(sent("/profile/card_show_mode").get(0).contains("\"mode\":\"2\""));
        assertTrue(ask("{\"methodId\":\"updateCoverVideo\",\"videoId\":\"v3\"}").getJSONObject("result").getBoolean("success"));
        assertTrue(sent("/profile/cover_video").get(0).contains("\"video_id\":\"v3\""));

        // Server codes map to distinct game codes: 41102 on the cover video gives -3008, and 41001
        // on the show mode gives -3007.
        answers.put("/profile/cover_video", "{\"code\":41102,\"msg\":\"expired\"}");
        assertEquals(-3008, ask("{\"methodId\":\"updateCoverVideo\",\"videoId\":\"v3\"}").getInt("errorCode"));
        answers.put("/profile/card_show_mode", "{\"code\":41001,\"msg\":\"no auth\"}");
        assertEquals(-3007, ask("{\"methodId\":\"switchCardShowMode\",\"mode\":\"2\"}").getInt("errorCode"));
    }

    /** The Douyin app opens the card or the video manager and answers to the entry activity. */
    @Test
    public void jumpsIntoTheDouyinApp() throws Exception {
        // With no activity registered for the Douyin package, the jump is refused with -3005.
        assertEquals(-3005, ask("{\"methodId\":\"jumpUserProfile\",\"isHost\":false,\"openId\":\"o9\"}").getInt("errorCode"));
        Application app = RuntimeEnvironment.getApplication();
        // Registers a launchable activity in that package, so the next jump can start.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(DouYinOpenApi.DOUYIN_PACKAGE, "Main"));

        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"jumpUserProfile\",\"isHost\":false,\"openId\":\"o9\"}");
        // The jump is started from posted work, so the looper runs before the started intent is
        // read.
        AppRunner.idle(300);
        Intent jump = shadowOf(app).getNextStartedActivity();
        // The entry activity class is named as the one to answer, and data holds the target and
        // the current user o1.
        assertEquals(DouYinEntryActivity.class.getName(), jump.getStringExtra("caller_local_entry"));
        assertEquals("{\"target_open_id\":\"o9\",\"from_open_id\":\"o1\"}", jump.getStringExtra("data"));
        assertEquals("others_profile_card_viewmore", jump.getStringExtra("launch_method"));
        // No reply is sent until the entry activity receives the answer, so it is simulated before
        // hear.
        answer(0, null);
        assertEquals("{\"success\":true,\"openId\":\"o9\"}", hear("jumpUserProfile").getJSONObject("result").toString());

        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"jumpVideoManager\"}");
        AppRunner.idle(300);
        jump = shadowOf(app).getNextStartedActivity();
        assertEquals("{\"from_open_id\":\"o1\"}", jump.getStringExtra("data"));
        assertEquals("personal_profile_card", jump.getStringExtra("launch_method"));
        // A non-zero code and its message are passed through unchanged as errorCode and errorMsg.
        answer(-2, "cancelled");
        JSONObject cancelled = hear("jumpVideoManager");
        assertEquals(-2, cancelled.getInt("errorCode"));
        assertEquals("cancelled", cancelled.getString("errorMsg"));
    }

    private static void answer(int code, String msg) {
        // Builds the result intent the entry activity receives when the other app answers.
        Intent answer = new Intent(RuntimeEnvironment.getApplication(), DouYinEntryActivity.class).putExtra("error_code", code).putExtra("error_msg", msg);
        // The entry activity must finish as soon as it has handed the answer over.
        assertTrue(Robolectric.buildActivity(DouYinEntryActivity.class, answer).setup().get().isFinishing());
    }

    /** The switch off answers -3001 before the client key is looked at; a configuration without the key, -3006. */
    @Test
    public void switchOffAndNoClientKey() throws Exception {
        ICoreDataService real = ServiceManager.getService(ICoreDataService.class);
        // The mock returns the real context and an empty JSON config; getProfileSwitch stays
        // false, Mockito's default for boolean.
        ICoreDataService changed = mock(ICoreDataService.class);
        when(changed.getAppContext()).thenReturn(real.getAppContext());
        when(changed.getConfig()).thenReturn(new ICoreDataService.Config(new JsonObject()));
        ServiceManager.registerService(ICoreDataService.class, changed);
        try {
            // With the switch off, the call is refused with -3001 before the config is checked.
            assertEquals(-3001, ask("{\"methodId\":\"fetchDouYinCard\"}").getInt("errorCode"));
            when(changed.getProfileSwitch()).thenReturn(true);
            // Optional services are prepared again so they read the switched-on mock.
            ServiceManager.prepareOptionalServices(real.getAppContext());
            JSONObject noKey = ask("{\"methodId\":\"updateCoverVideo\",\"videoId\":\"v3\"}");
            assertEquals(-3006, noKey.getInt("errorCode"));
            assertEquals("Douyin client key missing", noKey.getString("errorMsg"));
        } finally {
            ServiceManager.registerService(ICoreDataService.class, real);
            ServiceManager.prepareOptionalServices(real.getAppContext());
        }
        // Neither refusal made any HTTP request.
        assertTrue(requests.toString(), requests.isEmpty());
    }
}

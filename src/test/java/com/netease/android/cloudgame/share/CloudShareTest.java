/*
 * Exercises the share and payment backends chosen when the app starts. Settings are system
 * properties read during start, NCGShareApi.sInstance holds the chosen backend, the MessageSDK
 * test double records every sent message, and MessageSDK.receiveMessage plays the host client.
 * Adapter callbacks collect in results and engine calls in Engine.received. The main looper is
 * idled, or its clock advanced, to run posted work and timeouts, and @After clears every property
 * so the next start sees the defaults.
 */
package com.netease.android.cloudgame.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.cloudplay.messagesdk.MessageSDK;
import com.cloudplay.messagesdk.entity.MessageInfo;
import com.netease.android.cloudgame.cloudpay.CloudPayApi;
import com.netease.android.cloudgame.share.api.INCGShareApi;
import com.netease.android.cloudgame.share.api.NCGShareApi;
import com.netease.android.cloudgame.share.api.NGShareAdapter;
import com.netease.messiah.Social;
import com.netease.mpay.bridge.MPayBridge;
import com.netease.mpay.plugin.MPayPluginExecutor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import stubs.engine.AppRunner;
import stubs.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class CloudShareTest {
    private static final String IN_CLOUD = "cloudplay.running_cloud";
    private static final String CONFIG = "cloudplay.config";
    private static final String LINK = "{\"type\":\"TYPE_LINK\",\"link\":\"http://a\"}";

    private final List<String> results = new ArrayList<>();

    /** Starts the app with these settings, so that Social.initialize() picks the backend. */
    private static INCGShareApi start(String... settings) {
        // Reset first, so a backend left by an earlier test is never returned when a start picks
        // none.
        NCGShareApi.sInstance = null;
        // Settings come as key, value pairs; an odd count would throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < settings.length; i += 2) {
            System.setProperty(settings[i], settings[i + 1]);
        }
        Engine.received.clear();
        AppRunner.start();
        return NCGShareApi.sInstance;
    }

    @After
    public void clearSettings() {
        for (String key : new String[] {IN_CLOUD, CONFIG, "cloudpay.local", "cloudpay.share_ability"}) {
            System.clearProperty(key);
        }
    }

    private void share(int appType, String json) {
        // Each result is recorded as the code, a space and the fail message.
        NGShareAdapter.share(RuntimeEnvironment.getApplication(), appType, json,
                (code, args) -> results.add(code + " " + args.getFailMsg()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitTimeout() {
        // Advances the main looper's clock by 40 seconds, so any pending share or payment timeout
        // fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
    }

    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private static MessageInfo lastSent() {
        // Throws if nothing has been sent yet, since the index would be -1.
        List<MessageInfo> sent = MessageSDK.getInstance("", "").sent;
        return sent.get(sent.size() - 1);
    }

    /** The host client answers with ncg_type, reply_mid and Base64 data. */
    private static void hostReplies(int ncgType, String replyMid, String data) throws Exception {
        // The host's data is Base64 encoded, so it is encoded the same way here.
        MessageSDK.receiveMessage(new JSONObject().put("ncg_type", ncgType).put("reply_mid", replyMid)
                .put("data", base64(data)).toString());
    }

    @Test
    public void cloudShareFromTheEngineEndsOnceInNativeOnShareEnd() throws Exception {
        start(IN_CLOUD, "true", CONFIG, "{\"share_ability\":\"QQZone\"}");
        Social.getInstance().share(Social.SOCIAL_QQ,
                "{\"isCloudGame\":true,\"type\":\"TYPE_LINK\",\"link\":\"http://a\",\"cycle\":true}");
        String mid = lastSent().getMid();
        // Both replies carry the same mid; only the first ends the share, and the second with -2
        // adds nothing.
        hostReplies(1, mid, "{\"channel\":\"QQZone\",\"code\":0}");
        hostReplies(1, mid, "{\"channel\":\"QQZone\",\"code\":-2}");

        assertEquals("[NativeOnShareEnd 0 0 ]", Engine.received.stream()
                .filter(line -> line.startsWith("NativeOnShareEnd")).collect(Collectors.toList()).toString());
    }

    @Test
    public void messageChannelSendsTheShareAndTakesTheMatchingReply() throws Exception {
        INCGShareApi api = start(IN_CLOUD, "true", CONFIG, "{\"share_ability\":\"WXSession,QQSession\"}");
        // The ability list from the config is delivered through the same results list before the
        // share result.
        api.getAbility(results::add);
        share(NGShareAdapter.AppType.WECHAT, "{\"type\":\"TYPE_IMAGE\",\"imgurl\":\"http://i\"}");

        // The outgoing message has ncg_type 1 and Base64 JSON data: channel WXSession, type 2 for
        // an image, and imgurl sent as icon.
        JSONObject message = new JSONObject(lastSent().getPayload());
        assertEquals(1, message.getInt("ncg_type"));
        JSONObject data = new JSONObject(new String(Base64.decode(message.getString("data"), 0), "UTF-8"));
        assertEquals("WXSession", data.getString("direct_channel"));
        assertEquals(2, data.getInt("type"));
        assertEquals("http://i", data.getString("icon"));
        // A reply with a foreign mid is ignored; only the one matching the last sent message
        // counts.
        hostReplies(1, "other", "{\"code\":0}");
        // Code -1 with an error text reaches the caller as code 1 and "NGShareAdapter on cancel:"
        // followed by that text.
        hostReplies(1, lastSent().getMid(), "{\"channel\":\"WXSession\",\"code\":-1,\"error\":\"back\"}");
        assertEquals("[WXSession,QQSession, 1 NGShareAdapter on cancel:back]", results.toString());
    }

    @Test
    public void messageShareEndsOnceOnTimeoutOrFailedSend() throws Exception {
        start(IN_CLOUD, "true", CONFIG, "{\"share_ability\":\"WXSession\"}");
        share(NGShareAdapter.AppType.WECHAT, LINK);
        // The unanswered share times out with code 2, and the late reply that follows adds
        // nothing.
        waitTimeout();
        hostReplies(1, lastSent().getMid(), "{\"code\":0}");

        // Outside the cloud, the message cannot be sent and the share ends at once with code 2.
        System.setProperty(IN_CLOUD, "false");
        share(NGShareAdapter.AppType.WECHAT, LINK);
        waitTimeout();
        assertEquals("[2 NGShareAdapter on result:share time out, 2 NGShareAdapter on result:send message fail]",
                results.toString());
    }

    @Test
    public void paymentRelayAnswersWithTheHostReplyOrCode10() throws Exception {
        MessageShareApi api = (MessageShareApi) start(IN_CLOUD, "true", CONFIG, "{\"pay_ability\":\"alipay\"}");
        // The executor registered last with MPayBridge must be the backend's own paymentExecutor.
        List<MPayPluginExecutor> executors = MPayBridge.getInstance().getExecutors();
        MPayPluginExecutor executor = executors.get(executors.size() - 1);
        assertSame(api.paymentExecutor, executor);
        assertTrue(executor.isSupport());
        // The extra data reports alipay,weixinpay, although the config named only alipay.
        assertEquals("{\"pay_ability\":\"alipay,weixinpay\"}", executor.getExtraDataSync(""));

        // The order goes out as ncg_type 2 with Base64 data, and nothing is reported until the
        // host answers.
        executor.execute("order1", (code, data) -> results.add(code + " " + data));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"ncg_type\":2,\"data\":\"" + base64("order1") + "\"}", lastSent().getPayload());
        assertTrue(results.isEmpty());
        // Payment replies carry no reply_mid; the pending order takes the reply.
        hostReplies(2, "", "{\"code\":0,\"data\":\"paid\"}");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // order2 starts 20 seconds after order1; the asserts show its timeout is longer than the
        // 25 seconds that follow.
        executor.execute("order2", (code, data) -> results.add(code + " " + data));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25)); // order1's timeout leaves order2
        assertEquals("[0 paid]", results.toString());
        // After the full wait, order2 times out and the late reply is dropped.
        waitTimeout();
        hostReplies(2, "", "{\"code\":0,\"data\":\"late\"}");
        System.setProperty(IN_CLOUD, "false");
        executor.execute("order3", (code, data) -> results.add(code + " " + data));
        waitTimeout();
        // A timeout and a failed send both report code 10 with empty data.
        assertEquals("[0 paid, 10 , 10 ]", results.toString());
    }

    @Test
    public void cloudPaySdkSharesWhenNotLocal() {
        // cloudpay.local set to false, together with a share ability, selects the cloud pay
        // backend.
        assertTrue(start("cloudpay.local", "false", "cloudpay.share_ability", "WXSession")
                instanceof CloudPayShareApi);
        share(NGShareAdapter.AppType.WECHAT, LINK);
        // The result for WXSession arrives through CloudPayApi's handle and is reported as 0 ok.
        CloudPayApi.getInstance().getHandle().receiveShareResult("WXSession", 0, "");
        // QQ is not in the ability list, so that share fails with code 2 straight away.
        share(NGShareAdapter.AppType.QQ, LINK);
        assertEquals("[0 ok, 2 NGShareAdapter: not impl ability]", results.toString());
    }

    @Test
    public void defaultBackendAnswersNotImpl() {
        // With no settings at all, the default backend is chosen.
        INCGShareApi api = start();
        assertTrue(api instanceof DefaultShareApi);
        // The default backend answers synchronously, since no looper runs before the assert.
        NCGShareApi.share(RuntimeEnvironment.getApplication(), LINK, (c, type, msg) -> results.add(type + " " + msg));
        assertEquals("[-2 not impl]", results.toString());
    }
}

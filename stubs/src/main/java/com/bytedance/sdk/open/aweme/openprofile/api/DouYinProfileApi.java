// Stand-in for the Douyin open SDK's profile API. Each request goes to the open platform, whose
// address is the setting douyin.open_url: POST <url>/profile/<name> with a JSON body (open_id,
// target_open_id, is_host, extras and the request's own fields) and the headers X-Client-Key (the
// factory's) and X-Access-Ticket (the user's, from the host's ticket service). The answer
// {"code": 0 or the platform's error code, "msg": ..., "data": {...}} reaches the callback on the
// main thread.
package com.bytedance.sdk.open.aweme.openprofile.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.open.aweme.openprofile.openmodel.OpenProfileModel;
import com.bytedance.sdk.open.aweme.openprofile.openmodel.OpenVideoInfo;
import com.bytedance.sdk.open.aweme.openprofile.openmodel.RequestModel;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.ITicketCallback;
import com.bytedance.ttgame.tob.optional.aweme.api.ticket.ITicketService;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.List;

public class DouYinProfileApi {
    private static final Gson GSON = new Gson();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private interface Parser<T> {
        T parse(JsonElement data);
    }

    public DouYinProfileApi(Context context) {
    }

    public void fetchDouYinCardModel(Context context, RequestModel request, ProfileCallback<? super OpenProfileModel> callback) {
        send("card", request, new JsonObject(), callback, data -> GSON.fromJson(data, OpenProfileModel.class));
    }

    /** The videos come in the order of videoIds. */
    public void getVideoUrlList(Context context, RequestModel request, List<String> videoIds, ProfileCallback<? super List<OpenVideoInfo>> callback) {
        JsonObject body = new JsonObject();
        body.add("video_ids", GSON.toJsonTree(videoIds));
        send("video_urls", request, body, callback, data -> {
            List<OpenVideoInfo> videos = GSON.fromJson(data.getAsJsonObject().get("videos"), new TypeToken<List<OpenVideoInfo>>() { }.getType());
            videos.sort(Comparator.comparingInt(v -> videoIds.indexOf(v.videoId)));
            return videos;
        });
    }

    public void switchCardShowMode(Context context, RequestModel request, String mode, ProfileCallback<? super Boolean> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("mode", mode);
        send("card_show_mode", request, body, callback, data -> true);
    }

    public void updateCoverVideo(Context context, RequestModel request, String videoId, ProfileCallback<? super Boolean> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("video_id", videoId);
        send("cover_video", request, body, callback, data -> true);
    }

    private static <T> void send(String name, RequestModel request, JsonObject body, ProfileCallback<? super T> callback, Parser<T> parser) {
        body.addProperty("open_id", request.openId);
        body.addProperty("target_open_id", request.targetOpenId);
        body.addProperty("is_host", request.isHost);
        body.add("extras", GSON.toJsonTree(request.extras));
        ServiceManager.getService(ITicketService.class).getAccessTicket(request.openId, new ITicketCallback<String>() {
            @Override
            public void onSuccess(String ticket) {
                new Thread(() -> post(name, body, ticket, callback, parser), "DouYinProfileApi").start();
            }

            @Override
            public void onFail(int code, String msg) {
                MAIN.post(() -> callback.onFail(code, msg));
            }
        });
    }

    private static <T> void post(String name, JsonObject body, String ticket, ProfileCallback<? super T> callback, Parser<T> parser) {
        String base = System.getProperty("douyin.open_url");
        try {
            if (base == null) {
                throw new IllegalStateException("no open platform address (douyin.open_url)");
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(base + "/profile/" + name).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("X-Client-Key", String.valueOf(DouYinOpenApiFactory.getClientKey()));
            conn.setRequestProperty("X-Access-Ticket", ticket);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            String text;
            try (InputStream in = conn.getInputStream()) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            JsonObject answer = JsonParser.parseString(text).getAsJsonObject();
            int code = answer.get("code").getAsInt();
            String msg = answer.has("msg") ? answer.get("msg").getAsString() : "";
            if (code != 0) {
                MAIN.post(() -> callback.onFail(code, msg));
                return;
            }
            T result = parser.parse(answer.get("data"));
            MAIN.post(() -> callback.onSuccess(result));
        } catch (Exception e) {
            MAIN.post(() -> callback.onFail(-1, e.toString()));
        }
    }
}

// Stand-in for the game-SDK framework's HTTP queue: each named queue sends its items one after
// another on its own thread with HttpURLConnection (method, URL, body, headers; a failed connection
// is tried again leftRetry times) and hands the response body, or "" when no answer came, to the
// item's callback with its transParam.
package com.netease.ntunisdk.base.utils;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HTTPQueue {
    private static final String TAG = "UniSDK HTTPQueue";
    private static final Map<String, HTTPQueue> queues = new ConcurrentHashMap<>();
    private final ExecutorService worker;

    private HTTPQueue(String name) {
        worker = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "HTTPQueue-" + name);
            t.setDaemon(true);
            return t;
        });
    }

    public static HTTPQueue getInstance(String name) {
        return queues.computeIfAbsent(name, HTTPQueue::new);
    }

    public static QueueItem NewQueueItem() {
        return new QueueItem();
    }

    public void addItem(final QueueItem item) {
        worker.execute(() -> {
            String body = "";
            for (int attempt = 0; attempt <= Math.max(item.leftRetry, 0); attempt++) {
                try {
                    body = send(item);
                    break;
                } catch (IOException e) {
                    UniSdkUtils.w(TAG, item.method + " " + item.url + ": " + e);
                }
            }
            if (item.callback != null) {
                item.callback.processResult(body, item.transParam);
            }
        });
    }

    private static String send(QueueItem item) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(item.url).openConnection();
        try {
            conn.setRequestMethod(item.method);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            for (Map.Entry<String, String> h : item.headers.entrySet()) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
            if (item.body != null && !"GET".equals(item.method)) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(item.body.getBytes(StandardCharsets.UTF_8));
                }
            }
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream s = in) {
                    byte[] buf = new byte[4096];
                    for (int n; (n = s.read(buf)) > 0; ) {
                        data.write(buf, 0, n);
                    }
                }
            }
            return data.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    public static class QueueItem {
        public String method = "GET";
        public String url;
        public boolean bSync;
        public int leftRetry;
        public HTTPCallback callback;
        public String transParam;
        String body;
        final Map<String, String> headers = new HashMap<>();

        public void setBody(String body) {
            this.body = body;
        }

        public void setHeaders(Map<String, String> headers) {
            this.headers.putAll(headers);
        }
    }
}

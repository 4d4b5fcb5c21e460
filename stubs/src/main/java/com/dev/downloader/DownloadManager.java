// Stand-in for the downloader SDK. A task (executeJson) is {"url": ..., "filename": ...}: the URL
// is downloaded on its own thread into the app's external files folder "downloads" under the file
// name (else the URL's last path segment), with a progress notification titled by the framework's
// property NOTIFICATION_PROGRESS_TITLE. The callback hears, on the main thread,
// onProgress({"type":"task","downloaded":n,"total":t}) and
// onFinish({"finished":true|false,"type":"task","filename":path[,"error":text]}).
package com.dev.downloader;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dev.downloader.callback.DownloadJobCallback;
import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadManager {
    private static final String CHANNEL = "downloader";
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        nm.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_LOW));
    }

    public static void process(final String executeJson, final DownloadJobCallback callback) {
        new Thread(() -> run(executeJson, callback), "downloader").start();
    }

    private static void run(String executeJson, DownloadJobCallback callback) {
        File file = null;
        int id = executeJson.hashCode();
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        Notification.Builder note = new Notification.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(SdkMgr.getInst().getPropStr("NOTIFICATION_PROGRESS_TITLE", ""));
        try {
            JSONObject task = new JSONObject(executeJson);
            String url = task.getString("url");
            String name = task.optString("filename", Uri.parse(url).getLastPathSegment());
            File dir = new File(context.getExternalFilesDir(null), "downloads");
            dir.mkdirs();
            file = new File(dir, name);
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            long total = conn.getContentLengthLong();
            long done = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    done += n;
                    nm.notify(id, note.setProgress((int) Math.max(total, 0), (int) done, total <= 0).build());
                    post(callback, false, new JSONObject().put("type", "task").put("downloaded", done).put("total", total));
                }
            } finally {
                conn.disconnect();
            }
            nm.cancel(id);
            post(callback, true, new JSONObject().put("finished", true).put("type", "task").put("filename", file.getPath()));
        } catch (Exception e) {
            nm.cancel(id);
            try {
                post(callback, true, new JSONObject().put("finished", false).put("type", "task")
                        .put("filename", file == null ? "" : file.getPath()).put("error", String.valueOf(e)));
            } catch (JSONException ignored) {
                // not reached: the keys are plain strings
            }
        }
    }

    private static void post(final DownloadJobCallback callback, final boolean finish, final JSONObject data) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (finish) {
                callback.onFinish(data);
            } else {
                callback.onProgress(data);
            }
        });
    }
}

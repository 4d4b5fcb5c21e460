// Stand-in for the crash kit: it keeps the parameters, writes each posted file with its category
// into its upload folder and sends it to the upload URL when one is set.
package com.netease.androidcrashhandler;

import android.content.Context;
import android.util.Log;

import com.netease.androidcrashhandler.other.NTAssociatedFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class NTCrashHunterKit {
    private static final String TAG = "CrashHunter";
    private static final NTCrashHunterKit KIT = new NTCrashHunterKit();

    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, String> soParams = new LinkedHashMap<>();
    private File uploadDir;
    private String url;
    private boolean hunting;

    public static NTCrashHunterKit sharedKit() {
        return KIT;
    }

    public void init(Context context) {
        uploadDir = new File(context.getFilesDir(), "crashhunter");
        uploadDir.mkdirs();
    }

    public String getUploadFileDir() {
        return uploadDir == null ? "" : uploadDir.getAbsolutePath();
    }

    public void setParam(String key, String value) {
        params.put(key, value);
    }

    public void setSoParam(String key, String value) {
        soParams.put(key, value);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void startHuntingCrash() {
        hunting = true;
        Log.d(TAG, "hunting crashes with " + params);
    }

    public NTAssociatedFile initWithFile(String name, String content, String extra) {
        return new NTAssociatedFile(name, content);
    }

    /** Writes the file as "<category>/<name>" in the upload folder, then uploads it. */
    public boolean postFile(NTAssociatedFile file, Object callback, String category) {
        if (!hunting || uploadDir == null) {
            return false;
        }
        File dir = new File(uploadDir, category);
        dir.mkdirs();
        File out = new File(dir, file.name);
        try (OutputStream os = new FileOutputStream(out)) {
            os.write(file.content.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.e(TAG, "postFile " + file.name, e);
            return false;
        }
        if (url != null) {
            // the parameters as they are now, with the file's category and name
            final Map<String, String> fields = new LinkedHashMap<>(params);
            fields.put("category", category);
            fields.put("file", out.getName());
            final String to = url;
            new Thread(() -> upload(out, to, fields)).start();
        }
        return true;
    }

    private static void upload(File file, String url, Map<String, String> fields) {
        try {
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> e : fields.entrySet()) {
                query.append(query.length() == 0 ? '?' : '&')
                        .append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url + query).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            try (OutputStream os = conn.getOutputStream()) {
                os.write(java.nio.file.Files.readAllBytes(file.toPath()));
            }
            Log.d(TAG, "upload " + file.getName() + ": " + conn.getResponseCode());
            conn.disconnect();
        } catch (Exception e) {
            Log.e(TAG, "upload " + file.getName(), e);
        }
    }
}

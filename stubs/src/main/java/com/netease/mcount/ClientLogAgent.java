// Stand-in for the client-log SDK: each log entry is appended, one JSON a line, to the app's file
// mcount/client_log.txt, which the SDK would upload.
package com.netease.mcount;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class ClientLogAgent {
    private static final ClientLogAgent INSTANCE = new ClientLogAgent();

    public static ClientLogAgent getInst() {
        return INSTANCE;
    }

    public synchronized void saveClientLog(Context ctx, String json) {
        File file = new File(ctx.getFilesDir(), "mcount/client_log.txt");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file, true)) {
            out.write((json + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.w("mcount", "client log not saved: " + e);
        }
    }
}

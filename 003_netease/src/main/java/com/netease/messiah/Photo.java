/*
 * onActivityResult claims one request code. For that code, a successful result with a content Uri
 * is streamed through the activity's ContentResolver into photo.jpg under the static path. The
 * method returns true even when the pick was cancelled or the copy failed. initPath has to run
 * first, and because the path is static, every Photo object shares it.
 */
package com.netease.messiah;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Receives picked photos: the picked image is copied to photo.jpg under the path given to
 * initPath. Results with other request codes are left to the caller.
 */
public class Photo {
    private static final String TAG = "Messiah Photo";
    private static final int REQUEST_PICK_PHOTO = 0x7e01;
    private static final String PHOTO_FILE = "photo.jpg";
    private static String s_path = null;
    private final Activity m_activity;

    public Photo(Activity activity) {
        m_activity = activity;
    }

    public void initialize() {
        Log.d(TAG, "initialize");
    }

    public static void initPath(String appFileDir) {
        s_path = appFileDir;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_PHOTO) {
            return false;
        }
        Log.d(TAG, "onActivityResult: " + requestCode + " " + resultCode);
        // A cancelled pick can arrive with null data, so the Uri is read only when data exists.
        Uri uri = data == null ? null : data.getData();
        if (resultCode == Activity.RESULT_OK && uri != null) {
            // try-with-resources closes both streams even when the copy throws, and an existing
            // photo.jpg is overwritten.
            try (InputStream in = m_activity.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(new File(s_path, PHOTO_FILE))) {
                byte[] buffer = new byte[8192];
                int n;
                // The copy moves up to 8192 bytes per pass. When each read fills the buffer, a
                // 20000-byte image takes three writes: 8192, 8192 and 3616 bytes.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } catch (Exception e) {
                // Any failure, including openInputStream returning null, is logged and not
                // rethrown, so the method still returns true.
                Log.e(TAG, "copy picked photo failed", e);
            }
        }
        return true;
    }
}

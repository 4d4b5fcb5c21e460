/*
 * A process-wide singleton that rebuilds an ordered map on each collectDeviceInfo call. The map
 * always holds Build fields, and holds screen metrics only when an activity is set.
 * getDeviceInfoStr sets the activity, collects again and joins the map into one string.
 * getDeviceInfo returns a copy of whatever the last collection left, which is empty before the
 * first collection. Every method locks the single instance, so a collection and a read never
 * interleave.
 */
package com.netease.messiah;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects the device facts that crash reports carry: maker, model, OS and screen.
 */
public class DeviceInfo {
    private static final String TAG = "Messiah DeviceInfo";
    private static DeviceInfo instance = null;
    private Activity m_activity = null;
    /**
     * LinkedHashMap keeps insertion order, so keys always come out in the order collectDeviceInfo
     * adds them.
     */
    private final Map<String, String> m_info = new LinkedHashMap<String, String>();

    public static synchronized DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    public synchronized void setCtx(Activity activity) {
        m_activity = activity;
    }

    public synchronized void collectDeviceInfo() {
        // The map is cleared first, so screen keys from an earlier run with an activity do not
        // linger once the activity is null.
        m_info.clear();
        m_info.put("manufacturer", Build.MANUFACTURER);
        m_info.put("brand", Build.BRAND);
        m_info.put("model", Build.MODEL);
        m_info.put("device", Build.DEVICE);
        m_info.put("os_version", Build.VERSION.RELEASE);
        m_info.put("sdk_int", String.valueOf(Build.VERSION.SDK_INT));
        // Only the first, preferred ABI is kept; an empty ABI list gives an empty value.
        m_info.put("abi", Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "");
        if (m_activity != null) {
            DisplayMetrics metrics = m_activity.getResources().getDisplayMetrics();
            m_info.put("screen_width", String.valueOf(metrics.widthPixels));
            m_info.put("screen_height", String.valueOf(metrics.heightPixels));
            m_info.put("density_dpi", String.valueOf(metrics.densityDpi));
        }
        Log.d(TAG, "collectDeviceInfo: " + m_info);
    }

    /** The collected facts as one "key=value;..." line, collected for the given activity. */
    public synchronized String getDeviceInfoStr(Activity activity) {
        // These calls enter the same lock again, which Java allows because this thread already
        // holds it.
        setCtx(activity);
        collectDeviceInfo();
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : m_info.entrySet()) {
            // The separator goes before every entry except the first, so two entries give
            // manufacturer=X;brand=Y with no trailing semicolon.
            if (sb.length() > 0) {
                sb.append(';');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }

    public synchronized Map<String, String> getDeviceInfo() {
        return new LinkedHashMap<String, String>(m_info);
    }
}

// Stand-in for the game-SDK framework's entry point. init(activity) reads the framework's
// configuration (assets/ntunisdk_config.json: "channel", the main login channel, "props",
// "platforms" and "plugins", the channel plug-ins' class names; system properties "unisdk.KEY"
// set property KEY over it), creates the main SDK and each plug-in with that activity, and calls
// each plug-in's init.
package com.netease.ntunisdk.base;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SdkMgr {
    private static final String TAG = "UniSDK SdkMgr";
    static final Map<String, String> props = new ConcurrentHashMap<>();
    private static SdkBase inst;

    public static void init(Activity activity) {
        props.clear();
        SdkBase main = new SdkBase(activity);
        main.props = props;
        try {
            JSONObject config = readConfig(activity);
            main.channel = config.optString("channel");
            JSONObject p = config.optJSONObject("props");
            if (p != null) {
                for (Iterator<String> it = p.keys(); it.hasNext(); ) {
                    String key = it.next();
                    props.put(key, p.getString(key));
                }
            }
            for (String key : System.getProperties().stringPropertyNames()) {
                if (key.startsWith("unisdk.")) {
                    props.put(key.substring(7), System.getProperty(key));
                }
            }
            JSONArray platforms = config.optJSONArray("platforms");
            for (int i = 0; platforms != null && i < platforms.length(); i++) {
                main.platforms.add(platforms.getString(i));
            }
            JSONArray plugins = config.optJSONArray("plugins");
            for (int i = 0; plugins != null && i < plugins.length(); i++) {
                String name = plugins.getString(i);
                try {
                    SdkBase plugin = (SdkBase) Class.forName(name)
                            .getConstructor(android.content.Context.class).newInstance(activity);
                    plugin.main = main;
                    main.plugins.add(plugin);
                } catch (ReflectiveOperationException | RuntimeException e) {
                    UniSdkUtils.d(TAG, "plug-in " + name + " not created: " + e);
                }
            }
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "no framework configuration: " + e);
        }
        inst = main;
        for (final SdkBase plugin : main.plugins) {
            try {
                plugin.init(new OnFinishInitListener() {
                    @Override
                    public void finishInit(int code) {
                        UniSdkUtils.i(TAG, plugin.getChannel() + " init: " + code);
                    }
                });
            } catch (RuntimeException e) {
                UniSdkUtils.e(TAG, plugin.getClass().getName() + " init failed: " + e);
            }
        }
    }

    public static GamerInterface getInst() {
        return inst;
    }

    static void destroyInst() {
        inst = null;
    }

    private static JSONObject readConfig(Activity activity) throws Exception {
        try (InputStream in = activity.getAssets().open("ntunisdk_config.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        }
    }
}

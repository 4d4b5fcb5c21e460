// Unity stand-in: Unity's native HTTP GET that AndroidPlugin calls (DoHttpGet). It fetches the URL
// for real and answers the body, or "" when the fetch fails. The setting
// unity.patch_host (e.g. http://127.0.0.1:8000) takes the place of the URL's scheme and host.
package stubs.engine;

import com.netease.ntunisdk.unisdk4UnityPlugin.AndroidPlugin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@Implements(AndroidPlugin.class)
public class ShadowAndroidPlugin extends ShadowActivity {
    @Implementation
    protected static String DoHttpGet(String url) {
        String host = System.getProperty("unity.patch_host", "");
        if (!host.isEmpty()) {
            url = url.replaceFirst("^[a-z]+://[^/]+", host);
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            return "";
        }
    }
}

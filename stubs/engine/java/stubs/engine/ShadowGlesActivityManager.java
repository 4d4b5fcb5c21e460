// Device stand-in: the OpenGL ES version in the device's configuration (reqGlEsVersion), which
// Robolectric leaves at 0 unless a configuration is set. Then it is the version that the graphics
// driver stand-in (Gles) names in its GL_VERSION string "OpenGL ES major.minor ...", packed as
// major << 16 | minor.
package stubs.engine;

import android.app.ActivityManager;
import android.content.pm.ConfigurationInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(ActivityManager.class)
public class ShadowGlesActivityManager extends ShadowActivityManager {
    @Override
    @Implementation
    protected ConfigurationInfo getDeviceConfigurationInfo() {
        ConfigurationInfo info = super.getDeviceConfigurationInfo();
        Matcher version = Pattern.compile("OpenGL ES (\\d+)\\.(\\d+)").matcher(Gles.VERSION);
        if (info.reqGlEsVersion == 0 && version.lookingAt()) {
            // Unlike a device, which reads ro.opengles.version, this parses Gles.VERSION: "OpenGL
            // ES 3.2" gives 3 << 16 | 2, that is 0x30002.
            info.reqGlEsVersion = Integer.parseInt(version.group(1)) << 16 | Integer.parseInt(version.group(2));
        }
        return info;
    }
}

// Stand-in for the plug-in framework's context wrapper: a plug-in's context or callback as the host
// hands it on. The profile service runs inside the app here, not as a loaded plug-in, so each is
// handed back as it is.
package com.volcengine.zeus.transform;

import android.content.Context;

public class ZeusTransformUtils {
    public static Object wrapperContext(Context context, String pluginName) {
        return context;
    }

    public static Object wrapperContextForParams(Object param, Class<?> type, String pluginName) {
        return param;
    }
}

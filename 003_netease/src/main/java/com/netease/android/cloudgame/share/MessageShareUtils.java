/*
 * Chooses the share API implementation at startup and supplies the logging, Base64 and JSON
 * helpers used by the share classes. createShareApi picks the cloud pay backend when its class
 * loads and the pay SDK is not local. Otherwise it builds MessageShareApi when the message SDK
 * reports a cloud run, and falls back to DefaultShareApi. Every log helper renders its arguments
 * with formatMessage and writes them to the static logger when set, otherwise to Logcat at info
 * level under tags starting with NCGMessage.
 */
package com.netease.android.cloudgame.share;

import android.app.Application;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.cloudplay.messagesdk.MessageSDK;
import com.netease.android.cloudgame.cloudpay.api.CloudMPay;
import com.netease.android.cloudgame.share.api.ILogger;
import com.netease.android.cloudgame.share.api.INCGShareApi;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class MessageShareUtils {
    /**
     * Shared by all log helpers; while null they write through android.util.Log instead.
     */
    public static ILogger logger;

    public static INCGShareApi createShareApi(Application application) {
        CloudPayShareApi cloudPayShareApi = null;
        boolean usePayApi;
        try {
            // Loading the class only tests whether the cloud pay library is present; if it is
            // missing, the stack trace is printed and the pay path is skipped.
            Class.forName("com.netease.android.cloudgame.cloudpay.CloudPayApi");
            usePayApi = true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            usePayApi = false;
        }

        if (usePayApi) {
            // The object, and so CloudPayApi's init, is created even when isLocal is true and the
            // object is then discarded.
            CloudPayShareApi api = new CloudPayShareApi(application);
            if (!CloudMPay.isLocal()) {
                cloudPayShareApi = api;
            }
        }

        if (cloudPayShareApi != null) {
            return cloudPayShareApi;
        }

        MessageSDK messageSdk = MessageSDK.getInstance(application.getPackageName(), "YOUR_MESSAGE_SDK_APP_KEY");
        logInfo("is running cloud:"+messageSdk.isRunningCloud());
        MessageShareApi messageShareApi = null;
        // A message SDK instance is always obtained, but MessageShareApi is built only when it
        // reports a cloud run.
        if (messageSdk.isRunningCloud()) {
            messageShareApi = new MessageShareApi(messageSdk);
        }

        return messageShareApi != null ? messageShareApi : new DefaultShareApi();
    }

    public static <T> T requireNonNullValue(T value) {
        return Objects.requireNonNull(value);
    }

    /**
     * Null or empty input gives "". If decoding throws, the error is logged and the original text
     * is returned unchanged, so callers cannot tell decoded text from undecoded input.
     */
    public static String decodeBase64(String origin) {
        if (TextUtils.isEmpty(origin)) {
            return "";
        }

        try {
            byte[] data = Base64.decode(origin.getBytes("utf-8"), Base64.NO_WRAP);
            return new String(data, "utf-8");
        } catch (Exception e) {
            logWithTag("HMEncrypt", e);
        }

        return origin;
    }

    /**
     * Every argument is rendered and followed by " >> ", so formatMessage("a", 1) gives "a >> 1 >>
     * ". A map {a=1, b=2} renders as "a=1&b=2", and lists and sets are joined with "|". The
     * trailing separator is cut only when the collection is non-empty. A Throwable renders as its
     * full stack trace.
     */
    public static String formatMessage(Object... objects) {
        StringBuilder sb = new StringBuilder();
        for (Object obj : objects) {
            if (obj instanceof String) {
                sb.append(obj);
            } else if (obj instanceof Map) {
                Map<?, ?> map = ((Map<?, ?>) obj);
                for (Object key : map.keySet()) {
                    sb.append(key).append("=").append(map.get(key)).append("&");
                }

                if (!map.isEmpty()) {
                    sb.deleteCharAt(sb.length() - 1);
                }
            } else if (obj instanceof List) {
                List<?> list = ((List<?>) obj);
                for (Object li : list) {
                    sb.append(li).append("|");
                }

                if (!list.isEmpty()) {
                    sb.deleteCharAt(sb.length() - 1);
                }
            } else if (obj instanceof Set) {
                Set<?> set = ((Set<?>) obj);
                for (Object li : set) {
                    sb.append(li).append("|");
                }

                if (!set.isEmpty()) {
                    sb.deleteCharAt(sb.length() - 1);
                }
            } else if (obj instanceof Throwable) {
                sb.append(Log.getStackTraceString(((Throwable) obj)));
            } else {
                sb.append(obj);
            }

            sb.append(" >> ");
        }

        return sb.toString();
    }

    public static JSONObject parseJsonField(JSONObject json, String field) {
        if (json == null) {
            return null;
        }

        // A missing field gives "" through optString and decodeBase64, and new JSONObject("") then
        // throws, so the method returns null after logging.
        String decoded = decodeBase64(json.optString(field));

        JSONObject result = null;
        try {
            result = new JSONObject(decoded);
        } catch (JSONException e) {
            logWithTag("HMEncrypt", e);
        }

        return result;
    }

    public static void logWithTag(String tag, Object... objects) {
        ILogger l = logger;
        if (l != null) {
            l.log("NCGMessage-" + tag, formatMessage(objects));
        } else {
            Log.i("NCGMessage-" + tag, formatMessage(objects));
        }
    }

    /**
     * Throws IllegalArgumentException without a message; PrimitiveValue.setValue relies on it to
     * reject values that are not numbers, strings or primitive wrappers.
     */
    public static void checkArgument(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    public static void logInfo(String message) {
        ILogger l = logger;
        if (l != null) {
            // Going through formatMessage means even a single message ends with " >> ".
            l.log("NCGMessage", formatMessage(message));
        } else {
            Log.i("NCGMessage", formatMessage(message));
        }
    }

    public static void logObjects(Object... objects) {
        ILogger l = logger;
        String message = formatMessage(objects);
        if (l != null) {
            l.log("NCGMessage", message);
        } else {
            Log.i("NCGMessage", message);
        }
    }

}

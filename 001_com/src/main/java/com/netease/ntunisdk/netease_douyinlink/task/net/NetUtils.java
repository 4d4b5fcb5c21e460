/*
 * Query-string encoding used by GetTask.
 */
package com.netease.ntunisdk.netease_douyinlink.task.net;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Iterator;

public class NetUtils {
    /** The object's entries as a query string, "k=v&..." URL-encoded in the charset; "" when empty. */
    public static String encodeQs(JSONObject params, String charset) {
        // An unknown charset name throws here, before any key is read.
        Charset cs = Charset.forName(charset);
        StringBuilder qs = new StringBuilder();
        for (Iterator<String> it = params.keys(); it.hasNext(); ) {
            String key = it.next();
            // optString turns each value into text, so {"a":"x y"} gives a=x+y, and nested objects
            // go in as their JSON text.
            qs.append(qs.length() > 0 ? "&" : "").append(URLEncoder.encode(key, cs))
                    .append('=').append(URLEncoder.encode(params.optString(key), cs));
        }
        return qs.toString();
    }
}

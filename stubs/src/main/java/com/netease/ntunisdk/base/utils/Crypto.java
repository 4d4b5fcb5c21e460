// Stand-in for the game-SDK framework's request signing: HMAC-SHA256 over a source text made of
// the request's method, URL and body; the signature is lower-case hex.
package com.netease.ntunisdk.base.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {
    public static String hmacSHA256Signature(String key, String src) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(src.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** The text that is signed: the upper-case method, the URL and the body, one after another. */
    public static String getSignSrc(String method, String url, String body) {
        return method.toUpperCase() + url + (body == null ? "" : body);
    }
}

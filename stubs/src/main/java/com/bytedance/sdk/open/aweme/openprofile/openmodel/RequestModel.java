// Stand-in for the Douyin open SDK's profile API: whose profile a request is about (the signed-in
// user's open id, the target's, whether they are the same) and the caller's extras.
package com.bytedance.sdk.open.aweme.openprofile.openmodel;

import java.util.Map;

public class RequestModel {
    public String openId;
    public String targetOpenId;
    public boolean isHost;
    public Map<String, Object> extras;
}

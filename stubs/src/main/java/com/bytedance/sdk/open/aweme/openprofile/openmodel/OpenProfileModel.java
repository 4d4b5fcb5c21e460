// Stand-in for the Douyin open SDK's profile API: a profile card as the open platform answers it
// (the user's fields by name, and the card's videos).
package com.bytedance.sdk.open.aweme.openprofile.openmodel;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class OpenProfileModel {
    public JsonObject userInfo;
    public List<OpenVideoInfo> videoList = new ArrayList<>();
}

// Stand-in for the Douyin open SDK's profile API: a video as the open platform answers it.
package com.bytedance.sdk.open.aweme.openprofile.openmodel;

import java.util.List;

public class OpenVideoInfo {
    public int index;
    public String videoId;
    public String title;
    public int width;
    public int height;
    public long diggCount;
    public long collectCount;
    public long commentCount;
    public boolean isClientTop;
    public boolean isTop;
    public List<String> coverUrlList;
    public List<String> playUrlList;
}

/*
 * Plain data for one Douyin video on a profile card: its position, size, counts, cover and play
 * URLs.
 */
package com.bytedance.ttgame.tob.optional.profile.api.data;

import java.util.List;

public class ProfileVideoInfo {
    public int videoIndex;
    public String videoId;
    public String title;
    public int videoWidth;
    public int videoHeight;
    public long diggCount;
    public long collectCount;
    public long commentCount;
    public boolean isClientTop;
    public boolean isTop;
    /**
     * These are lists of alternative URLs, unlike the single coverUrl field below.
     */
    public List<String> coverUrlList;
    public List<String> videoUrlList;
    public String id;
    public String coverUrl;
    public long cTime;
}

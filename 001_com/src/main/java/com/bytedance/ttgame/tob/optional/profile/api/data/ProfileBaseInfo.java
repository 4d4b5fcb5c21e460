/*
 * A plain data holder of a Douyin user's profile fields, filled by the profile service and read by
 * the caller; it has no logic.
 */
package com.bytedance.ttgame.tob.optional.profile.api.data;

public class ProfileBaseInfo {
    public String nickName;
    public String avatar;
    public int gender;
    public String birthday;
    public String location;
    public String city;
    public String province;
    public String country;
    public String school;
    public String uniqueId;
    public String signature;
    /**
     * The counts are long, so large follower and like totals fit.
     */
    public long fanCount;
    public long videoDiggCount;
    public boolean isSecret;
    public boolean hasSetCustomVideo;
    public boolean authCardVideo;
    public boolean isViewMore;
    public boolean followTarget;
    public int authFollowStatus;
    public int targetAuthFollowStatus;
    public String clientName;
    public String showType;
    public int customVideoCount;
}

/*
 * The result that fetchDouYinCard delivers.
 */
package com.bytedance.ttgame.tob.optional.profile.api.data;

import java.util.ArrayList;
import java.util.List;

/** A Douyin profile card: the user's base info and the card's videos. */
public class ProfileModel {
    public boolean isSuccess;
    public ProfileBaseInfo baseInfo;
    /**
     * Starts as an empty list, so callers can iterate it without a null check unless it is
     * reassigned.
     */
    public List<ProfileVideoInfo> videoLists = new ArrayList<>();
}

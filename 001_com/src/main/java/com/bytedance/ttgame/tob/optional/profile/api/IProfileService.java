/*
 * Declares the asynchronous Douyin profile calls: each takes a ProfileContext naming whose profile
 * is meant, returns nothing directly, and answers later through a ProfileResultCallback with
 * either the typed result or a failure code and message.
 */
package com.bytedance.ttgame.tob.optional.profile.api;

import com.bytedance.ttgame.tob.optional.profile.api.data.ProfileContext;
import com.bytedance.ttgame.tob.optional.profile.api.data.ProfileModel;
import com.bytedance.ttgame.tob.optional.profile.api.data.ProfileVideoInfo;

import java.util.List;

/**
 * The Douyin profile service of the host SDK's registry: a Douyin user's profile card and videos,
 * the card's show mode and cover video, and the jumps into the Douyin app.
 */
public interface IProfileService {
    void fetchDouYinCard(ProfileContext context, ProfileResultCallback<ProfileModel> callback);

    /**
     * The ids name the videos whose URLs are wanted; the answer comes back as a list of
     * ProfileVideoInfo.
     */
    void getVideoUrlList(ProfileContext context, List<String> videoIds, ProfileResultCallback<List<ProfileVideoInfo>> callback);

    void switchCardShowMode(ProfileContext context, String mode, ProfileResultCallback<Boolean> callback);

    void updateCoverVideo(ProfileContext context, String videoId, ProfileResultCallback<Boolean> callback);

    void jumpVideoManager(ProfileContext context, ProfileResultCallback<Boolean> callback);

    void jumpUserProfile(ProfileContext context, ProfileResultCallback<Boolean> callback);
}

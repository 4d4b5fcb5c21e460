/*
 * Maps the open SDK's profile and video objects field by field onto the service's own models;
 * every converted card is marked a success.
 */
package jaldalix.optional.profile

import com.bytedance.sdk.open.aweme.openprofile.openmodel.OpenProfileModel
import com.bytedance.sdk.open.aweme.openprofile.openmodel.OpenVideoInfo
import com.bytedance.ttgame.tob.optional.profile.api.data.ProfileBaseInfo
import com.bytedance.ttgame.tob.optional.profile.api.data.ProfileModel
import com.bytedance.ttgame.tob.optional.profile.api.data.ProfileVideoInfo
import com.google.gson.Gson

/** The open platform's card and videos as the profile service hands them on. */
object ProfileModelConverter {
    /**
     * One Gson instance serves every call; Gson is thread-safe, so sharing it needs no lock.
     */
    private val gson = Gson()

    /** The user's fields are taken by their names. */
    fun convert(model: OpenProfileModel): ProfileModel = ProfileModel().apply {
        isSuccess = true
        // A null userInfo leaves baseInfo null; otherwise Gson parses it into ProfileBaseInfo.
        baseInfo = model.userInfo?.let { gson.fromJson(it, ProfileBaseInfo::class.java) }
        // A null video list adds nothing; each video goes through the second convert, keeping its
        // order.
        model.videoList?.forEach { videoLists.add(convert(it)) }
    }

    fun convert(info: OpenVideoInfo): ProfileVideoInfo = ProfileVideoInfo().apply {
        videoIndex = info.index
        videoId = info.videoId
        title = info.title
        videoWidth = info.width
        videoHeight = info.height
        diggCount = info.diggCount
        collectCount = info.collectCount
        commentCount = info.commentCount
        isClientTop = info.isClientTop
        isTop = info.isTop
        coverUrlList = info.coverUrlList
        // The play urls become videoUrlList.
        videoUrlList = info.playUrlList
    }
}

/*
 * Three entry points build the same open-platform profile request. ProfileRequestFactory.create
 * and ProfileRequestBuilder.build both pass their arguments unchanged to
 * ProfileSdkUtils.buildRequestModel, so any change to how the model is filled belongs there.
 */
package jaldalix.optional.profile

import com.bytedance.sdk.open.aweme.openprofile.openmodel.RequestModel

/** The open platform's request: the user's open id, the target's, whether they are the same, the caller's extras. */
object ProfileSdkUtils {
    fun buildRequestModel(openId: String?, targetOpenId: String?, extras: Map<String, Any?>?): RequestModel = RequestModel().apply {
        this.openId = openId
        this.targetOpenId = targetOpenId
        // Two null ids compare equal in Kotlin, so isHost is true when both ids are null.
        isHost = openId == targetOpenId
        // The extras are copied into a new HashMap, so later changes to the caller's map do not
        // reach the model; null extras stay null.
        this.extras = extras?.let { HashMap(it) }
    }
}

object ProfileRequestFactory {
    fun create(openId: String?, targetOpenId: String?, extras: Map<String, Any?>?) = ProfileSdkUtils.buildRequestModel(openId, targetOpenId, extras)
}

object ProfileRequestBuilder {
    fun build(openId: String?, targetOpenId: String?, extras: Map<String, Any?>?) = ProfileSdkUtils.buildRequestModel(openId, targetOpenId, extras)
}

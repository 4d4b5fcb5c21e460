/*
 * Chains two host services: first the aweme service's authorization, then the ticket service for
 * that open id. The authorization is handed on only when both succeed, and each caller picks the
 * part it needs. Every call goes through ServiceManager again, so nothing is cached here.
 */
package jaldalix.optional.profile

import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.aweme.api.IAwemeService
import com.bytedance.ttgame.tob.optional.aweme.api.callback.DouYinAuthInfo
import com.bytedance.ttgame.tob.optional.aweme.api.callback.IGetDouYinAuthCallback
import com.bytedance.ttgame.tob.optional.aweme.api.callback.ITicketCallback
import com.bytedance.ttgame.tob.optional.aweme.api.ticket.ITicketService
import com.bytedance.ttgame.tob.optional.profile.api.ProfileResultCallback
import com.bytedance.ttgame.tob.optional.profile.impl.AuthInfo
import kotlin.reflect.typeOf

/**
 * The signed-in Douyin user for the profile requests: the host's authorization (aweme service) and
 * an access ticket for that user (ticket service, which makes one when none is kept). Failures pass
 * on the code and message of the service that failed.
 */
object ProfileFetcher {
    /**
     * Returns the object itself, for callers that go through instance.
     */
    val instance get() = this

    fun fetchOpenId(callback: ProfileResultCallback<String>) {
        fetchAuth(object : ProfileResultCallback<DouYinAuthInfo> {
            // Keeps only the open id of the authorization.
            override fun onSuccess(info: DouYinAuthInfo) = callback.onSuccess(info.openId)

            override fun onFail(code: Int, msg: String?) = callback.onFail(code, msg)
        })
    }

    /** The same as fetchOpenId: after a stale ticket was dropped, the ticket service makes a new one. */
    fun fetchAccessTicket(callback: ProfileResultCallback<String>) = fetchOpenId(callback)

    /** The open id (T a String) or the user's authorization with the open SDK's client key (T an AuthInfo). */
    inline fun <reified T> fetch(isHost: Boolean, callback: ProfileResultCallback<T>) {
        // Inline and reified because typeOf needs the real T at the call site.
        fetchAuth(object : ProfileResultCallback<DouYinAuthInfo> {
            // The classifier check gives the open id for String and an AuthInfo otherwise; the
            // client key comes from DouYinOpenApiFactory, not from the host's authorization.
            override fun onSuccess(info: DouYinAuthInfo) = callback.onSuccess((if (typeOf<T>().classifier == String::class) info.openId
                    else AuthInfo(info.accessToken, DouYinOpenApiFactory.getClientKey(), info.openId)) as T)

            override fun onFail(code: Int, msg: String?) = callback.onFail(code, msg)
        })
    }

    fun fetchAuth(callback: ProfileResultCallback<DouYinAuthInfo>) {
        ServiceManager.getService(IAwemeService::class.java).getDouYinAuthInfo(object : IGetDouYinAuthCallback {
            override fun onSuccess(info: DouYinAuthInfo) {
                ServiceManager.getService(ITicketService::class.java).getAccessTicket(info.openId, object : ITicketCallback<String> {
                    // The ticket string is not passed on; its success only releases the
                    // authorization.
                    override fun onSuccess(ticket: String?) = callback.onSuccess(info)

                    override fun onFail(code: Int, msg: String?) = callback.onFail(code, msg)
                })
            }

            // The aweme service reports through onFailed and the ticket service through onFail;
            // both reach the caller's onFail with their own code and message.
            override fun onFailed(code: Int, msg: String?) = callback.onFail(code, msg)
        })
    }
}

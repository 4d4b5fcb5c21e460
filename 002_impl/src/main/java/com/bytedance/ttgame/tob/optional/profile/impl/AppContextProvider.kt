package com.bytedance.ttgame.tob.optional.profile.impl

import android.content.Context
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager

internal object AppContextProvider : () -> Context {
    override fun invoke(): Context {
        return appContext
    }

    private val appContext: Context
        /**
         * Resolved on every invoke and never cached. It throws if getService
         * returns null.
         */
        private get() = ServiceManager.getService(ICoreDataService::class.java).appContext
}

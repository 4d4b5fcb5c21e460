/*
 * Fallback share implementation with no share capability: share always fails through its callback,
 * and getAbility always answers with an empty string.
 */
package com.netease.android.cloudgame.share;

import com.netease.android.cloudgame.share.api.INCGShareApi;
import com.netease.android.cloudgame.share.api.IOnAbility;
import com.netease.android.cloudgame.share.api.IOnResult;

public class DefaultShareApi implements INCGShareApi {

    @Override
    public void preInit() {
    }

    @Override
    public final void share(String shareContent, IOnResult callback) {
        // Answers at once, on the caller's thread, with failure code -2.
        callback.onResult("", -2, "not impl");
    }

    @Override
    public void getAbility(IOnAbility callback) {
        callback.onAbility("");
    }
}

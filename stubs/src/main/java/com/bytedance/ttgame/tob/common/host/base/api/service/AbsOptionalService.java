// Stand-in for the ByteDance game SDK's base of an optional service: the registry creates the
// service and calls onPrepare with the app's context when the SDK starts.
package com.bytedance.ttgame.tob.common.host.base.api.service;

import android.content.Context;

public abstract class AbsOptionalService {
    public void onPrepare(Context context) {
    }
}

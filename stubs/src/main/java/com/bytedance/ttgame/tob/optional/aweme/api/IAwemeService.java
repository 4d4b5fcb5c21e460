// Stand-in for the ByteDance game SDK's aweme (Douyin) module: authorization in the Douyin app, and the
// signed-in Douyin user's authorization, which the app's delegate gives.
package com.bytedance.ttgame.tob.optional.aweme.api;

import android.app.Activity;

import com.bytedance.ttgame.tob.optional.aweme.api.callback.AwemeAuthCallback;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.IDouYinAuthInfoDelegate;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.IGetDouYinAuthCallback;

public interface IAwemeService {
    /** Asks the Douyin app to authorize the scope; 1 when that can't start. */
    int authorize(Activity activity, String scope, AwemeAuthCallback callback);

    void setDouYinAuthInfoDelegate(IDouYinAuthInfoDelegate delegate);

    void clearDouYinAuthInfo();

    /** The signed-in Douyin user's authorization: the one kept, else the delegate's. */
    void getDouYinAuthInfo(IGetDouYinAuthCallback callback);

    /** A fresh authorization from the delegate, kept from then on. */
    void updateDouYinAuthInfo(IGetDouYinAuthCallback callback);
}

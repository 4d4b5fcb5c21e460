// Stand-in for the ByteDance game SDK's aweme (Douyin) module: the app's source of Douyin authorizations.
package com.bytedance.ttgame.tob.optional.aweme.api.callback;

public interface IDouYinAuthInfoDelegate {
    void getDouYinAuthInfo(IGetDouYinAuthCallback callback);

    void updateDouYinAuthInfo(IGetDouYinAuthCallback callback);
}

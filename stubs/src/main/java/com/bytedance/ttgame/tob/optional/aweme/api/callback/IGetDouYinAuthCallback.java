// Stand-in for the ByteDance game SDK's aweme (Douyin) module.
package com.bytedance.ttgame.tob.optional.aweme.api.callback;

public interface IGetDouYinAuthCallback {
    void onSuccess(DouYinAuthInfo info);

    void onFailed(int code, String msg);
}

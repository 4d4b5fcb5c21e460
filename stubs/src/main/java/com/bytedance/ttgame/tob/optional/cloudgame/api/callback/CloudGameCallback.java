// Stand-in for the ByteDance game SDK's cloud-game module.
package com.bytedance.ttgame.tob.optional.cloudgame.api.callback;

public interface CloudGameCallback<T> {
    void onSuccess(T result);

    void onFail(int code, String msg);
}

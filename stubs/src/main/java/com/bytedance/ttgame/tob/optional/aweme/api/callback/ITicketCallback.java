// Stand-in for the ByteDance game SDK's aweme (Douyin) module.
package com.bytedance.ttgame.tob.optional.aweme.api.callback;

public interface ITicketCallback<T> {
    void onSuccess(T result);

    void onFail(int code, String msg);
}

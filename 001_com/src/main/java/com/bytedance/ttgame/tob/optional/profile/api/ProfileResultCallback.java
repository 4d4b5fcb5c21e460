/*
 * A two-way asynchronous answer: the typed result, or a failure code with its message.
 */
package com.bytedance.ttgame.tob.optional.profile.api;

public interface ProfileResultCallback<T> {
    void onSuccess(T result);

    void onFail(int code, String msg);
}

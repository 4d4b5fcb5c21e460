/*
 * Tasks call one of these two methods: with the parsed data, or with a code and message.
 */
package com.netease.ntunisdk.netease_douyinlink.task;

/** The game server's answer to a task. */
public interface ServerApiCallback<T> {
    void onSuccess(T data);

    void onFailure(int code, String msg);
}

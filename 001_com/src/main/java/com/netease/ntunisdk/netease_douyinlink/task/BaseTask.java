/*
 * Base of server API tasks: keeps the callback given at construction, which each subclass's
 * execute reports to.
 */
package com.netease.ntunisdk.netease_douyinlink.task;

abstract class BaseTask<Data>{
    protected static final String TAG = "DLServerApi";
    protected ServerApiCallback<Data> mCallback;

    BaseTask(ServerApiCallback<Data> callback) {
        mCallback = callback;
    }

    public abstract void execute();
}

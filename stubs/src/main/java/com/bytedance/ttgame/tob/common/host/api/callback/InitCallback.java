// Stand-in for the ByteDance game SDK's (GBSDK) init callback.
package com.bytedance.ttgame.tob.common.host.api.callback;

public interface InitCallback {
    void onSuccess();

    void onFailed(int code, String msg);
}

// Stand-in for the Douyin open SDK's profile API: the answer of a request.
package com.bytedance.sdk.open.aweme.openprofile.api;

public interface ProfileCallback<T> {
    void onSuccess(T result);

    void onFail(int errCode, String errMsg);
}

// Stand-in for the godlike share SDK's event handler.
package com.netease.godlikeshare;

public interface IGLAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}

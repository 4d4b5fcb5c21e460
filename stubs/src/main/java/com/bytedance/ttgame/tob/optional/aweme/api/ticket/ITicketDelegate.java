// Stand-in for the ByteDance game SDK's aweme (Douyin) ticket module: the app's source of codes.
package com.bytedance.ttgame.tob.optional.aweme.api.ticket;

import com.bytedance.ttgame.tob.optional.aweme.api.callback.ITicketCallback;

public interface ITicketDelegate {
    void getClientCode(ITicketCallback<String> callback);

    void getAccessCode(ITicketCallback<String> callback);
}

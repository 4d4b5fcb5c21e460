// Stand-in for the ByteDance game SDK's aweme (Douyin) ticket module: the access ticket of a Douyin
// user, made from the client code and the access code that the app's delegate gives.
package com.bytedance.ttgame.tob.optional.aweme.api.ticket;

import com.bytedance.ttgame.tob.optional.aweme.api.callback.ITicketCallback;

public interface ITicketService {
    void setTicketDelegate(ITicketDelegate delegate);

    /** The user's access ticket: the one kept, else made from the delegate's codes. */
    void getAccessTicket(String openId, ITicketCallback<String> callback);

    void removeAccessTicket(String openId);
}

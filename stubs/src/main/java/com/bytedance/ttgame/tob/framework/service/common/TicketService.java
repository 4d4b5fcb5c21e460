// Stand-in for the ByteDance game SDK's Douyin ticket service (see ITicketService): the client code
// is asked of the app's delegate once, the access code for each user; a ticket is the two joined.
package com.bytedance.ttgame.tob.framework.service.common;

import android.text.TextUtils;

import com.bytedance.ttgame.tob.optional.aweme.api.callback.ITicketCallback;
import com.bytedance.ttgame.tob.optional.aweme.api.ticket.ITicketDelegate;
import com.bytedance.ttgame.tob.optional.aweme.api.ticket.ITicketService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class TicketService implements ITicketService {
    private volatile ITicketDelegate delegate;
    private volatile String clientCode;
    private final Map<String, String> accessTickets = new ConcurrentHashMap<>();

    @Override
    public void setTicketDelegate(ITicketDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void getAccessTicket(final String openId, final ITicketCallback<String> callback) {
        final ITicketDelegate d = delegate;
        if (TextUtils.isEmpty(openId) || d == null) {
            callback.onFail(-1, "no open id or ticket delegate");
            return;
        }
        String kept = accessTickets.get(openId);
        if (kept != null) {
            callback.onSuccess(kept);
            return;
        }
        final ITicketCallback<String> access = new ITicketCallback<String>() {
            @Override
            public void onSuccess(String accessCode) {
                String ticket = clientCode + ":" + accessCode;
                accessTickets.put(openId, ticket);
                callback.onSuccess(ticket);
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }
        };
        if (clientCode != null) {
            d.getAccessCode(access);
            return;
        }
        d.getClientCode(new ITicketCallback<String>() {
            @Override
            public void onSuccess(String code) {
                clientCode = code;
                d.getAccessCode(access);
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }
        });
    }

    @Override
    public void removeAccessTicket(String openId) {
        if (openId != null) {
            accessTickets.remove(openId);
        }
    }
}

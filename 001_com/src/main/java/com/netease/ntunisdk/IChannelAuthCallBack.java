/*
 * ChannelAuthActivity implements this to receive the token and return it to its caller.
 */
package com.netease.ntunisdk;

/** The result of a channel auth: the login token (empty on failure) and its code (0 on failure). */
public interface IChannelAuthCallBack {
    void authCallBack(String token, int code);
}

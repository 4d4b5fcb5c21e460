/*
 * A request-scoped holder that is passed into every IProfileService call.
 */
package com.bytedance.ttgame.tob.optional.profile.api.data;

import java.util.HashMap;

/** Whose profile a request is about: the signed-in user (host) or the target open id. */
public class ProfileContext {
    public boolean isHost;
    public String targetOpenId;
    /**
     * Free-form extra parameters; toString includes them along with the flag and the open id.
     */
    public HashMap<String, Object> extras;

    @Override
    public String toString() {
        return "ProfileContext{isHost=" + isHost + ", targetOpenId='" + targetOpenId + "', extras=" + extras + '}';
    }
}

// Stand-in for the ByteDance game SDK's core data service: the app's context and the SDK's
// configuration, read from the app's asset gbsdk_config.json ({"clientKey": {...},
// "profileSwitch": true}); without it there is no client key and the profile switch is off.
package com.bytedance.ttgame.tob.common.host.base.api.core;

import android.content.Context;

import com.google.gson.JsonObject;

public interface ICoreDataService {
    Context getAppContext();

    Config getConfig();

    boolean getProfileSwitch();

    class Config {
        private final JsonObject clientKey;

        public Config(JsonObject clientKey) {
            this.clientKey = clientKey;
        }

        public JsonObject getClientKey() {
            return clientKey;
        }
    }
}

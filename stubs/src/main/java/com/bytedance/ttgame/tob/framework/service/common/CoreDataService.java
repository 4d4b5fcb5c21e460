// Stand-in for the ByteDance game SDK's core data service (see ICoreDataService): the game
// activity's application and the asset gbsdk_config.json.
package com.bytedance.ttgame.tob.framework.service.common;

import android.app.Activity;
import android.content.Context;

import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService;
import com.bytedance.ttgame.tob.common.host.framework.lifecycle.ActivityLifecycleManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

class CoreDataService implements ICoreDataService {
    @Override
    public Context getAppContext() {
        Activity game = ActivityLifecycleManager.getInstance().getGameActivity();
        return game == null ? null : game.getApplicationContext();
    }

    @Override
    public Config getConfig() {
        JsonElement clientKey = read().get("clientKey");
        return new Config(clientKey != null && clientKey.isJsonObject() ? clientKey.getAsJsonObject() : null);
    }

    @Override
    public boolean getProfileSwitch() {
        JsonElement on = read().get("profileSwitch");
        return on != null && on.getAsBoolean();
    }

    private JsonObject read() {
        try (InputStream in = getAppContext().getAssets().open("gbsdk_config.json")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return new JsonObject();
        }
    }
}

// Stand-in for the game-SDK framework's game-facing interface (what SdkMgr.getInst() gives).
package com.netease.ntunisdk.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface GamerInterface {
    String getPropStr(String key);

    String getPropStr(String key, String def);

    int getPropInt(String key, int def);

    void setPropStr(String key, String value);

    void setPropInt(String key, int value);

    boolean hasFeature(String key);

    /** The main login channel. */
    String getChannel();

    /** The app's distribution channel (property APP_CHANNEL). */
    String getAppChannel();

    /** A game's request, handed to every channel plug-in's extendFunc. */
    void ntExtendFunc(String json);

    /** The game logs out: its logout listener hears it. */
    void ntLogout();

    /** The game reports its own login: the plug-ins' gameLoginSuccess runs. */
    void ntGameLoginSuccess();

    void setExtendFuncListener(OnExtendFuncListener listener, int threadMode);

    void setOnProtocolFinishListener(OnProtocolFinishListener listener, int threadMode);

    void setWebViewListener(OnWebViewListener listener, int threadMode);

    void setLogoutListener(OnLogoutDoneListener listener, int threadMode);

    OnLogoutDoneListener getLogoutListener();

    void setShareListener(OnShareListener listener, int threadMode);

    void ntShare(ShareInfo info);

    boolean ntHasPlatform(String platform);

    void handleOnCreate(Bundle savedInstanceState);

    void handleOnStart();

    void handleOnRestart();

    void handleOnResume();

    void handleOnPause();

    void handleOnStop();

    void handleOnDestroy();

    void handleOnNewIntent(Intent intent);

    void handleOnSaveInstanceState(Bundle outState);

    void handleOnConfigurationChanged(Configuration newConfig);

    void handleOnWindowFocusChanged(boolean hasFocus);

    void handleOnBackPressed();

    void handleOnActivityResult(int requestCode, int resultCode, Intent data);

    void handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}

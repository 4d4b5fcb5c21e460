// Stand-in for the game-SDK framework's game-facing interface (what SdkMgr.getInst() gives).
package com.netease.ntunisdk.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface GamerInterface {
    String getPropStr(String key);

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

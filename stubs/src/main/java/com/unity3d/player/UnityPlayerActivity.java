// Stand-in for Unity's host activity (the Unity engine is not rebuilt): it makes itself Unity's
// current activity, the one Unity's scripts call into.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}

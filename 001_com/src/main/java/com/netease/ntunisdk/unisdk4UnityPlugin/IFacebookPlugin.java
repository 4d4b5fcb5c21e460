/*
 * Lets AndroidPlugin pass on two activity events with the same arguments as the activity's own
 * onCreate and onActivityResult, and start a share given as one JSON string.
 */
package com.netease.ntunisdk.unisdk4UnityPlugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** The optional Facebook plug-in (class FacebookPlugin, with a static getInst()) as AndroidPlugin uses it. */
public interface IFacebookPlugin {
    void onCreate(Activity activity, Bundle savedInstanceState);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void shareToFacebook(String jsonData);
}

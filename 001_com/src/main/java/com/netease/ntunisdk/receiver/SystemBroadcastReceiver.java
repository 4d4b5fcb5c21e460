/*
 * Compares the package named in each broadcast with SdkWebviewOrbit.installPackageName and raises
 * SdkWebviewOrbit.isPullUpApp on a match.
 */
package com.netease.ntunisdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.ntunisdk.SdkWebviewOrbit;
import com.netease.ntunisdk.base.UniSdkUtils;

/** When the package that wbDownload installs is added, the game opens it on its next return to the front. */
public class SystemBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The data URI has the form package:<name>, and its scheme-specific part is the name.
        String pkg = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
        UniSdkUtils.d("UniSDK SystemBroadcastReceiver", intent.getAction() + " " + pkg);
        // Any action other than removal counts, such as added or replaced; the flag is only ever
        // set here, never cleared.
        if (!Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()) && pkg != null
                && pkg.equals(SdkWebviewOrbit.installPackageName)) {
            SdkWebviewOrbit.isPullUpApp = true;
        }
    }
}

/*
 * SdkMgr.init in preinitialize is the only place the activity is handed to the framework. Every
 * other method calls SdkMgr.getInst() and passes its own arguments through unchanged, so
 * preinitialize comes before them.
 */
package com.netease.messiah;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.netease.ntunisdk.base.SdkMgr;

/**
 * Joins the game-SDK framework to the running app: it sets the framework up with the activity
 * and forwards the activity's lifecycle to it.
 */
public class Channel {
	private static final String TAG = "Messiah Channel";
	private final Activity m_activity;

	public Channel(Activity activity) {
		m_activity = activity;
	}

	public void preinitialize() {
		Log.d(TAG, "preinitialize");
		SdkMgr.init(m_activity);
	}

	public void initialize() {
		// This method only logs; the framework is set up in preinitialize.
		Log.d(TAG, "initialize");
	}

	public void defaultOnCreate() {
		// No saved state is passed on: the framework's create handler always receives null here.
		SdkMgr.getInst().handleOnCreate(null);
	}

	public void onStart() {
		SdkMgr.getInst().handleOnStart();
	}

	public void onRestart() {
		SdkMgr.getInst().handleOnRestart();
	}

	public void onResume() {
		SdkMgr.getInst().handleOnResume();
	}

	/**
	 * Unlike the other forwarding methods, this one is named OnPause with a capital O, so callers
	 * have to use that exact name.
	 */
	public void OnPause() {
		SdkMgr.getInst().handleOnPause();
	}

	public void onStop() {
		SdkMgr.getInst().handleOnStop();
	}

	public void onDestroy() {
		SdkMgr.getInst().handleOnDestroy();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		SdkMgr.getInst().handleOnActivityResult(requestCode, resultCode, data);
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		SdkMgr.getInst().handleOnWindowFocusChanged(hasFocus);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		SdkMgr.getInst().handleOnConfigurationChanged(newConfig);
	}

	public void onNewIntent(Intent intent) {
		SdkMgr.getInst().handleOnNewIntent(intent);
	}

	public void onSaveInstanceState(Bundle outState) {
		SdkMgr.getInst().handleOnSaveInstanceState(outState);
	}

	public void onBackPressed() {
		SdkMgr.getInst().handleOnBackPressed();
	}

	/**
	 * The arrays are passed through as given, and permissions and grantResults line up by index.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		SdkMgr.getInst().handleOnRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/** No advertising-id service runs with this app: the id is "". */
	public String getAdvertisingId() {
		return "";
	}
}

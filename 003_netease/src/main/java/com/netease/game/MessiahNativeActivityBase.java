/*
 * onCreate passes this activity to getWindow().takeSurface, so the window gives its surface to
 * this SurfaceHolder.Callback2 rather than to a view hierarchy. All four callbacks are empty, so
 * every kind of surface handling rests in overrides. An override of onCreate has to call this one
 * for the surface to be taken.
 */
package com.netease.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceHolder;

/**
 * The engine's host activity. It takes the window's surface in onCreate and receives the
 * surface callbacks that the subclass forwards to the engine; loading the engine libraries is
 * SOLoader's work.
 */
public class MessiahNativeActivityBase extends Activity implements SurfaceHolder.Callback2 {

	public MessiahNativeActivityBase() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().takeSurface(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceRedrawNeeded(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}

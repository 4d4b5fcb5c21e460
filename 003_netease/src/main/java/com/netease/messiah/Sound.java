/*
 * initialize ties the volume keys to the music stream for the activity passed in. The setting
 * belongs to that activity, so another activity would need its own call.
 */
package com.netease.messiah;

import android.app.Activity;
import android.media.AudioManager;
import android.util.Log;

/**
 * Game audio. The volume keys adjust the music stream the game plays on.
 */
public class Sound {
    private static final String TAG = "Messiah Sound";
    private final Activity m_activity;

    public Sound(Activity activity) {
        m_activity = activity;
    }

    public void initialize() {
        m_activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        Log.d(TAG, "initialize " + m_activity.getLocalClassName());
    }
}

/*
 * initialize stores the AudioManager that requestAudioFocus and abandonAudioFocus use, so it has
 * to run before either of them. m_hasAudioFocus is set by request and abandon, updated by the
 * system's focus callbacks and read by getAudioFocusState.
 */
package com.netease.messiah;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

/**
 * Holds the game's audio focus, follows window focus and hands touch points to the engine.
 */
public class SystemInterface implements AudioManager.OnAudioFocusChangeListener {
    private static final String TAG = "Messiah SystemInterface";
    private final Activity m_activity;
    private final Platform m_platform;
    private AudioManager m_audioManager = null;
    private boolean m_hasAudioFocus = false;

    public SystemInterface(Activity activity, Platform platform) {
        m_activity = activity;
        m_platform = platform;
    }

    public void initialize() {
        m_audioManager = (AudioManager) m_activity.getSystemService(Context.AUDIO_SERVICE);
    }

    public boolean getAudioFocusState() {
        return m_hasAudioFocus;
    }

    public void requestAudioFocus() {
        int result = m_audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        // Only AUDIOFOCUS_REQUEST_GRANTED sets the flag; any other result leaves it false.
        m_hasAudioFocus = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        Log.d(TAG, "requestAudioFocus: " + m_hasAudioFocus);
    }

    public void abandonAudioFocus() {
        m_audioManager.abandonAudioFocus(this);
        // The flag is cleared at once here rather than through onAudioFocusChange.
        m_hasAudioFocus = false;
        Log.d(TAG, "abandonAudioFocus");
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.d(TAG, "onAudioFocusChange: " + focusChange);
        // Transient losses, with or without ducking, match neither branch, so the flag stays true
        // through a short interruption. Only a full gain or a permanent loss changes the flag.
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            m_hasAudioFocus = true;
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            m_hasAudioFocus = false;
        }
    }

    public void customOnWindowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "customOnWindowFocusChanged: " + hasFocus);
    }

    public static native void NativeRecordTouchPoint(int type, int index, float x, float y, int num,
            float force, boolean consume);
}

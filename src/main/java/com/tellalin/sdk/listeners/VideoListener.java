package com.tellalin.sdk.listeners;

import android.media.MediaPlayer;
import android.view.View;

/**
 * Playback callbacks of the video view.
 */
public interface VideoListener {
    /**
     * true when the sound is on.
     */
    void onMuteChanged(boolean unmuted);

    void onBufferingUpdate(int percent);

    /**
     * A MediaPlayer info code, such as MEDIA_INFO_BUFFERING_START.
     */
    void onBufferState(int what);

    void onPrepared(MediaPlayer mediaPlayer);

    /**
     * Playback failed; the text describes the error.
     */
    void onVideoError(String error);

    boolean onTap(View view);

    void onCompletion();

    void onPause();

    void onResume();

    /**
     * Playback started.
     */
    void onVideoStarted();

    void onStop();
}

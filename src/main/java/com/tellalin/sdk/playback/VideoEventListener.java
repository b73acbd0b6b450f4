package com.tellalin.sdk.playback;

/**
 * A player that outside observers can pause and resume, and whose viewability they report.
 */
public interface VideoEventListener {
    void onPlaybackStarted();

    void onPlaybackStopped();

    void pausePlayer();

    void playPlayer();
}
